// Stand-in for the Minecraft client: does the game's part of loading the mod (Forge's preInit, init
// and postInit), joins a world, and passes each typed line to the mod as the game would.
package StandIn;

import ZenroRex.ChatInit;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public class GameClient {

    public static void main(String[] args) throws Exception {
        EntityPlayer player = start(new File("config"), args.length > 0 ? args[0] : "Steve");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            play(player, line);
        }
        System.exit(0);
    }

    /** Loads the mod with its config file in configDir, then joins a world as the named player. */
    public static EntityPlayer start(File configDir, String name) throws InterruptedException {
        ChatInit mod = ChatInit.instance;
        mod.preInit(new FMLPreInitializationEvent(new File(configDir, ChatInit.class.getAnnotation(Mod.class).modid() + ".cfg")));
        mod.init(new FMLInitializationEvent());
        mod.postInit(new FMLPostInitializationEvent());
        // postInit registers the event handler on a thread of its own.
        while (MinecraftForge.EVENT_BUS.listenerCount() == 0) {
            Thread.sleep(10);
        }
        EntityPlayer player = new EntityPlayer(name);
        MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(player));
        return player;
    }

    /** One typed line: a /command, a :gui or :join action, or else a line the game server sends. */
    public static void play(EntityPlayer player, String line) {
        if (line.startsWith(":gui")) {
            String name = line.substring(4).trim();
            try {
                GuiScreen gui = name.isEmpty() ? null : (GuiScreen) Class.forName("net.minecraft.client.gui." + name).newInstance();
                MinecraftForge.EVENT_BUS.post(new GuiOpenEvent(gui));
            } catch (ReflectiveOperationException | ClassCastException ex) {
                System.out.println("Unknown screen");
            }
        } else if (line.equals(":join")) {
            MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(player));
        } else if (line.startsWith("/")) {
            if (ClientCommandHandler.instance.executeCommand(player, line) == 0) {
                System.out.println("Unknown command");
            }
        } else {
            ChatComponentText message = new ChatComponentText(line);
            // The line is shown as first built, even if a handler replaces or clears
            // event.message. The game shows event.message instead, and nothing when it is null or
            // the event is canceled.
            MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(message));
            player.func_145747_a(message);
        }
    }
}
