/*
 * End-to-end chat checks against BeamServer. Console commands such as say, poll, vote, endpoll and
 * drop act on alice's channel 101. Each test waits on what the player was shown or what the server
 * printed. All tests share one connection, so counts are taken as baselines at a test's start, and
 * waits use Game's 20 s bound.
 */
package ZenroRex;

import static ZenroRex.Game.await;
import static ZenroRex.Game.awaitLine;
import static ZenroRex.Game.awaitServer;
import static ZenroRex.Game.count;
import static ZenroRex.Game.serverCount;
import static ZenroRex.Game.type;
import static net.minecraft.util.EnumChatFormatting.BOLD;
import static net.minecraft.util.EnumChatFormatting.GRAY;
import static net.minecraft.util.EnumChatFormatting.GREEN;
import static net.minecraft.util.EnumChatFormatting.ITALIC;
import static net.minecraft.util.EnumChatFormatting.RED;
import static net.minecraft.util.EnumChatFormatting.RESET;
import static net.minecraft.util.EnumChatFormatting.UNDERLINE;
import static net.minecraft.util.EnumChatFormatting.YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import StandIn.BeamServer;

import Store.CentralStore;

import java.util.concurrent.atomic.AtomicInteger;

import javax.websocket.PongMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chat tests against BeamServer, connected as alice by a world join. Each test leaves the player
 * connected to alice's channel.
 */
public class ChatTest {

    @BeforeClass
    public static void connect() throws Exception {
        Game.startWithBeam();
        Game.joinAs("alice", "alicepw");
        awaitLine("You have connected to alice's Beam.Pro Channel.");
        awaitLine("Connecting to channel alice on Beam.pro");
    }

    @Test
    public void connectShowsTheUpdateNotice() throws Exception {
        // The notice comes with the connect. awaitLine searches every line shown so far, so it
        // passes even if the notice came before this test ran.
        awaitLine("Beam Integration Mod has had an update. Your Ver. is 1.7, new Ver. is 1.8");
    }

    @Test
    public void beamChatIsShownColouredByRole() throws Exception {
        // One message per role comes first. The last three check a /me action, and that a link and
        // the word unotfound pass through unchanged.
        BeamServer.console("say alice dave admin here");
        BeamServer.console("say alice erin developer here");
        BeamServer.console("say alice alice owner here");
        BeamServer.console("say alice frank mod here");
        BeamServer.console("say alice grace sub here");
        BeamServer.console("say alice viewer /me waves");
        BeamServer.console("say alice viewer see https://example.com now");
        BeamServer.console("say alice viewer unotfound is a word");
        // Admins show italic red, developers italic yellow, the owner italic with no colour, mods
        // green and subscribers bold underlined. Plain viewers get no style before the name.
        awaitLine("[B]" + ITALIC + RED + "dave" + RESET + ": admin here");
        awaitLine("[B]" + ITALIC + YELLOW + "erin" + RESET + ": developer here");
        awaitLine("[B]" + ITALIC + "alice" + RESET + ": owner here");
        awaitLine("[B]" + GREEN + "frank" + RESET + ": mod here");
        awaitLine("[B]" + BOLD + UNDERLINE + "grace" + RESET + ": sub here");
        // A /me message drops the colon and shows its text grey and italic after the name.
        awaitLine("[B]viewer" + GRAY + ITALIC + " waves");
        awaitLine("[B]viewer" + RESET + ": see https://example.com now");
        awaitLine("[B]viewer" + RESET + ": unotfound is a word");
    }

    @Test
    public void bcReachesTheChannelAndComesBackOnce() throws Exception {
        type("/bc hello there");
        awaitServer("[alice] alice: hello there");
        awaitLine(": hello there");
        BeamServer.console("say alice dave after hello");
        awaitLine("after hello");
        // Waiting for a later message first gives any second echo of the /bc text time to arrive.
        // A count of one then means the message came back once.
        assertEquals(1, count(": hello there"));
    }

    @Test
    public void pollResults() throws Exception {
        BeamServer.console("poll alice Best food?|Pizza|Tacos|Soup");
        BeamServer.console("vote alice dave Pizza");
        BeamServer.console("vote alice erin Pizza");
        BeamServer.console("vote alice frank Tacos");
        BeamServer.console("endpoll alice");
        awaitLine("POLL RESULTS: (Best food?), Pizza with 2 votes!");

        BeamServer.console("poll alice Cats or dogs?|Cats|Dogs");
        BeamServer.console("vote alice dave Cats");
        BeamServer.console("vote alice erin Dogs");
        BeamServer.console("endpoll alice");
        // A one-to-one tie lists both options with their vote counts.
        awaitLine("POLL RESULTS: (Cats or dogs?), The following results tied: ");
        awaitLine("Cats with 1");
        awaitLine("Dogs with 1");

        BeamServer.console("poll alice Anyone?|Yes|No");
        BeamServer.console("endpoll alice");
        awaitLine("There were no votes, so there is no winner.");
    }

