/*
 * Sets up the live socket when it opens. It publishes the session in CentralStore.LiveSocket and
 * fills the follower cache. It then adds an event handler, and only after that sends one request
 * subscribing to the channel's followed and subscribed events. The handler turns those events into
 * chat alerts, playing a sound when the matching ConfigHandler flag is on.
 * CentralStore.FollowerList is shared with the rest of the mod, and follows by users already in it
 * raise no alert.
 */
package WebSocket;

import Store.CentralStore;

import Utils.ChatHandler;
import Utils.ConfigHandler;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Client endpoint for the live socket (Engine.IO 3 text frames): follower and subscriber alerts
 * for the channel in CentralStore.ChanID, which LiveSocket sets to the player's own channel.
 */
public class LiveEndPoint extends Endpoint {

    @Override
    public void onOpen(final Session session, EndpointConfig config) {
        CentralStore.LiveSocket = session;
        // ChanID is read once, so both event names stay fixed for this session. For channel 101
        // they are "channel:101:followed" and "channel:101:subscribed".
        final Long ChanID = CentralStore.ChanID;
        final String followed = "channel:" + ChanID + ":followed";
        final String subscribed = "channel:" + ChanID + ":subscribed";

        // Everyone already following is cached first, so only new followers get an alert.
        CentralStore.getchanFollowerList();

        session.addMessageHandler(new MessageHandler.Whole<String>() {
            @Override
            public void onMessage(String message) {
                // Only socket.io events ("42" then [name, data]) are handled; every other frame
                // needs nothing.
                if (!message.startsWith("42")) {
                    return;
                }
                JSONArray event;
                try {
                    event = (JSONArray) new JSONParser().parse(message.substring(2));
                } catch (ParseException ex) {
                    Logger.getLogger(LiveEndPoint.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                JSONObject data = (JSONObject) event.get(1);
                JSONObject user = (JSONObject) data.get("user");
                // Only follow events alert; unfollows carry a following value other than true and
                // are ignored.
                if (followed.equals(event.get(0)) && Boolean.TRUE.equals(data.get("following"))) {
                    Long userID = (Long) user.get("id");
                    // A user is cached only when the alert fires. So an unfollow and re-follow by
                    // a cached user stays silent, and users who follow while follower alerts are
                    // off are not cached.
                    if (ConfigHandler.getFolAlert() && !CentralStore.FollowerList.containsKey(userID)) {
                        CentralStore.FollowerList.put(userID, user.get("username"));
                        alert("[B] " + user.get("username") + " is now following you!", ConfigHandler.getFolAlertSND());
                    }
                } else if (subscribed.equals(event.get(0)) && ConfigHandler.getSubAlert()) {
                    // Subscriptions are not cached, so each subscribed event alerts while
                    // subscriber alerts are on.
                    alert("[B] " + user.get("username") + " just subscribed!", ConfigHandler.getSubAlertSND());
                }
            }
        });

        // A sails request sent as a socket.io event with ack id 0.
        JSONArray slug = new JSONArray();
        slug.add(followed);
        slug.add(subscribed);
        JSONObject data = new JSONObject();
        data.put("slug", slug);
        JSONObject request = new JSONObject();
        request.put("method", "post");
        request.put("headers", new JSONObject());
        request.put("data", data);
        request.put("url", "/api/v1/live");
        JSONArray post = new JSONArray();
        post.add("post");
        post.add(request);
        try {
            // The handler is already in place, so no event the subscription brings on can arrive
            // before it. A failed send is only logged, which leaves the socket open with no
            // subscription.
            session.getBasicRemote().sendText("420" + post.toJSONString());
        } catch (IOException ex) {
            Logger.getLogger(LiveEndPoint.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows the text in chat. With sound on, it also plays "random.levelup" on
     * CentralStore.player, with both float arguments set to 1.0.
     */
    private void alert(String text, boolean sound) {
        ChatHandler.sendChat(text);
        if (sound) {
            CentralStore.player.func_85030_a("random.levelup", 1.0F, 1.0F);
        }
    }
}
