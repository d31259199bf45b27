// Stand-in for Minecraft: only what the mod calls, so that it compiles and runs without the game.
package net.minecraft.util;

/**
 * This has fewer values than Minecraft's enum, which has every color and style.
 */
public enum EnumChatFormatting {
    GREEN('a'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), GRAY('7'), BOLD('l'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    EnumChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
