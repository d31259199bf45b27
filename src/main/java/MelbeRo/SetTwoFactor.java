/*
 * Stores whether the channel login needs a TwoFactor code, taken from one true/false argument.
 * parseYesNo is also used by SetFollower and SetSub.
 */
package MelbeRo;

import Utils.ChatHandler;
import Utils.ConfigHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

public class SetTwoFactor extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bctwofactor";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/bctwofactor <true|false>: Does your channel need TwoFactor?";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // A wrong argument count and an unreadable word both end as null, so "/bctwofactor maybe"
        // gets the usage.
        Boolean yesno = args.length == 1 ? parseYesNo(args[0]) : null;
        if (yesno == null) {
            ChatHandler.sendChat(func_71518_a(sender));
            return;
        }
        ConfigHandler.setTwoFactor(yesno);
        ChatHandler.sendChat("TwoFactor set to " + yesno);
    }

    /**
     * Reads "true" or "false" in any case; anything else gives null.
     */
    static Boolean parseYesNo(String arg) {
        if (arg.equalsIgnoreCase("true") || arg.equalsIgnoreCase("false")) {
            // Boolean.valueOf ignores case, so "TRUE" gives true; after the check above, only a
            // spelling of "false" gives false.
            return Boolean.valueOf(arg);
        }
        return null;
    }
}
