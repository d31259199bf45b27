/*
 * Client command that connects the chat socket on demand in a background thread. It first refuses,
 * with a hint to log in, when two-factor is enabled and neither a cookie store nor saved cookies
 * exist. Any exception from that check is ignored and the connect goes ahead. It then connects
 * only when there is no chat socket or the current one is closed, echoing the result of
 * BCHandler.Connect into chat.
 */
package MelbeRo;

import Store.CentralStore;

import Utils.BCHandler;
import Utils.ChatHandler;
import Utils.ConfigHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

public class manualConnect extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bcconnect";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "Manually connect to Beam.pro.";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        new Thread("Login Thread") {
            public void run() {
                try{
                                    if (ConfigHandler.getTwoFactor() && CentralStore.cookieStore == null && ConfigHandler.getCookie() == null) {
                    ChatHandler.sendChat("You have enabled two factor, please use /bclogin with your twofactor code to authenticate first. (/bclogin code)");
                    return;
                }
                }catch(Exception ex){
                    
                }

                if (CentralStore.ChatSocket == null) {
                    ChatHandler.sendChat(BCHandler.Connect(""));
                } else if (!CentralStore.ChatSocket.isOpen()) {
                    ChatHandler.sendChat(BCHandler.Connect(""));
                }
            }
        }.start();

    }
}
