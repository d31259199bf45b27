/*
 * Runs the mod with no server, through Game.start alone, so the world join's connect stops at the
 * missing login. The tests then check the config file and the registered commands.
 */
package ZenroRex;

import static ZenroRex.Game.awaitLine;
import static ZenroRex.Game.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Utils.ConfigHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.minecraftforge.client.ClientCommandHandler;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, world join and the settings commands, with no Beam server. */
public class SettingsTest {

    static File configFile;
    static List<String> configAtStart;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        configFile = new File(Game.configDir, "BeamIntegration.cfg");
        // Read before any test types a command, so the defaults are seen as they were written at
        // start.
        configAtStart = Files.readAllLines(configFile.toPath());
        // The world join's connect finds no username or password.
        awaitLine("Please make sure you have filled out both Username and Password");
    }

    @Test
    public void startWritesTheConfigWithItsDefaults() {
        List<String> lines = configAtStart;
        assertTrue(lines.contains("userinfo.username="));
        assertTrue(lines.contains("userinfo.twofactor=false"));
        assertTrue(lines.contains("beam.falert=false"));
        assertTrue(lines.contains("beam.salertsnd=true"));
    }

    @Test
    public void worldJoinRegistersTheElevenCommands() {
        assertEquals(11, ClientCommandHandler.instance.getCommands().size());
    }

    @Test
    public void settingsCommandsAreSavedAndSurviveAReload() throws Exception {
        type("/bcuser alice", "/bcpass s3cret", "/bctwofactor true", "/bcdeath I died: _DeathMSG_",
                "/bcfollow true", "/bcfollow sound false", "/bcsub true", "/bcsub sound false");
        // The last reply is awaited before reading, so all eight commands have been handled.
        awaitLine("Subscriber alert sound set to false");
        // SetPassword confirms without showing the value, so no chat line may contain it.
        assertFalse(Game.player.chatLines.stream().anyMatch(l -> l.contains("s3cret")));

        // Reloading reads the values from the file, so each assertion checks what was actually
        // saved.
        ConfigHandler.Load(configFile);
        assertEquals("alice", ConfigHandler.getUsername());
        assertEquals("s3cret", ConfigHandler.getPass());
        assertTrue(ConfigHandler.getTwoFactor());
        assertEquals("I died: _DeathMSG_", ConfigHandler.getTextOnDeath());
        assertTrue(ConfigHandler.getFolAlert());
        assertFalse(ConfigHandler.getFolAlertSND());
        assertTrue(ConfigHandler.getSubAlert());
        assertFalse(ConfigHandler.getSubAlertSND());

        type("/bcdeath");
        ConfigHandler.Load(configFile);
        assertEquals("", ConfigHandler.getTextOnDeath());
    }

    @Test
    public void aBadArgumentGetsTheUsage() throws Exception {
        // Three ways to get the usage: no username, a word other than true or false, and "sound"
        // with no value. SetFollower reads that last one as the plain form with "sound" as its
        // value.
        type("/bcuser", "/bctwofactor maybe", "/bcsub sound");
        awaitLine("/bcuser <username>");
        awaitLine("/bctwofactor <true|false>");
        // SetSub's usage is built from its own command word.
        awaitLine("/bcsub <true|false>");
    }
}
