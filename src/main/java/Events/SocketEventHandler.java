/*
 * Reacts to three client events to drive the chat connection. Opening the game-over screen sends
 * the configured death text while BCHandler.InGui is false, with the last self-addressed chat line
 * substituted in. Opening any screen other than chat sets InGui, and the main menu clears the
 * world and connect flags and disconnects. A player joining a world registers the client commands
 * once, and while connectFired is false it starts a background login that either refreshes the
 * auth key from saved cookies or connects directly. ChatReceived records the death message that
 * the game-over branch later reads from CentralStore.
 */
package Events;

import MelbeRo.ChangeChannel;
import MelbeRo.SendChatMsg;
import MelbeRo.SetFollower;
import MelbeRo.SetPassword;
import MelbeRo.SetSub;
import MelbeRo.SetTwoFactor;
import MelbeRo.SetUsername;
import MelbeRo.TextOnDeath;
import MelbeRo.TwoFactorLogin;
import MelbeRo.disconnect;
import MelbeRo.manualConnect;

import Store.CentralStore;

import Utils.BCHandler;
import Utils.ChatHandler;
import Utils.ConfigHandler;
import Utils.HTTP;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import org.apache.commons.lang3.StringUtils;

public class SocketEventHandler {

    boolean did = false;
    public static boolean AnnouncedNewVer = false;
    @SubscribeEvent
    public void GUIChecker(GuiOpenEvent event) {
        try {
            // The screen is told apart by its runtime class name; if event.gui is null, getClass
            // throws and the catch below clears InGui.
            String GUIName = event.gui.getClass().getSimpleName();
            // InGui is set before sending, so reopening the game-over screen does not repeat the
            // message while the flag stays true; an empty configured text turns this branch off.
            if (GUIName.equalsIgnoreCase("GuiGameOver") && !BCHandler.InGui && !ConfigHandler.getTextOnDeath().isEmpty()) {
                BCHandler.InGui = true;
                String toSend = ConfigHandler.getTextOnDeath();
                // _DeathMSG_ is replaced with the last chat line that began with the player's
                // name, recorded in ChatReceived.
                toSend = StringUtils.replace(toSend, "_DeathMSG_", CentralStore.DeathMSG);
                System.out.println(toSend);
                BCHandler.sendMsg(toSend);
            }
            // Every screen except chat counts as being in a GUI, including the game-over screen
            // already handled above.
            if (!GUIName.equalsIgnoreCase("GuiChat")) {
                BCHandler.InGui = true;
            }
            // Returning to the main menu resets connectFired and inWorld, so the next world join
            // in onPlayerLogin starts a fresh login thread, and StayConnected is cleared before
            // the disconnect.
            if (GUIName.equalsIgnoreCase("GuiMainMenu")) {
                BCHandler.StayConnected = false;
                CentralStore.inWorld = false;
                CentralStore.connectFired = false;
                BCHandler.Disconnect();
            }
        } catch (Exception ex) {
            BCHandler.InGui = false;
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(EntityJoinWorldEvent event) {
        // Set for every entity that joins the world, before the player check below.
        CentralStore.inWorld = true;
        if (event.entity instanceof EntityPlayer) {
            // Commands are registered only once per run; the first player entity seen is also
            // stored as CentralStore.player, which ChatReceived reads.
            if (!CentralStore.CMDSRegistered) {
                ClientCommandHandler.instance.func_71560_a(new SendChatMsg());
                ClientCommandHandler.instance.func_71560_a(new SetUsername());
                ClientCommandHandler.instance.func_71560_a(new SetPassword());
                ClientCommandHandler.instance.func_71560_a(new disconnect());
                ClientCommandHandler.instance.func_71560_a(new manualConnect());
                ClientCommandHandler.instance.func_71560_a(new ChangeChannel());
                ClientCommandHandler.instance.func_71560_a(new SetTwoFactor());
                ClientCommandHandler.instance.func_71560_a(new TwoFactorLogin());
                ClientCommandHandler.instance.func_71560_a(new TextOnDeath());
                ClientCommandHandler.instance.func_71560_a(new SetFollower());
                ClientCommandHandler.instance.func_71560_a(new SetSub());
                CentralStore.CMDSRegistered = true;
                CentralStore.player = event.entity;
            }
            // connectFired stops a new login thread from starting on each join; only the main-menu
            // branch in GUIChecker clears it again.
            if (!CentralStore.connectFired) {
                CentralStore.connectFired = true;
                // The network calls run on their own thread rather than the caller's.
                new Thread("Login Thread") {
                    public void run() {
                        try {
                            // With more than one saved cookie value, the auth key is refetched for
                            // the configured channel, and the socket is reconnected only if
                            // GetAuth changed CentralStore.AuthKey.
                            if (ConfigHandler.getCookie().length > 1) {
                                String curAuth = CentralStore.AuthKey;
                                CentralStore.ChanID = ConfigHandler.getChanID();                                
                                HTTP http = new HTTP();
                                http.GetAuth(CentralStore.ChanID);
                                
                                if (!curAuth.equals(CentralStore.AuthKey)) {
                                    BCHandler.Connect();
                                }
                            } else if (!ConfigHandler.getTwoFactor()) {
                                if (CentralStore.ChatSocket == null) {
                                    ChatHandler.sendChat(BCHandler.Connect());
                                } else if (!CentralStore.ChatSocket.isOpen()) {
                                    ChatHandler.sendChat(BCHandler.Connect());
                                }
                            } else {
                                ChatHandler.sendChat("TwoFactor auth has been enabled, please use /bclogin YourCode to login.");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.start();

            }
        }
    }

    @SubscribeEvent
    public void ChatReceived(ClientChatReceivedEvent event) {
        try {
            // CentralStore.player is set in onPlayerLogin; before that it is null, getDisplayName
            // throws and the empty catch drops the line.
            EntityPlayer Player = (EntityPlayer) CentralStore.player;
            String Name = Player.getDisplayName();
            IChatComponent Message = event.message;
            String[] chatmsg = Message.func_150261_e().split(" ");
            // A line whose first space-separated word equals the player's name, ignoring case,
            // becomes the latest death message; for player Steve, "Steve fell from a high place"
            // is kept and "<Steve> hi" is not.
            if (chatmsg[0].equalsIgnoreCase(Name)) {
                CentralStore.DeathMSG = Message.func_150261_e();
            }
        } catch (Exception ex) {
        }
    }
}
