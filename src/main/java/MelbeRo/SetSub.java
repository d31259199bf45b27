package MelbeRo;

import Utils.ConfigHandler;

/**
 * Turns subscriber alerts, or with "sound" their sound, on or off.
 */
public class SetSub extends SetFollower {

    /**
     * Only the command name, the alert label and the two config setters differ from SetFollower.
     */
    @Override
    public String func_71517_b() {
        return "bcsub";
    }

    @Override
    String alertName() {
        return "Subscriber";
    }

    @Override
    void setAlert(boolean yesno) {
        ConfigHandler.setSubAlert(yesno);
    }

    @Override
    void setAlertSND(boolean yesno) {
        ConfigHandler.setSubAlertSND(yesno);
    }
}
