/*
 * Sets the text sent to the channel chat on death. All arguments are joined into one string, and
 * no arguments store an empty text that turns the feature off.
 */
package MelbeRo;

import Store.CentralStore;

import Utils.ChatHandler;
import Utils.ConfigHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

public class TextOnDeath extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bcdeath";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/bcdeath <text>: What to send to Beam.Pro chat when you die; _DeathMSG_ is replaced by your death message. No text turns it off.";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // This is written before the branch, so a bare /bcdeath also saves and replaces any
        // earlier text with an empty one.
        ConfigHandler.setTextOnDeath(CentralStore.fuseArray(args, 0));
        if (args.length == 0) {
            ChatHandler.sendChat("Text on death cleared, nothing will be sent when you die.");
        } else {
            // The text is read back from ConfigHandler, so the reply shows what was stored.
            ChatHandler.sendChat("Text on death set to: " + ConfigHandler.getTextOnDeath());
        }
    }
}
