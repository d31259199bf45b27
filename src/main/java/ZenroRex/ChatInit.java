/*
 * Forge mod entry point. Pre-initialization publishes the version as the BIMVer system property
 * and loads the configuration file Forge suggests. Post-initialization starts a keep-alive thread
 * that pings whichever sockets are open, and a short thread that registers SocketEventHandler on
 * the Forge event bus. The server-stopping and init handlers do nothing.
 */
package ZenroRex;

import Events.SocketEventHandler;

import Store.CentralStore;

import Utils.ConfigHandler;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;

import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraftforge.common.MinecraftForge;

@Mod(modid = ChatInit.MODID, version = ChatInit.VERSION)
public class ChatInit {

    public static final String MODID = "BeamIntegration";
    public static final String MODNAME = "Beam Integration Mod";
    public static final String VERSION = "1.7";
    @Mod.Instance
    public static ChatInit instance = new ChatInit();

    @Mod.EventHandler
    public void serverStop(FMLServerStoppingEvent event) {

    }

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent e) {
        System.setProperty("BIMVer", VERSION);
        // Settings load here, before postInit registers SocketEventHandler, whose handlers read
        // them.
        ConfigHandler.Load(e.getSuggestedConfigurationFile());
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent e) {

    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent e) {
        // Pings the open sockets every 10 seconds to keep them alive
        new Thread("ZenroRexKeepAlive") {
            public void run() {
                // Runs for the life of the process. Any failure is swallowed and retried on the
                // next cycle, including a socket or UserName that is still null before the first
                // connect. Both pings share one try, so a null ChatSocket also skips the
                // LiveSocket ping.
                while (true) {
                    try {
                        if (CentralStore.ChatSocket.isOpen()) {
                            // The ping payload is the bytes of the username.
                            CentralStore.ChatSocket.getAsyncRemote().sendPing(ByteBuffer.wrap(CentralStore.UserName.getBytes()));
                        }
                        if (CentralStore.LiveSocket.isOpen()) {
                            CentralStore.LiveSocket.getAsyncRemote().sendPing(ByteBuffer.wrap(CentralStore.UserName.getBytes()));
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ChatInit.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

            }
        }.start();
        // Registration runs on its own thread, so postInit returns without waiting for it.
        new Thread("ZenroRexEventRegister") {
            public void run() {
                SocketEventHandler EH = new SocketEventHandler();
                MinecraftForge.EVENT_BUS.register(EH);
            }
        }.start();
    }

}
