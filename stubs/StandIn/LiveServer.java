// Stand-in for Beam.pro's live socket, part of BeamServer: Engine.IO 3 text frames, the sails
// subscription to channel slugs, and the followed and subscribed events sent to their subscribers.
package StandIn;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@ServerEndpoint("/socket.io/")
public class LiveServer {

    static final Set<Session> sockets = new CopyOnWriteArraySet<>();
    /** A socket.io event frame: "42", an optional ack id, then the [name, data] array. */
    private static final Pattern EVENT = Pattern.compile("42(\\d*)(\\[.*)", Pattern.DOTALL);

    @OnOpen
    public void onOpen(Session session) {
        session.getUserProperties().put("slugs", new CopyOnWriteArraySet<String>());
        sockets.add(session);
        JSONObject open = new JSONObject();
        open.put("sid", UUID.randomUUID().toString());
        open.put("upgrades", new JSONArray());
        open.put("pingInterval", 25000);
        open.put("pingTimeout", 60000);
        ChatServer.send(session, "0" + open.toJSONString());
        ChatServer.send(session, "40");
    }

    @OnMessage
    public void onMessage(Session session, String frame) throws ParseException {
        Matcher event = EVENT.matcher(frame);
        if (frame.equals("2")) {
            ChatServer.send(session, "3");
        } else if (event.matches()) {
            JSONArray call = (JSONArray) new JSONParser().parse(event.group(2));
            JSONObject request = (JSONObject) call.get(1);
            if ("post".equals(call.get(0)) && "/api/v1/live".equals(request.get("url"))) {
                Set<String> slugs = (Set<String>) session.getUserProperties().get("slugs");
                slugs.addAll((JSONArray) ((JSONObject) request.get("data")).get("slug"));
                BeamServer.print("Live socket subscribed to " + slugs);
                if (!event.group(1).isEmpty()) {
                    ChatServer.send(session, "43" + event.group(1) + "[{\"body\":\"Subscribed succesfully.\",\"headers\":{},\"statusCode\":200}]");
                }
            }
        }
    }

    @OnClose
    public void onClose(Session session) {
        sockets.remove(session);
    }

    /** Sends the event to every live socket subscribed to its slug. */
    static void live(String slug, JSONObject data) {
        JSONArray event = new JSONArray();
        event.add(slug);
        event.add(data);
        for (Session socket : sockets) {
            if (((Set<?>) socket.getUserProperties().get("slugs")).contains(slug)) {
                ChatServer.send(socket, "42" + event.toJSONString());
            }
        }
    }

    /** USER follows (or unfollows) the channel of owner: its follower list changes and followed goes out. */
    static void follow(JSONObject owner, JSONObject user, boolean following) {
        JSONArray followers = BeamServer.followers(owner);
        synchronized (followers) {
            if (followers.contains(user.get("username")) == following) {
                BeamServer.print(user.get("username") + (following ? " already follows " : " does not follow ") + owner.get("username"));
                return;
            }
            if (following) {
                followers.add(user.get("username"));
            } else {
                followers.remove(user.get("username"));
            }
        }
        JSONObject data = new JSONObject();
        data.put("following", following);
        data.put("user", BeamServer.user(user));
        live("channel:" + BeamServer.channelId(owner) + ":followed", data);
        BeamServer.print(user.get("username") + (following ? " followed " : " unfollowed ") + owner.get("username"));
    }

    static void subscribe(JSONObject owner, JSONObject user) {
        JSONObject data = new JSONObject();
        data.put("user", BeamServer.user(user));
        live("channel:" + BeamServer.channelId(owner) + ":subscribed", data);
        BeamServer.print(user.get("username") + " subscribed to " + owner.get("username"));
    }
}
