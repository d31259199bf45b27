package ZenroRex;

import static org.junit.Assert.fail;

import StandIn.BeamServer;
import StandIn.GameClient;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Test helper: the mod loaded by GameClient in a fresh config folder, and bounded waits on what
 * the player sees.
 */
public class Game {

    public static File configDir;
    public static EntityPlayer player;

    /**
     * Starts BeamServer on free ports, points the mod's settings at it, and starts the game,
     * whose first world join finds no login yet.
     */
    public static void startWithBeam() throws Exception {
        int http = freePort();
        int ws = freePort();
        BeamServer.start(http, ws, "stubs/StandIn/beam.json");
        System.setProperty("BeamURL", "http://127.0.0.1:" + http);
        System.setProperty("ScottyURL", "http://127.0.0.1:" + http);
        System.setProperty("LiveURL", "ws://127.0.0.1:" + ws + "/socket.io/?EIO=3&transport=websocket");
        start();
        awaitLine("Please make sure you have filled out both Username and Password");
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Sets the login by the commands, then leaves to the main menu and joins a world again. */
    public static void joinAs(String username, String password) {
        type("/bcuser " + username, "/bcpass " + password, ":gui GuiMainMenu", ":gui", ":join");
    }

    public static EntityPlayer start() throws Exception {
        configDir = new File(Files.createTempDirectory("game").toFile(), "config");
        player = GameClient.start(configDir, "Steve");
        return player;
    }

    public static void type(String... lines) {
        for (String line : lines) {
            GameClient.play(player, line);
        }
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; the player saw " + player.chatLines);
            }
        }
    }

    /** How many lines the player has been shown that contain text. */
    public static long count(String text) {
        return player.chatLines.stream().filter(l -> l.contains(text)).count();
    }

    /** How many lines BeamServer has printed that contain text. */
    public static long serverCount(String text) {
        return BeamServer.log.stream().filter(l -> l.contains(text)).count();
    }

    public static void awaitServer(String text) throws InterruptedException {
        await("BeamServer to print \"" + text + "\"", () -> serverCount(text) > 0);
    }

    /** Waits until the player has been shown a line that contains text. */
    public static void awaitLine(String text) throws InterruptedException {
        await("a line with \"" + text + "\"", () -> player.chatLines.stream().anyMatch(l -> l.contains(text)));
    }
}
