/*
 * Saves the single argument as the Beam.Pro password through ConfigHandler. The reply confirms the
 * save without echoing the value, which SettingsTest checks.
 */
package MelbeRo;

import Utils.ChatHandler;
import Utils.ConfigHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

public class SetPassword extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bcpass";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/bcpass <password>: Set your Beam.Pro password.";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // No argument or several arguments show the usage and leave the stored password as it was.
        if (args.length != 1) {
            ChatHandler.sendChat(func_71518_a(sender));
            return;
        }
        ConfigHandler.setPass(args[0]);
        ChatHandler.sendChat("Beam.Pro password saved.");
    }
}
