/*
 * Holds the process-wide state that the event handler, the commands and the connection code share
 * through static fields: service addresses, login data, the open sockets, world and command flags,
 * and a follower cache. getchanFollowerList fills the cache from the paged followers endpoint on
 * first use and returns the same object afterward. GetClientManager builds one shared websocket
 * client manager for the sockets.
 */
package Store;

import Utils.HTTP;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.Session;

import net.minecraft.entity.Entity;

import org.apache.http.client.CookieStore;
import org.glassfish.tyrus.client.ClientManager;
import org.glassfish.tyrus.client.ThreadPoolConfig;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CentralStore {

    // The service addresses, each a system property with the live service as its default.
    public static String BeamURL = System.getProperty("BeamURL", "https://beam.pro");
    public static String LiveURL = System.getProperty("LiveURL", "wss://beam.pro/socket.io/?__sails_io_sdk_version=0.11.0&__sails_io_sdk_platform=node&__sails_io_sdk_language=javascript&EIO=3&transport=websocket");
    public static String ScottyURL = System.getProperty("ScottyURL", "https://api.scottybot.net");

    /**
     * The login thread compares this before and after GetAuth to decide whether to reconnect.
     */
    public static String AuthKey = "";    
    /**
     * Written by SocketEventHandler.ChatReceived and read when the game-over screen opens.
     */
    public static String DeathMSG = "";
    public static CookieStore cookieStore = null;
    public static String EndPoint = null;
    /**
     * Loaded from config by the login thread and used to build the follower URLs.
     */
    public static Long ChanID = 0L;
    public static Long UserID = null;
    public static String UserName = null;
    public static String Password = null;
    public static Boolean inWorld = false;
    /**
     * Filled by calling GetClientManager during class initialization; CliManager is still null at
     * that moment, so the method builds a new manager.
     */
    public static ClientManager CliManager = GetClientManager();
    public static Session ChatSocket = null;
    public static Session LiveSocket = null;
    public static ExecutorService threadPool = Executors.newCachedThreadPool();
    public static Entity player;
    public static Boolean JustSent = false;
    /**
     * Keys are follower ids as Long, values are usernames; getchanFollowerList fills it.
     */
    public static JSONObject FollowerList = new JSONObject();
    public static Boolean isLive = false;
    public static Boolean CMDSRegistered = false;
    public static Boolean connectFired = false;
    public static Boolean newVerAnnounce = false;
    
    
    
    // Fetches all follower pages once and caches them, retrying on errors
    public static synchronized JSONObject getchanFollowerList() {
        int curPage = 1;
        int tried = 0;
        // The cache loads only when empty, so a channel with no followers is queried again on
        // every call.
        if (FollowerList.isEmpty()) {
            // Ends on an empty page, after five failures or on an interrupt; a failure retries the
            // same page after 5 seconds, holding the lock meanwhile.
            while (tried < 5) {
                // A new page array on each pass, so a failed parse leaves nothing behind.
                JSONArray Page = new JSONArray();
                try {
                    // For channel 42 and page 2 this is BeamURL +
                    // "/api/v1/channels/42/follow?limit=100&page=2".
                    String URL = CentralStore.BeamURL + "/api/v1/channels/" + CentralStore.ChanID + "/follow?limit=100&page=" + curPage;
                    System.out.println(URL);
                    System.err.println("");
                    Page.addAll((JSONArray) new JSONParser().parse(new HTTP().get(URL)));

                    if (Page.isEmpty()) {
                        break;
                    }
                    JSONObject toPut = new JSONObject();
                    for (Object t : Page) {
                        JSONObject chanObj = (JSONObject) t;
                        String followerName = chanObj.get("username").toString();
                        Long followerID = (Long) chanObj.get("id");                        
                        // Entries with the same id overwrite earlier ones.
                        toPut.put(followerID, followerName);                                                
                    }
                    // A page is added only after all its entries are read, so a page that fails
                    // partway adds none of them.
                    FollowerList.putAll(toPut);

                    curPage = curPage + 1;

                } catch (Exception ex) {
                    // tried counts failures across all pages and is never reset after a success.
                    tried++;
                    System.err.println("OOPS, Issue parsing your current followers to cache them, trying again in a few seconds. Thanks Obama");
                    ex.printStackTrace();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex1) {
                        Logger.getLogger(CentralStore.class.getName()).log(Level.SEVERE, null, ex1);
                        // Restores the interrupt flag for the caller before giving up on the load.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

        }
        return FollowerList;
    }

    /**
     * Joins the elements from start onward with single spaces, and trim drops the trailing one:
     * {"/x","a","b"} with start 1 gives "a b", and a start at or past the end gives "".
     */
    public static String fuseArray(String[] array, int start) {
        String fused = "";
        for (int c = start; c < array.length; c++) {
            fused = fused + array[c] + " ";
        }
        return fused.trim();
    }

    /**
     * Creates the manager only once; because the method is synchronized, concurrent first calls
     * still build just one. The properties make the Tyrus client share one container with an idle
     * timeout of 5 and cap the worker and selector pools at 5 threads each.
     */
    public static synchronized ClientManager GetClientManager() {
        if (CliManager == null) {
            CliManager = new ClientManager();
            CliManager.getProperties().put("org.glassfish.tyrus.client.sharedContainer", true);
            CliManager.getProperties().put("org.glassfish.tyrus.client.sharedContainerIdleTimeout", 5);
            CliManager.getProperties().put("org.glassfish.tyrus.client.grizzly.workerThreadPoolConfig", ThreadPoolConfig.defaultConfig().setMaxPoolSize(5));
            CliManager.getProperties().put("org.glassfish.tyrus.client.grizzly.selectorThreadPoolConfig", ThreadPoolConfig.defaultConfig().setMaxPoolSize(5));
        }
        return CliManager;
    }

}
