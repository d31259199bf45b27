/*
 * Client command that posts a line to the Beam.Pro channel chat. The arguments are joined by
 * CentralStore.fuseArray from index 0 and handed to BCHandler.sendMsg.
 */
package MelbeRo;

import Store.CentralStore;

import Utils.BCHandler;
import Utils.ChatHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

public class SendChatMsg extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bc";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/bc <message>: Send a message to the Beam.Pro chat.";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // With no words there is nothing to send, so the usage line is shown instead.
        if (args.length == 0) {
            ChatHandler.sendChat(func_71518_a(sender));
            return;
        }
        BCHandler.sendMsg(CentralStore.fuseArray(args, 0));
    }
}
