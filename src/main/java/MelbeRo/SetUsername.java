package MelbeRo;

import Utils.BCHandler;
import Utils.ChatHandler;
import Utils.ConfigHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

public class SetUsername extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bcuser";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/bcuser <username>: Set your Beam.Pro username.";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // A username is one word. Zero or several words only show the usage text, leaving both the
        // username and Channel unchanged.
        if (args.length != 1) {
            ChatHandler.sendChat(func_71518_a(sender));
            return;
        }
        ConfigHandler.setUsername(args[0]);
        // Connect takes the channel from the username only while Channel is empty, so a new
        // username connects to its own channel, not to the one an earlier username set.
        BCHandler.Channel = "";
        ChatHandler.sendChat("Beam.Pro username set to " + args[0]);
    }
}
