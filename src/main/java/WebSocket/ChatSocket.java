/*
 * Logs in over HTTP if no session cookies are held yet, then looks up the named channel and stores
 * its id and owner id in CentralStore. It then fetches chat authorization and opens a Tyrus
 * websocket client to CentralStore.EndPoint, with a new EndPoint as the frame handler. Login
 * retries once a second until the request stops throwing, but gives up at once when the reply's
 * error is "credentials". StartSocket blocks its caller while the channel lookup or authorization
 * keeps failing. On a disconnect or failed connect, the reconnect handler calls StartSocket again
 * itself while inWorld and StayConnected hold.
 */
package WebSocket;

import Store.CentralStore;

import Utils.BCHandler;
import Utils.ConfigHandler;
import Utils.HTTP;
import Utils.JSONUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;

import org.glassfish.tyrus.client.ClientManager;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ChatSocket {

    String ChanName = "";

    /**
     * Returns false when credentials are rejected or StartSocket throws, and true once StartSocket
     * returns. The login step is skipped whenever cookieStore is already set, and no two-factor
     * code is sent.
     */
    public static boolean Login(String ChanName) {

        JSONObject Returned;

        if (CentralStore.cookieStore == null) {

            while (true) {

                try {
                    Returned = new HTTP().Login(ConfigHandler.getUsername(), ConfigHandler.getPass(), "");
                    // The error value is lower-cased before comparing, so "Credentials" also
                    // matches. Any other error, or none, leaves the loop and goes on to
                    // StartSocket as a success would.
                    if (Returned.containsKey("error") && "credentials".equals(Returned.get("error").toString().toLowerCase())) {
                        return false;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // Any exception from the login request is retried after one second, with no
                    // limit on attempts. An interrupt during the wait is logged and retrying
                    // continues.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ChatSocket.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

        }

        try {
            StartSocket(ChanName);
        } catch (URISyntaxException | InterruptedException | IOException | ParseException ex) {
            Logger.getLogger(ChatSocket.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }

        return true;

    }

    /**
     * Works like the one-argument Login but passes the given two-factor code with the credentials.
     */
    public static boolean Login(String ChanName, String TwoFactor) {
        JSONObject Returned;
        if (CentralStore.cookieStore == null) {
            while (true) {
                try {
                    Returned = new HTTP().Login(ConfigHandler.getUsername(), ConfigHandler.getPass(), TwoFactor);
                    if (Returned.containsKey("error") && "credentials".equals(Returned.get("error").toString().toLowerCase())) {
                        return false;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ChatSocket.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

        }

        try {
            StartSocket(ChanName);

        } catch (URISyntaxException | InterruptedException | IOException | ParseException ex) {
            Logger.getLogger(ChatSocket.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    static public void StartSocket(final String ChanName) throws URISyntaxException, InterruptedException, IOException, ParseException {

        Long chanid = new JSONUtil().GetChanID(ChanName);
        JSONObject chanObj = new JSONObject();

        // chanObj stays empty until one response parses. Failures are logged and the request
        // repeats at once, with no delay.
        while (chanObj.isEmpty()) {
            try {
                System.err.println(CentralStore.BeamURL + "/api/v1/channels/" + ChanName);
                String chanInfo = new HTTP().get(CentralStore.BeamURL + "/api/v1/channels/" + ChanName);
                chanObj.putAll((JSONObject) new JSONParser().parse(chanInfo));
            } catch (IOException | ParseException | InterruptedException | ClassNotFoundException | SQLException ex) {
                Logger.getLogger(ChatSocket.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        // The casts need "id" and "user.id" to be JSON integers, which json-simple parses as Long.
        Long ChanID = (Long) chanObj.get("id");

        CentralStore.ChanID = ChanID;

        // The config gets the id from GetChanID, while the socket gets the id from the channel
        // lookup, assigned to chanid just below.
        ConfigHandler.setChanID(chanid);

        JSONObject userObj = (JSONObject) chanObj.get("user");
        Long UserID = (Long) userObj.get("id");
        CentralStore.UserID = UserID;

        chanid = CentralStore.ChanID;

        Thread.currentThread().setName(ChanName + " Channel Thread");

        //Initialize socket endpoint
        EndPoint endpoint = new EndPoint();
        endpoint.ChanID = chanid;
        endpoint.channame = ChanName;

        //Build reconnect handler
        ClientEndpointConfig cec = ClientEndpointConfig.Builder.create().build();

        ClientManager.ReconnectHandler reconnectHandler = new ClientManager.ReconnectHandler() {

            // StartSocket runs on the thread that calls this handler and blocks it until its own
            // retries finish.
            public boolean onDisconnect(CloseReason closeReason) {
                if (!CentralStore.inWorld) {
                    System.out.println("Left world, disconnecting from Beam's Chat Servers.");
                    return false;
                }

                if (BCHandler.StayConnected == false) {
                    return false;
                }

                try {
                    ChatSocket.StartSocket(ChanName);
                } catch (Exception ex) {
                    Logger.getLogger(ChatSocket.class.getName()).log(Level.SEVERE, null, ex);
                }
                // This is always false, so Tyrus never reconnects by itself. Reconnection comes
                // only from the StartSocket call above, which builds a new ClientManager and
                // endpoint.
                return false;
            }

            public boolean onConnectFailure(Exception exception) {
                if (!CentralStore.inWorld) {
                    System.out.println("Left world, disconnecting from Beam's Chat Servers.");
                    return false;
                }
                if (BCHandler.StayConnected == false) {
                    return false;
                }
                try {

                    // Same path as onDisconnect: the connection is rebuilt by calling StartSocket
                    // directly.
                    ChatSocket.StartSocket(ChanName);
                } catch (Exception ex) {
                    Logger.getLogger(ChatSocket.class.getName()).log(Level.SEVERE, null, ex);
                }
                return false;
            }

            public long getDelay() {

                // This delay only matters when a callback returns true, and neither callback above
                // does.
                return 1;
            }

        };

        // Retries once a second until GetAuth returns without throwing. An interrupt during the
        // wait is ignored.
        while (true) {

            try {
                new HTTP().GetAuth(chanid);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {

                }

            }
        }

        //Get ready to connect the sockets
        ClientManager Connectable = new ClientManager();
        // The handler is registered under the property key that Tyrus's ClientManager reads for
        // reconnect handling.
        Connectable.getProperties().put("org.glassfish.tyrus.client.ClientManager.ReconnectHandler", reconnectHandler);
        try {
            // A DeploymentException is only logged and StartSocket returns normally, so Login
            // still reports true.
            Connectable.connectToServer(endpoint, cec, new URI(CentralStore.EndPoint));
        } catch (DeploymentException ex) {
            Logger.getLogger(ChatSocket.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
