/*
 * Handles one chat websocket session. On open it sends an auth method call and publishes the
 * session in CentralStore.ChatSocket. It then announces the connection in game chat and, until an
 * update notice has been shown, starts a thread that checks for a newer version. Each incoming
 * text frame is parsed as JSON and dispatched on its event field, unless CentralStore.JustSent is
 * set. Chat messages are formatted on the shared thread pool by processMSG, and a poll's question
 * is kept from its start event so the end event can report the winner or a tie. ChanID and
 * channame are set by ChatSocket before connecting.
 */
package WebSocket;

import Store.CentralStore;

import Utils.BCHandler;
import Utils.ChatHandler;
import Utils.ConfigHandler;
import Utils.HTTP;
import Utils.JSONUtil;

import ZenroRex.ChatInit;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import net.minecraft.util.EnumChatFormatting;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class EndPoint extends Endpoint {

    //Setup Local vars
    JSONParser parser = new JSONParser();
    /**
     * ChatSocket sets this before connecting, and each processMSG run overwrites it with the
     * incoming message's channel field.
     */
    Long ChanID = null;
    String cusername = null;
    String channame = null;
    String AuthSent = "";
    Boolean stopped = false;
    /**
     * Holds the question of the latest POLLSTART so POLLEND can quote it. It stays "" if an end
     * arrives with no start before it.
     */
    String pollQuestion = "";

    @Override
    public void onOpen(Session session, EndpointConfig config) {

        //Authenticaite and send JSON to Beam.Pro
        try {
            // If Auth is interrupted, AuthSent keeps its prior value and that value is still sent
            // below.
            AuthSent = Auth(ChanID, CentralStore.AuthKey).toString();
        } catch (InterruptedException ex) {
            Logger.getLogger(EndPoint.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            session.getBasicRemote().sendText(AuthSent);
        } catch (IOException ex) {
            Logger.getLogger(EndPoint.class.getName()).log(Level.SEVERE, null, ex);
        }
        Thread.currentThread().setName(channame + " Socket Thread.");
        // Later frames compare against this stored session, so an older session still receiving
        // frames closes itself.
        CentralStore.ChatSocket = session;

        ChatHandler.sendChat("You have connected to " + BCHandler.Channel + "'s Beam.Pro Channel.");

        // Only runs while no update notice has been shown. Once a notice is shown, the flag stops
        // every later onOpen from starting the checker.
        if (CentralStore.newVerAnnounce == false) {
            new Thread("VerCheckerThread") {
                @Override
                public void run() {

                    JSONArray toLoop = new JSONArray();
                    try {
                        // Fetches a command list as JSON from ScottyURL with a fixed chanid. Any
                        // failure is logged and the check silently ends.
                        String toParse = new HTTP().get(CentralStore.ScottyURL + "/showcoms?chanid=" + 1772 + "&output=json");
                        toLoop.addAll((JSONArray) new JSONParser().parse(toParse));

                        if (!toLoop.isEmpty()) {

                            for (Object t : toLoop) {
                                JSONObject cmdObj = (JSONObject) t;

                                // containsValue matches when any field of the entry has exactly
                                // this value. The version is then read from the entry's "output"
                                // field.
                                if (cmdObj.containsValue("!BIMCurver")) {

                                    // Versions are compared as floats. For example, current "1.2"
                                    // and output "1.3" give 1.3 > 1.2, so the notice is sent.
                                    float curVer = Float.parseFloat(ChatInit.VERSION);
                                    float newVer = Float.parseFloat(cmdObj.get("output").toString().trim());

                                    if (newVer > curVer) {
                                        ChatHandler.sendChat("Beam Integration Mod has had an update. Your Ver. is " + curVer + ", new Ver. is " + newVer);
                                        CentralStore.newVerAnnounce = true;
                                        // Stops at the first entry that is newer, so at most one
                                        // notice is sent per check.
                                        return;
                                    }
                                }
                            }

                        }
                    } catch (IOException | ParseException | InterruptedException | ClassNotFoundException | SQLException ex) {
                        Logger.getLogger(EndPoint.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

            }.start();
        }

        session.addMessageHandler(new MessageHandler.Whole<String>() {
            @Override
            public void onMessage(String message) {
                // When the flag is set, exactly this one frame is dropped and the flag cleared,
                // whatever the frame contains.
                if (CentralStore.JustSent == true) {
                    CentralStore.JustSent = false;
                    return;
                }

                // The frame is still processed below even after this session closes.
                if (CentralStore.ChatSocket.isOpen() == true) {
                    if (CentralStore.ChatSocket != session) {
                        try {
                            session.close();
                        } catch (IOException ex) {
                            Logger.getLogger(EndPoint.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }

                System.err.println(message);
                // This is a case-insensitive match anywhere in the raw frame except a chat message,
                // whose text is the user's. On a match the session is closed and the frame is not
                // handled further.
                String lowered = message.toLowerCase();
                if (lowered.contains("UNOTFOUND".toLowerCase()) && !lowered.contains("\"event\":\"chatmessage\"")) {
                    try {
                        session.close();
                        return;
                    } catch (IOException ex) {
                        Logger.getLogger(EndPoint.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                JSONObject obj = new JSONObject();

                try {
                    // If parsing fails, obj stays empty.
                    obj.putAll((JSONObject) parser.parse(message));
                } catch (ParseException e) {

                }
                String Type = obj.get("type").toString().toUpperCase();
                if ("REPLY".equals(Type)) {
                    try {
                    // A reply that carries an error field closes the session, and the frame then
                    // ends at the event check below.
                    if (obj.get("error") != null) {
                        try {
                            session.close();
                        } catch (IOException ex) {
                            Logger.getLogger(EndPoint.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                    catch (Exception e)
                    {
                        
                    }
                }
                // A reply frame has no event and needs nothing more.
                if (obj.get("event") == null) {
                    return;
                }
                // The event name is upper-cased, so matching against the cases below ignores case.
                String EventType = obj.get("event").toString().toUpperCase();
                switch (EventType) {

                    case "CHATMESSAGE": {
                        JSONObject ChatMessage = (JSONObject) obj.get("data");
                        String CUserName = ChatMessage.get("user_name").toString();
                        Long userID = (Long) ChatMessage.get("user_id");

                        // Formatting and sending run on the shared thread pool, off the socket's
                        // thread. cusername is this endpoint's field and is passed as it stands.
                        Runnable procMsg = new processMSG(cusername, channame, ChatMessage);
                        CentralStore.threadPool.submit(procMsg);
                        break;
                    }
                    case "USERJOIN": {
                        JSONObject UserJoin = (JSONObject) obj.get("data");
                        Long userID = Long.valueOf(UserJoin.get("id").toString());
                        String userName = UserJoin.get("username").toString();
                        break;
                    }
                    case "USERLEAVE":
                        JSONObject userLeave = (JSONObject) obj.get("data");
                        Long userID = Long.valueOf(userLeave.get("id").toString());
                        String userName = userLeave.get("username").toString();
                        break;
                    case "POLLSTART": {
                        JSONObject pollStart = (JSONObject) obj.get("data");
                        // The question is read from the "q" field and kept until the matching
                        // POLLEND.
                        pollQuestion = pollStart.get("q").toString();

                        break;
                    }
                    case "POLLEND":
                        JSONObject pollend = (JSONObject) obj.get("data");
                        // Two passes over the answers. The first finds the highest count above
                        // zero, and the second collects every answer with that count. For example,
                        // {a:3, b:3, c:1} gives topVotes 3 and Winners [a, b], which is reported
                        // as a tie. If every count is 0, Winners stays empty and the no-votes
                        // message is sent.
                        String Winner = "";
                        List<Object> Winners = new ArrayList<>();
                        int topVotes = 0;
                        JSONObject responses = (JSONObject) pollend.get("responses");
                        for (Object t : responses.keySet()) {
                            System.err.println(t);
                            // Each count is parsed from its string form, so every response value
                            // must be an integer.
                            int Votes = Integer.parseInt(responses.get(t).toString());
                            if (Votes > topVotes) {
                                if (Votes > 0) {
                                    topVotes = Votes;
                                }
                            }
                        }

                        for (Object t : responses.keySet()) {
                            int Votes = Integer.parseInt(responses.get(t).toString());

                            if (Votes == topVotes) {
                                if (topVotes > 0) {
                                    Winners.add(t);
                                }
                            }

                        }

                        if (Winners.size() > 1) {
                            String tie = "";
                            // Tied answers are listed in the key set's iteration order, joined by
                            // ", " after the leading phrase.
                            for (Object t : Winners) {
                                if ("".equals(tie)) {
                                    tie = "The following results tied: " + t.toString() + " with " + responses.get(t);
                                } else {
                                    tie = tie + ", " + t.toString() + " with " + responses.get(t);
                                }
                            }
                            ChatHandler.sendChat("POLL RESULTS: (" + pollQuestion + "), " + tie);
                        } else if (Winners.size() == 1) {
                            Object won = Winners.get(0);
                            ChatHandler.sendChat("POLL RESULTS: (" + pollQuestion + "), " + won + " with " + responses.get(won) + " votes!");
                        } else {
                            ChatHandler.sendChat("There were no votes, so there is no winner.");
                        }
                        break;

                }

            }
        });
    }

    /**
     * Builds {"type":"method","method":"auth","arguments":[channel id, user id, key],"id":1}. The
     * user id comes from GetUserID for the configured username.
     */
    public JSONObject Auth(Long ChanID, String Auth) throws InterruptedException {

        // Setup lol
        JSONArray auth = new JSONArray();
        JSONObject body = new JSONObject();

        // format params
        auth.add(ChanID);
        auth.add(new JSONUtil().GetUserID(ConfigHandler.getUsername()));
        auth.add(Auth);

        //Build JSON
        body.put("type", "method");
        body.put("method", "auth");
        body.put("arguments", auth);
        body.put("id", 1);

        return body;
    }

    Long processCounter = 0L;

    /**
     * Formats one chat event into a single game chat line: the sender's name styled by role and
     * subscription, then the message text.
     */
    public class processMSG implements Runnable {

        JSONObject data = null;
        String CUsername = null;
        String ChanName = null;
        private String linkTitles;

        processMSG(String cusername, String channame, JSONObject cmsg) {
            CUsername = cusername;
            ChanName = channame;
            data = cmsg;
        }

        public void run() {

            Thread.currentThread().setName(ChanName + " message thread");
            // Runs on a pool thread and writes the enclosing endpoint's ChanID from the message's
            // channel field.
            ChanID = (Long) data.get("channel");

            System.err.println(data.toJSONString());

            String uName = data.get("user_name").toString();

            JSONObject msgdatapre = (JSONObject) data.get("message");
            // message.message is an array of fragments. message.meta may hold "me", which marks an
            // action message.
            JSONArray msgdata = (JSONArray) msgdatapre.get("message");
            JSONArray Roles = (JSONArray) data.get("user_roles");

            Boolean useME = false;
            JSONObject Meta = (JSONObject) msgdatapre.get("meta");

            if (Meta.containsKey("me")) {
                useME = (Boolean) Meta.get("me");
            }

            System.err.println(msgdatapre.toJSONString());

            String toSend = "";
            for (Object t : msgdata) {

                JSONObject fragment = null;
                try {
                    // Each fragment is turned back into its string form and parsed again to get a
                    // JSONObject.
                    fragment = (JSONObject) new JSONParser().parse(t.toString());
                } catch (ParseException e) {
                }

                String type = (String) fragment.get("type");

                // Text fragments add their "data" field and every other type adds its "text"
                // field, each after a space. For example, fragments "hi" and "there" give " hi
                // there", with a leading space.
                switch (type) {
                    case "text":
                        toSend = toSend + " " + fragment.get("data");
                        break;
                    default:
                        toSend = toSend + " " + fragment.get("text");

                }
            }

            //Rainbow Usernames
            if (Roles.contains("Admin")) {
                uName = EnumChatFormatting.ITALIC + "" + EnumChatFormatting.RED + uName;
            } else if (Roles.contains("Developer")) {
                uName = EnumChatFormatting.ITALIC + "" + EnumChatFormatting.YELLOW + uName;
            } else if (Roles.contains("Owner")) {
                uName = EnumChatFormatting.ITALIC + uName;
            } else if (Roles.contains("Mod")) {
                uName = EnumChatFormatting.GREEN + uName;
            } else if (Roles.contains("Mod")) {
                uName = EnumChatFormatting.LIGHT_PURPLE + uName;
            }

            //Sub Usernames
            if (Roles.contains("Sub")) {
                // Sub formatting is put after any role colour, as a colour code ends bold and
                // underline, so both apply.
                String name = data.get("user_name").toString();
                // removeEnd strips the plain name and keeps any role prefix. For example,
                // GREEN+name becomes GREEN+BOLD+UNDERLINE+name, and an unstyled name gets only
                // bold and underline.
                uName = StringUtils.removeEnd(uName, name) + EnumChatFormatting.BOLD + EnumChatFormatting.UNDERLINE + name;
            }

            // A normal message reads "[B]name: text" after a formatting reset. A "me" message puts
            // gray italic text straight after the name, with no colon.
            if (useME == false) {
                ChatHandler.sendChat("[B]" + uName + EnumChatFormatting.RESET + ":" + toSend);
            } else {
                ChatHandler.sendChat("[B]" + uName + EnumChatFormatting.GRAY + EnumChatFormatting.ITALIC + toSend);
            }

        }

    }

}
