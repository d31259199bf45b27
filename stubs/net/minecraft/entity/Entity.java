// Stand-in for Minecraft: only what the mod calls, so that it compiles and runs without the game.
package net.minecraft.entity;

public class Entity {

    /** Plays a sound at the entity. */
    public void func_85030_a(String sound, float volume, float pitch) {
        System.out.println("[SOUND] " + sound);
    }
}
