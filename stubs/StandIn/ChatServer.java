// Stand-in for Beam.pro's chat server, part of BeamServer: the chat socket (JSON text frames), its
// auth and msg methods, chat broadcast, user join and leave, and polls.
package StandIn;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@ServerEndpoint("/chat")
public class ChatServer {

    static final Set<Session> sockets = new CopyOnWriteArraySet<>();
    /** Open poll of a channel: its question, then its answers. */
    static final Map<Long, String[]> polls = new ConcurrentHashMap<>();
    /** Votes in a channel's open poll: voter to answer. */
    static final Map<Long, Map<String, String>> votes = new ConcurrentHashMap<>();

    @OnOpen
    public void onOpen(Session session) {
        sockets.add(session);
    }

    @OnMessage
    public void onMessage(Session session, String text) throws ParseException {
        JSONObject method = (JSONObject) new JSONParser().parse(text);
        JSONArray arguments = (JSONArray) method.get("arguments");
        Map<String, Object> props = session.getUserProperties();
        if ("auth".equals(method.get("method"))) {
            if (!(arguments.get(1) + ":" + arguments.get(0)).equals(BeamServer.authKeys.get(String.valueOf(arguments.get(2))))) {
                reply(session, method, "Invalid auth key.", null);
                return;
            }
            JSONObject account = accountById(arguments.get(1));
            Long channel = (Long) arguments.get(0);
            props.put("channel", channel);
            props.put("account", account);
            JSONObject data = new JSONObject();
            data.put("authenticated", true);
            data.put("roles", BeamServer.roles(account, channel));
            reply(session, method, null, data);
            JSONObject join = BeamServer.user(account);
            join.put("roles", BeamServer.roles(account, channel));
            event(channel, "UserJoin", join);
            BeamServer.print(account.get("username") + " joined the chat of channel " + channel);
        } else if (!props.containsKey("account")) {
            reply(session, method, "You must be authenticated to do this.", null);
        } else if ("msg".equals(method.get("method"))) {
            reply(session, method, null, new JSONObject());
            chat((Long) props.get("channel"), (JSONObject) props.get("account"), String.valueOf(arguments.get(0)));
        } else {
            reply(session, method, "Unknown method " + method.get("method"), null);
        }
    }

    @OnClose
    public void onClose(Session session) {
        sockets.remove(session);
        if (session.getUserProperties().containsKey("account")) {
            event((Long) session.getUserProperties().get("channel"), "UserLeave", BeamServer.user((JSONObject) session.getUserProperties().get("account")));
        }
    }

    static JSONObject accountById(Object id) {
        for (JSONObject account : BeamServer.accounts) {
            if (account.get("id").equals(id)) {
                return account;
            }
        }
        return null;
    }

    static void reply(Session session, JSONObject method, String error, JSONObject data) {
        JSONObject reply = new JSONObject();
        reply.put("type", "reply");
        reply.put("error", error);
        reply.put("id", method.get("id"));
        reply.put("data", data);
        send(session, reply.toJSONString());
    }

    static void send(Session session, String frame) {
        synchronized (session) {
            try {
                session.getBasicRemote().sendText(frame);
            } catch (IOException ex) {
                BeamServer.print("Unable to send to a chat socket: " + ex);
            }
        }
    }

    /** Sends an event to every authenticated socket of the channel. */
    static void event(Long channel, String name, JSONObject data) {
        JSONObject event = new JSONObject();
        event.put("type", "event");
        event.put("event", name);
        event.put("data", data);
        for (Session socket : sockets) {
            if (channel.equals(socket.getUserProperties().get("channel"))) {
                send(socket, event.toJSONString());
            }
        }
    }

    /** The account writes text in the channel's chat: links and text become fragments, "/me " the me flag. */
    static void chat(Long channel, JSONObject account, String text) {
        JSONObject meta = new JSONObject();
        if (text.startsWith("/me ")) {
            text = text.substring(4);
            meta.put("me", true);
        }
        JSONArray fragments = new JSONArray();
        for (String word : text.trim().split(" +")) {
            JSONObject fragment = new JSONObject();
            if (word.startsWith("http://") || word.startsWith("https://")) {
                fragment.put("type", "link");
                fragment.put("url", word);
            } else {
                fragment.put("type", "text");
                fragment.put("data", word);
            }
            fragment.put("text", word);
            fragments.add(fragment);
        }
        JSONObject message = new JSONObject();
        message.put("message", fragments);
        message.put("meta", meta);
        JSONObject data = new JSONObject();
        data.put("channel", channel);
        data.put("id", UUID.randomUUID().toString());
        data.put("user_name", account.get("username"));
        data.put("user_id", account.get("id"));
        data.put("user_roles", BeamServer.roles(account, channel));
        data.put("message", message);
        BeamServer.print("[" + BeamServer.channelOwner(channel.toString()).get("username") + "] " + account.get("username") + ": " + text);
        event(channel, "ChatMessage", data);
    }

    static void pollStart(Long channel, String[] questionAndAnswers) {
        polls.put(channel, questionAndAnswers);
        votes.put(channel, new ConcurrentHashMap<>());
        JSONObject data = new JSONObject();
        data.put("q", questionAndAnswers[0]);
        JSONArray answers = new JSONArray();
        answers.addAll(Arrays.asList(questionAndAnswers).subList(1, questionAndAnswers.length));
        data.put("answers", answers);
        event(channel, "PollStart", data);
        BeamServer.print("Poll started: " + data.toJSONString());
    }

    static void vote(Long channel, JSONObject account, String answer) {
        String[] poll = polls.get(channel);
        if (poll == null || !Arrays.asList(poll).subList(1, poll.length).contains(answer)) {
            BeamServer.print(poll == null ? "No poll is open there." : "No such answer: " + answer);
            return;
        }
        votes.get(channel).put(account.get("username").toString(), answer);
        BeamServer.print(account.get("username") + " voted " + answer);
    }

    static void pollEnd(Long channel) {
        String[] poll = polls.remove(channel);
        if (poll == null) {
            BeamServer.print("No poll is open there.");
            return;
        }
        JSONObject responses = new JSONObject();
        for (int i = 1; i < poll.length; i++) {
            responses.put(poll[i], 0L);
        }
        for (String answer : votes.remove(channel).values()) {
            responses.put(answer, (Long) responses.get(answer) + 1);
        }
        JSONObject data = new JSONObject();
        data.put("q", poll[0]);
        data.put("responses", responses);
        event(channel, "PollEnd", data);
        BeamServer.print("Poll ended: " + data.toJSONString());
    }

    /** Closes every chat socket of the channel, as a restart of the chat server would. */
    static void drop(Long channel) {
        int dropped = 0;
        for (Session socket : sockets) {
            if (channel.equals(socket.getUserProperties().get("channel"))) {
                try {
                    socket.close(new CloseReason(CloseReason.CloseCodes.GOING_AWAY, "Chat server restarting"));
                    dropped++;
                } catch (IOException ex) {
                    BeamServer.print("Unable to close a chat socket: " + ex);
                }
            }
        }
        BeamServer.print("Dropped " + dropped + " chat socket(s)");
    }
}
