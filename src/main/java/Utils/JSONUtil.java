/*
 * Looks up a channel through the channels endpoint and takes a number from the JSON reply:
 * GetChanID returns the channel's id, and GetUserID returns the id inside its user object. Both
 * fetch through HTTP.get, so the shared cookie store goes along, and both retry failed lookups.
 */
package Utils;

import Store.CentralStore;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONUtil {

    public Long GetChanID(String ChanName) throws InterruptedException, IOException {
        HTTP http = new HTTP();

        JSONParser parser = new JSONParser();
        JSONObject result = new JSONObject();
        boolean Got = false;
        int Attempts = 0;

        // Gives up after six failed lookups, 1.5 seconds apart.
        while (Got == false) {
            try {
                result.putAll((JSONObject) parser.parse(http.get(CentralStore.BeamURL + "/api/v1/channels/" + ChanName)));
                Got = true;
            } catch (ParseException | IOException | ClassNotFoundException | SQLException ex) {
                // The sixth failure throws at once, with the last error as its cause, instead of
                // sleeping again.
                if (++Attempts == 6) {
                    throw new IOException("Unable to look up channel " + ChanName, ex);
                }
                Thread.sleep(1500);
            }
        }

        // json-simple parses whole numbers as Long, so the id casts straight to Long. A reply
        // without an id yields null.
        return (Long) result.get("id");
    }

    public Long GetUserID(String ChanName) {

        JSONParser parser = new JSONParser();
        JSONObject result = new JSONObject();

        int Attempts = 0;
        while (Attempts < 6) {
            try {
                HTTP http = new HTTP();
                String returned = http.get(CentralStore.BeamURL + "/api/v1/channels/" + ChanName);
                // A body equal to "Channel not found.", ignoring case, returns null at once
                // without any retry.
                if (!returned.equalsIgnoreCase("Channel not found.")) {
                    result.putAll((JSONObject) parser.parse(returned));
                    break;
                } else {
                    return null;
                }

            } catch (ParseException | IOException | ClassNotFoundException | SQLException | InterruptedException ex) {
                Attempts++;
                Logger.getLogger(JSONUtil.class.getName()).log(Level.SEVERE, null, ex);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex1) {
                    Logger.getLogger(JSONUtil.class.getName()).log(Level.SEVERE, null, ex1);
                    // Restores the interrupt flag and stops retrying. result is still empty, so
                    // the method returns null.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        JSONObject ParseUserID = (JSONObject) result.get("user");

        // result is empty after six failed attempts or an interrupted pause. Reading user above
        // only gave null, so nothing is dereferenced before this check.
        if (result.isEmpty()) {
            return null;
        }

        return (Long) ParseUserID.get("id");
    }
}
