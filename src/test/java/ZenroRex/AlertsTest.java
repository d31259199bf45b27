/*
 * Drives the live endpoint end to end. BeamServer's console creates follow and subscribe events
 * for alice's channel 101, and the tests check the alert lines and Game.player.sounds. The tests
 * share one connection and one follower cache, so each first sets the alert flags it relies on and
 * takes the sound count at its start.
 */
package ZenroRex;

import static ZenroRex.Game.await;
import static ZenroRex.Game.awaitLine;
import static ZenroRex.Game.count;
import static ZenroRex.Game.serverCount;
import static ZenroRex.Game.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import StandIn.BeamServer;

import Store.CentralStore;

import org.json.simple.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Follower and subscriber alerts through the live socket, connected as alice, whose channel dave,
 * erin and viewer follow before it opens.
 */
public class AlertsTest {

    @BeforeClass
    public static void connect() throws Exception {
        Game.startWithBeam();
        Game.joinAs("alice", "alicepw");
        // The subscription line means the follower cache has been filled and the handler added
        // before any test sends events.
        Game.awaitServer("Live socket subscribed to [channel:101:followed, channel:101:subscribed]");
    }

    @Test
    public void aNewFollowerIsAlertedOnceWithTheSoundWhenSet() throws Exception {
        int sounds = Game.player.sounds.size();
        type("/bcfollow true");
        // Dave followed before the socket opened, so he is cached and his re-follow must not
        // alert.
        BeamServer.console("unfollow alice dave");
        BeamServer.console("follow alice dave");
        BeamServer.console("follow alice newbie");
        awaitLine("[B] newbie is now following you!");
        assertEquals(0, count("dave is now following"));
        assertEquals(sounds + 1, Game.player.sounds.size());
        assertEquals("random.levelup", Game.player.sounds.get(sounds));

        // Newbie is cached now, so this re-follow adds no second alert, which the count of one
        // below checks.
        BeamServer.console("unfollow alice newbie");
        BeamServer.console("follow alice newbie");
        type("/bcfollow sound false");
        BeamServer.console("follow alice frank");
        awaitLine("[B] frank is now following you!");
        assertEquals(1, count("newbie is now following"));
        // The sound count stays one above the start because frank's alert came with sound off.
        assertEquals(sounds + 1, Game.player.sounds.size());

        // The live socket's events are handled in order, so a later alert shows that the earlier
        // event has been handled.
        type("/bcfollow false", "/bcsub true");
        BeamServer.console("follow alice grace");
        BeamServer.console("sub alice erin");
        awaitLine("[B] erin just subscribed!");
        assertEquals(0, count("grace is now following"));
    }

    @Test
    public void aSubscriberIsAlertedWithTheSoundWhenSet() throws Exception {
        int sounds = Game.player.sounds.size();
        type("/bcsub true");
        BeamServer.console("sub alice grace");
        awaitLine("[B] grace just subscribed!");
        assertEquals(sounds + 1, Game.player.sounds.size());

        type("/bcsub sound false");
        BeamServer.console("sub alice frank");
        awaitLine("[B] frank just subscribed!");
        assertEquals(sounds + 1, Game.player.sounds.size());

        type("/bcsub false", "/bcfollow true");
        BeamServer.console("sub alice viewer");
        BeamServer.console("follow alice carol");
        awaitLine("[B] carol is now following you!");
        assertEquals(0, count("viewer just subscribed"));
    }

    @Test
    public void theFollowerCacheGivesUpWhenBeamCantBeReached() throws Exception {
        JSONObject cached = CentralStore.FollowerList;
        String beamURL = CentralStore.BeamURL;
        CentralStore.FollowerList = new JSONObject();
        // This port came from freePort, whose socket is already closed, so each request to it
        // fails.
        CentralStore.BeamURL = "http://127.0.0.1:" + Game.freePort();
        try {
            // Five failures, 5 s apart.
            Thread fetch = new Thread(CentralStore::getchanFollowerList);
            fetch.start();
            // If the fetch retried without end, the thread would still be alive after 40 s and the
            // assertion would fail.
            fetch.join(40000);
            assertFalse(fetch.isAlive());
        } finally {
            // Restored so the other tests keep alice's cached followers and the working server
            // address.
            CentralStore.FollowerList = cached;
            CentralStore.BeamURL = beamURL;
        }
    }

    @Test
    public void bcdisconnectClosesTheLiveSocketForGood() throws Exception {
        // A baseline of subscriptions so far, since an earlier test may have reconnected.
        long subscribed = serverCount("Live socket subscribed");
        type("/bcdisconnect");
        await("the live socket to close", () -> !CentralStore.LiveSocket.isOpen());
        // Longer than LiveSocket's 5 s reconnect delay: nothing may subscribe again meanwhile.
        Thread.sleep(7000);
        assertEquals(subscribed, serverCount("Live socket subscribed"));

        type("/bcconnect");
        // /bcconnect must subscribe again, which also leaves the socket open for the other tests.
        await("the live socket again", () -> serverCount("Live socket subscribed") > subscribed);
    }
}
