/*
 * Closes the Beam.pro connection through BCHandler.Disconnect, ignoring any arguments, and
 * confirms in chat.
 */
package MelbeRo;

import Utils.BCHandler;
import Utils.ChatHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

public class disconnect extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bcdisconnect";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "Disconnect from Beam.pro.";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        BCHandler.Disconnect();
        // Shown after Disconnect returns, without checking its result. /bcconnect opens the
        // sockets again.
        ChatHandler.sendChat("Disconnected from Beam.pro.");
    }
}