    @Test
    public void deathSendsTheTextWithTheDeathMessage() throws Exception {
        // The typed line "Steve was slain by Zombie" stands in the text where _DeathMSG_ was, as
        // the server's copy shows.
        type("/bcdeath RIP: _DeathMSG_", "Steve was slain by Zombie", ":gui GuiGameOver");
        awaitServer("[alice] alice: RIP: Steve was slain by Zombie");
        BeamServer.console("say alice dave while on the death screen");
        awaitServer("[alice] dave: while on the death screen");
        // Channel chat still reaches the server while the death screen is open, and the player's
        // line is awaited only after leaving it.
        type(":gui");
        awaitLine("while on the death screen");
        // Clears the text so later deaths in this class send nothing.
        type("/bcdeath");
    }

    @Test
    public void mainMenuAndDisconnectCloseTheSocketsUntilAJoinOrConnect() throws Exception {
        // Taken as a baseline, since earlier tests may already have reconnected.
        long connected = count("You have connected to alice's");
        type(":gui GuiMainMenu");
        await("the chat socket to close", () -> !CentralStore.ChatSocket.isOpen());
        // Sent while no chat socket is open. The zero counts at the end check that it is never
        // shown, even after reconnecting.
        BeamServer.console("say alice dave while in the menu");
        type(":gui", ":join");
        await("a new connection", () -> count("You have connected to alice's") > connected);

        type("/bcdisconnect");
        await("the chat socket to close", () -> !CentralStore.ChatSocket.isOpen());
        BeamServer.console("say alice dave while disconnected");
        type("/bcconnect");
        // This test reconnects twice, so the count must pass the baseline plus one.
        await("a new connection", () -> count("You have connected to alice's") > connected + 1);
        BeamServer.console("say alice dave back again");
        awaitLine("back again");
        assertEquals(0, count("while in the menu"));
        assertEquals(0, count("while disconnected"));
    }

    @Test
    public void bcchannelJoinsAnotherChannelAndRefusesAnUnknownOne() throws Exception {
        long connected = count("You have connected to alice's");
        type("/bcchannel bob");
        awaitLine("You have connected to bob's Beam.Pro Channel.");
        BeamServer.console("say bob dave hi bob");
        awaitLine("hi bob");
        type("/bcchannel nosuch");
        awaitLine("Unable to verify channels existance");
        // A baseline of alice's joins, so that returning needs a fresh join of channel 101.
        long joined = serverCount("alice joined the chat of channel 101");
        type("/bcchannel alice");
        // Both the chat line and the server's join must be new before the test ends, which keeps
        // the class on alice's channel.
        await("alice's channel again", () -> count("You have connected to alice's") > connected && serverCount("alice joined the chat of channel 101") > joined);
    }

    @Test
    public void aDroppedChatSocketReconnects() throws Exception {
        long joined = serverCount("alice joined the chat of channel 101");
        BeamServer.console("drop alice");
        // The server-side drop must be followed by a new join without any command typed.
        await("a reconnect", () -> serverCount("alice joined the chat of channel 101") > joined);
        BeamServer.console("say alice dave after the drop");
        awaitLine("after the drop");
        assertFalse(count("after the drop") > 1);
    }

    @Test
    public void keepAlivePingsBothSockets() throws Exception {
        // The live endpoint sets LiveSocket only when it opens, which may come after the chat
        // socket.
        await("both sockets open", () -> CentralStore.LiveSocket != null && CentralStore.LiveSocket.isOpen() && CentralStore.ChatSocket.isOpen());
        AtomicInteger chatPongs = new AtomicInteger();
        AtomicInteger livePongs = new AtomicInteger();
        // The server answers each ping with a pong; the keep-alive pings every 10 s.
        CentralStore.ChatSocket.addMessageHandler(PongMessage.class, pong -> chatPongs.incrementAndGet());
        CentralStore.LiveSocket.addMessageHandler(PongMessage.class, pong -> livePongs.incrementAndGet());
        // Await's 20 s bound leaves room for two 10 s keep-alive rounds.
        await("a pong on both sockets", () -> chatPongs.get() > 0 && livePongs.get() > 0);
    }
}
