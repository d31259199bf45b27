/*
 * Keeps the mod's settings in a Forge Configuration file. Load opens the file, registers every key
 * with its category, default and comment, then saves. Every getter reads a cached Property, and
 * every setter updates it and saves the whole file straight away. Load must run before any other
 * method, because the Property fields stay null until it does.
 */
package Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

import org.apache.commons.lang3.StringUtils;

public class ConfigHandler {

    private static Configuration config;
    private static Property Username;
    private static Property FolAlert;
    private static Property SubAlert;
    private static Property FolAlertSND;
    private static Property SubAlertSND;
    private static Property Password;
    private static Property ChanID;
    private static Property TwoFactor;
    private static Property TextOnDeath;
    private static Property Cookie;
    
    private static final EncryptDecrypt ED = new EncryptDecrypt();

    public static void Load(File CFile) {
        config = new Configuration(CFile);
        config.load();

        // config.get returns the stored value when the key already exists; otherwise it creates
        // the key with the given default and comment.
        Username = config.get("userinfo", "username", "", "Your Beam Username");
        Password = config.get("userinfo", "password", "", "Your Beam Password");
        ChanID = config.get("userinfo", "ChanID", "", "DO NOT FILL IN YOURSELF! Your Channel ID (Will be filled automagically)");
        Cookie = config.get("BeamAuthInfo", "cookie","", "Your Beam Cookie Info to allow logging in even automatically even with TwoFactor");
        TwoFactor = config.get("userinfo", "twofactor", false, "Does your channel need TwoFactor?");
        TextOnDeath = config.get("game", "textondeath", "", "What to send to chat when you die. Use \"_DeathMSG\" where you want it to put who/what killed you.");
        FolAlert = config.get("beam","falert",false, "True/False for Beam Follower Alerts");
        SubAlert = config.get("beam","salert",false, "True/False for Beam Subscriber Alerts");
        FolAlertSND = config.get("beam","falertsnd",true, "True/False for Beam Follower Alert Sounds");
        SubAlertSND = config.get("beam","salertsnd",true, "True/False for Beam Subscriber Alert Sounds");


        // Saving right after registering writes out defaults for any absent keys, so a first run
        // leaves a complete file.
        config.save();
    }
    
    /**
     * The text is parsed as a decimal long, so the empty default or any non-numeric text throws
     * NumberFormatException.
     */
    public static Long getChanID() {
        return Long.parseLong(ChanID.getString());
    }

    public static void setChanID(Long CID) {
        ChanID.set(String.valueOf(CID));
        config.save();
    }
    
    public static boolean getFolAlert() {
        return FolAlert.getBoolean();
    }
    
    public static boolean getFolAlertSND() {
        return FolAlertSND.getBoolean();
    }
    
    public static boolean getSubAlert() {
        return SubAlert.getBoolean();
    }
    
    /**
     * StringUtils.split treats each character of the second argument as a separator and merges
     * runs of them, dropping empty pieces. So this splits on every '<' and '>': "a<><><><>b" gives
     * ["a","b"], and "a<b" gives the same. An empty string gives an empty array.
     */
    public static String[] getCookie() throws UnsupportedEncodingException, Exception {
        String toSplit = Cookie.getString();
        
        return StringUtils.split(toSplit,"<><><><>");
    }
    
    /**
     * Saved at once, so GetAuth can rebuild these cookies through getCookie without a new login.
     */
    public static void setCookie(String CookieString) throws UnsupportedEncodingException {
        Cookie.set(CookieString);
        config.save();
    }
    
    public static boolean getSubAlertSND() {
        return SubAlertSND.getBoolean();
    }
    
    public static void setFolAlert(boolean yesno) {
        FolAlert.set(yesno);
        config.save();
    }
    
    public static void setFolAlertSND(boolean yesno) {
        FolAlertSND.set(yesno);
        config.save();
    }
    
    public static void setSubAlert(boolean yesno) {
        SubAlert.set(yesno);
        config.save();
    }
    
    public static void setSubAlertSND(boolean yesno) {
        SubAlertSND.set(yesno);
        config.save();
    }

    public static String getUsername() {
        return Username.getString();
    }

    public static void setUsername(String UN) {
        Username.set(UN);
        config.save();
    }

    public static String getPass() {
        return Password.getString();
    }

    public static void setPass(String Pass) {
        Password.set(Pass);
        config.save();
    }

    public static boolean getTwoFactor() {
        return TwoFactor.getBoolean();
    }

    public static void setTwoFactor(Boolean yesno) {
        TwoFactor.set(yesno);
        config.save();
    }

    public static String getTextOnDeath() {
        return TextOnDeath.getString();
    }

    public static void setTextOnDeath(String MSG) {
        TextOnDeath.set(MSG);
        config.save();
    }
}
