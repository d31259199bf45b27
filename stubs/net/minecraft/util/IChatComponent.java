// Stand-in for Minecraft: only what the mod calls, so that it compiles and runs without the game.
package net.minecraft.util;

public interface IChatComponent {

    /** The plain text. */
    String func_150261_e();
}
