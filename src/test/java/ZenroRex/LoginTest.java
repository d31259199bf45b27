/*
 * A single test on its own game, since each step builds on the last. Refusals are counted both in
 * chat and in BeamServer's log, so each step can tell its own refusal from earlier ones.
 */
package ZenroRex;

import static ZenroRex.Game.awaitLine;
import static ZenroRex.Game.count;
import static ZenroRex.Game.serverCount;
import static ZenroRex.Game.type;
import static org.junit.Assert.assertEquals;

import Store.CentralStore;

import org.junit.Test;

/**
 * Refused logins by a world join and by /bclogin, each followed by the right one, then a
 * /bcconnect while Beam.pro can't be reached.
 */
public class LoginTest {

    @Test
    public void failedLoginsAndConnectsAreReported() throws Exception {
        Game.startWithBeam();

        Game.joinAs("alice", "wrong");
        awaitLine("Unable to authenticate to Beam.pro, please verify your username and password");
        assertEquals(1, serverCount("Login refused: alice"));

        type("/bctwofactor true");
        Game.joinAs("carol", "carolpw");
        awaitLine("TwoFactor auth has been enabled, please use /bclogin YourCode to login.");
        type("/bclogin 000000");
        Game.await("a second refusal", () -> count("Unable to authenticate to Beam.pro") == 2);
        // Carol's password is right, so the only refusal logged for carol is the one for the wrong
        // code.
        assertEquals(1, serverCount("Login refused: carol"));
        type("/bclogin 123456");
        awaitLine("You have connected to carol's Beam.Pro Channel.");

        type("/bcdisconnect");
        Game.await("the chat socket to close", () -> !CentralStore.ChatSocket.isOpen());
        // freePort's socket is closed again, so the connect finds nothing listening at this
        // address.
        CentralStore.BeamURL = "http://127.0.0.1:" + Game.freePort();
        type("/bcconnect");
        Game.await("a failed connect", () -> count("Unable to authenticate to Beam.pro") == 3);
    }
}
