package ZenroRex;

import static org.junit.Assert.fail;

import StandIn.GameClient;

import java.io.File;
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

    public static EntityPlayer start() throws Exception {
        configDir = Files.createTempDirectory("config").toFile();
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

    /** Waits until the player has been shown a line that contains text. */
    public static void awaitLine(String text) throws InterruptedException {
        await("a line with \"" + text + "\"", () -> player.chatLines.stream().anyMatch(l -> l.contains(text)));
    }
}
