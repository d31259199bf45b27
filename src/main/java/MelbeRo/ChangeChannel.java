/*
 * Client command that moves the chat connection to another channel. When two-factor is on and no
 * cookie store exists, it only asks the user to log in. Otherwise, given a channel argument, a
 * background thread checks the channel through the REST API. If that check passes, it disconnects,
 * stores the new name in BCHandler.Channel and reconnects. With no argument nothing happens.
 */
package MelbeRo;

import Store.CentralStore;

import Utils.BCHandler;
import Utils.ChatHandler;
import Utils.ConfigHandler;
import Utils.HTTP;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ChangeChannel extends CommandBase {

    @Override
    public String func_71517_b() {
        return "bcchannel";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "Change to a different Beam.Pro Channel.";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (CentralStore.cookieStore == null && ConfigHandler.getTwoFactor()) {
            ChatHandler.sendChat("Please login with your TwoFactor code using \"/bclogin YourCode)\"");
            return;
        }
        if (args.length > 0) {
            String newChan = args[0];
            // Checking the channel and reconnecting both do network I/O, so they run on their own
            // thread.
            new Thread("Change Channel Thread") {
                public void run() {
                    if (chanExists(newChan)) {
                        ChatHandler.sendChat("Leaving current channel and connecting to " + newChan);
                        // The old session is closed first, then the new name is stored and Connect
                        // is called.
                        BCHandler.Disconnect();
                        BCHandler.Channel = newChan;
                        BCHandler.Connect();
                    } else {
                        ChatHandler.sendChat("Unable to verify channels existance, verify you typed it correct and that beam is not having issues.");
                    }
                }
            }.start();

        }
    }

    public boolean chanExists(String Channel) {
        String returnMSG = "";
        try {
            // Any failure of the request itself counts as a missing channel and is logged at
            // SEVERE.
            returnMSG = new HTTP().get(CentralStore.BeamURL + "/api/v1/channels/" + Channel);
        } catch (IOException | ParseException | InterruptedException | ClassNotFoundException | SQLException ex) {
            Logger.getLogger(ChangeChannel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        // The channel exists if the API answered with valid JSON
        JSONParser parser = new JSONParser();
        try {
            parser.parse(returnMSG);
            return true;
        } catch (org.json.simple.parser.ParseException ex) {
        }
        return false;
    }
}
