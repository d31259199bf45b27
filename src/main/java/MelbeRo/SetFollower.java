/*
 * Alert switch command built on four package-private hooks: the command word, the alert label and
 * two ConfigHandler setters. SetSub overrides all four, so parsing, usage and replies are shared.
 * Execute picks the sound form or the plain form, calls one setter and echoes the new value.
 */
package MelbeRo;

import Utils.ChatHandler;
import Utils.ConfigHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

/**
 * Turns follower alerts, or with "sound" their sound, on or off. SetSub does the same for
 * subscriber alerts.
 */
public class SetFollower extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bcfollow";
    }

    String alertName() {
        return "Follower";
    }

    void setAlert(boolean yesno) {
        ConfigHandler.setFolAlert(yesno);
    }

    void setAlertSND(boolean yesno) {
        ConfigHandler.setFolAlertSND(yesno);
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/" + func_71517_b() + " <true|false>: " + alertName() + " alerts on or off. /" + func_71517_b() + " sound <true|false>: their sound.";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        boolean sound = args.length == 2 && args[0].equalsIgnoreCase("sound");
        // A value is read only when the argument count fits the form. "sound false" parses args[1]
        // and "true" parses args[0]. "sound" alone falls to the plain form and parses the word
        // "sound", which gives null and the usage.
        Boolean yesno = args.length == (sound ? 2 : 1) ? SetTwoFactor.parseYesNo(args[args.length - 1]) : null;
        if (yesno == null) {
            ChatHandler.sendChat(func_71518_a(sender));
            return;
        }
        if (sound) {
            setAlertSND(yesno);
            ChatHandler.sendChat(alertName() + " alert sound set to " + yesno);
        } else {
            setAlert(yesno);
            ChatHandler.sendChat(alertName() + " alerts set to " + yesno);
        }
    }
}
