// Stand-in for Forge: only what the mod calls, so that it compiles and runs without Minecraft.
package net.minecraftforge.common.config;

public class Property {

    final String comment;
    private String value;

    Property(String value, String comment) {
        this.value = value;
        this.comment = comment;
    }

    public String getString() {
        return value;
    }

    public boolean getBoolean() {
        return Boolean.parseBoolean(value);
    }

    public void set(String value) {
        this.value = value == null ? "" : value;
    }

    public void set(boolean value) {
        this.value = String.valueOf(value);
    }
}
