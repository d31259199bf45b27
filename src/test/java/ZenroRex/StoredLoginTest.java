package ZenroRex;

import static ZenroRex.Game.awaitLine;
import static ZenroRex.Game.serverCount;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** A later start of the game, with the login cookies that the first start stored. */
public class StoredLoginTest {

    @Test
    public void aLaterStartReconnectsWithoutLoggingIn() throws Exception {
        Game.startWithBeam();
        Game.joinAs("alice", "alicepw");
        awaitLine("You have connected to alice's Beam.Pro Channel.");
        assertEquals(1, serverCount("Login: alice"));

        // The later start: GameClient in a process of its own, in the folder that holds config/.
        Process later = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-DBeamURL=" + System.getProperty("BeamURL"),
                "-DScottyURL=" + System.getProperty("ScottyURL"), "-DLiveURL=" + System.getProperty("LiveURL"),
                "StandIn.GameClient").directory(Game.configDir.getParentFile()).redirectErrorStream(true).start();
        List<String> seen = new CopyOnWriteArrayList<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(later.getInputStream())).lines().forEach(seen::add));
        reader.start();
        try {
            Game.await("the later start to connect", () -> seen.contains("[CHAT] You have connected to alice's Beam.Pro Channel."));
        } finally {
            later.destroy();
        }
        assertEquals(1, serverCount("Login: alice"));
    }
}
