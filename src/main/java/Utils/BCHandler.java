/*
 * Drives the chat connection from stored credentials. Connect checks that a username and password
 * are configured, logs the chat socket into the chosen channel, waits until CentralStore.ChanID is
 * non-zero and only then starts the live socket. Disconnect clears StayConnected and closes
 * whichever shared socket is open. sendMsg writes a chat method call onto the chat socket. All
 * state is static and shared through this class and CentralStore.
 */
package Utils;

import ZenroRex.ChatInit;

import Store.CentralStore;

import WebSocket.LiveSocket;
import WebSocket.ChatSocket;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class BCHandler {

    /**
     * Connect sets this true once it gets past login, and sets it false when credentials are
     * missing. A failed login returns without touching it, and Disconnect clears it.
     */
    public static boolean StayConnected;
    /**
     * The channel to join. Connect fills it with the configured username only when it is empty, so
     * a name set beforehand wins.
     */
    public static String Channel = "";
    //Is our user in the gui?
    public static boolean InGui = false;

    public static String Connect() {

        if (!ConfigHandler.getUsername().isEmpty() && !ConfigHandler.getPass().isEmpty()) {

            if(Channel.isEmpty()){
                Channel = ConfigHandler.getUsername();
            }

            LiveSocket Live = new LiveSocket();

            // Login has to succeed first because the loop below polls CentralStore.ChanID every
            // 100 ms until something makes it non-zero.
            boolean Connected = ChatSocket.Login(Channel);

            if (!Connected) {
                return "Unable to authenticate to Beam.pro, please verify your username and password";
            }

            //Wait for Channel ID to be found.
            while (CentralStore.ChanID == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ChatInit.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The live socket starts only after the channel id is known. Any exception it throws
            // is logged, and Connect still goes on to return the connecting message.
            try {
                Live.StartSocket();
            } catch (URISyntaxException | InterruptedException | IOException | ParseException ex) {
                Logger.getLogger(ChatInit.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            StayConnected = false;
            return "Please make sure you have filled out both Username and Password";
        }

        StayConnected = true;
        return "Connecting to channel "+Channel+" on Beam.pro (https://beam.pro/"+Channel;
    }

    /**
     * Runs the same sequence as the no-argument Connect, except that the login also passes the
     * two-factor code.
     */
    public static String Connect(String TwoFactor) {

        if (!ConfigHandler.getUsername().isEmpty() && !ConfigHandler.getPass().isEmpty()) {

            if(Channel.isEmpty()){
                Channel = ConfigHandler.getUsername();
            }

            LiveSocket Live = new LiveSocket();

            boolean Connected = ChatSocket.Login(Channel, TwoFactor);

            if (!Connected) {
                return "Unable to authenticate to Beam.pro, please verify your username and password";
            }

            //Wait for Channel ID to be found.
            while (CentralStore.ChanID == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ChatInit.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            try {
                Live.StartSocket();
            } catch (URISyntaxException | InterruptedException | IOException | ParseException ex) {
                Logger.getLogger(ChatInit.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            StayConnected = false;
            return "Please make sure you have filled out both Username and Password";
        }

        StayConnected = true;
        return "Connecting to channel "+Channel+" on Beam.pro (https://beam.pro/"+Channel;
    }

    /**
     * Clears StayConnected before closing anything. Each socket is closed only if it exists and is
     * open, close failures are logged, and the result is always true.
     */
    public static boolean Disconnect(){
        StayConnected = false;
        if(CentralStore.ChatSocket != null){
        if(CentralStore.ChatSocket.isOpen()){
        try {
            CentralStore.ChatSocket.close();
        } catch (IOException ex) {
            Logger.getLogger(BCHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        }
        }

        if(CentralStore.LiveSocket != null){
        if(CentralStore.LiveSocket.isOpen()){
        try {
            CentralStore.LiveSocket.close();
        } catch (IOException ex) {
            Logger.getLogger(BCHandler.class.getName()).log(Level.SEVERE, null, ex);
        } 
        }
        }

        return true;
    }

    /**
     * Builds {"type":"method","method":"msg","arguments":[message],"id":"2"}. It is sent only when
     * the chat socket exists and is open; otherwise the message is dropped and JustSent is left
     * unchanged.
     */
    public static void sendMsg(String message) {

        JSONArray msg = new JSONArray();
        msg.add(message);
        JSONObject obj = new JSONObject();
        obj.put("type", "method");
        obj.put("method", "msg");
        obj.put("arguments", msg);
        obj.put("id", "2");

        if(CentralStore.ChatSocket != null){
        if(CentralStore.ChatSocket.isOpen()){
            CentralStore.JustSent = true;
        CentralStore.ChatSocket.getAsyncRemote().sendText(obj.toString());
        }
        }

    }

}
