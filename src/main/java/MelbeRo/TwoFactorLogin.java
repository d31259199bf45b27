/*
 * Logs in with a TwoFactor code. Exactly one argument is passed to BCHandler.Connect on a new
 * thread, and the string Connect returns is shown in chat, such as a connected line or a refusal.
 */
package MelbeRo;

import Utils.BCHandler;
import Utils.ChatHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

public class TwoFactorLogin extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bclogin";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/bclogin <code>: Log in to Beam.pro with your TwoFactor code.";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length != 1) {
            ChatHandler.sendChat(func_71518_a(sender));
            return;
        }
        // Copied to a final local so the anonymous thread can use it.
        final String code = args[0];
        new Thread("Login Thread") {
            public void run() {
                ChatHandler.sendChat(BCHandler.Connect(code));
            }
        }.start();
    }
}
