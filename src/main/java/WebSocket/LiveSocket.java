/*
 * Opens a second websocket, to CentralStore.LiveURL with a LiveEndPoint handler, for the
 * configured user's own channel. StartSocket only submits JoinSocket to the shared pool and
 * records the username, so it returns before any connection is made. JoinSocket looks up the
 * channel until it gets a non-empty JSON object, stores its id and owner id in CentralStore, then
 * connects. Unlike ChatSocket, it lets Tyrus itself reconnect, every 5 seconds, when the handler
 * below returns true.
 */
package WebSocket;

import Store.CentralStore;

import Utils.BCHandler;
import Utils.ConfigHandler;
import Utils.HTTP;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;

import org.glassfish.tyrus.client.ClientManager;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class LiveSocket {

    String ChanName = "";

    public void StartSocket() throws URISyntaxException, InterruptedException, IOException, ParseException {

        Runnable JS = new JoinSocket();
        CentralStore.threadPool.submit(JS);

        // UserName is set after the task is submitted, so the task may already be running when
        // this line executes.
        CentralStore.UserName = ConfigHandler.getUsername();
    }


    public class JoinSocket implements Runnable {

        public void run() {

            String channame = ConfigHandler.getUsername();

            JSONObject chanObj = new JSONObject();

            // Each failed lookup is logged and repeated at once, with no delay.
            while (chanObj.isEmpty()) {
                try {

                    String chanInfo = new HTTP().get(CentralStore.BeamURL + "/api/v1/channels/" + channame);
                    chanObj.putAll((JSONObject) new JSONParser().parse(chanInfo));

                } catch (IOException | ParseException | InterruptedException | ClassNotFoundException | SQLException ex) {
                    Logger.getLogger(LiveSocket.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
            Long ChanID = (Long) chanObj.get("id");
            // These are the same CentralStore fields that ChatSocket.StartSocket writes, so
            // whichever runs last sets them.
            CentralStore.ChanID = ChanID;

            JSONObject userObj = (JSONObject) chanObj.get("user");
            Long UserID = (Long) userObj.get("id");
            CentralStore.UserID = UserID;

            Thread.currentThread().setName(channame + " Channel Thread");

            //Initialize socket endpoint
            LiveEndPoint endpoint = new LiveEndPoint();

            //Build reconnect handler
            ClientEndpointConfig cec = ClientEndpointConfig.Builder.create().build();

            // Retries continue only while inWorld is true; a closed socket is retried only while
            // StayConnected is too, so Disconnect ends them. Returning false stops Tyrus from
            // reconnecting.
            ClientManager.ReconnectHandler reconnectHandler = new ClientManager.ReconnectHandler() {

                public boolean onDisconnect(CloseReason closeReason) {
                    if (CentralStore.inWorld == true) {
                        System.err.println("Unable to connect to Beam for Follower and Sub Alerts. Will continue trying.");
                    } else {
                        System.out.println("Left world, disconnecting from Beam's Alert Servers.");
                    }
                    return CentralStore.inWorld && BCHandler.StayConnected;
                }

                public boolean onConnectFailure(Exception exception) {
                    if (CentralStore.inWorld == true) {
                        System.err.println("Unable to connect to Beam for Follower and Sub Alerts. Will continue trying.");
                    } else {
                        System.out.println("Left world, disconnecting from Beam's Alert Servers.");
                    }
                    // A failed connect is retried while inWorld is true, even when StayConnected
                    // is false.
                    return CentralStore.inWorld;
                }

                public long getDelay() {
                    // Tyrus waits this many seconds before each reconnect that a callback above
                    // allows.
                    return 5;
                }

            };

            //Get ready to connect the sockets
            ClientManager Connectable = new ClientManager();
            Connectable.getProperties().put("org.glassfish.tyrus.client.ClientManager.ReconnectHandler", reconnectHandler);

            URI EndPoint = null;
            try {
                // A malformed LiveURL is only logged, and connectToServer is then called with a
                // null URI.
                EndPoint = new URI(CentralStore.LiveURL);
            } catch (URISyntaxException ex) {
                Logger.getLogger(LiveSocket.class.getName()).log(Level.SEVERE, null, ex);
            }

            //Connect
            try {
                // Any connect exception is logged and the task ends. Further attempts depend only
                // on the reconnect handler.
                Connectable.connectToServer(endpoint, cec, EndPoint);
            } catch (Exception ex) {
                Logger.getLogger(LiveSocket.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }
}
