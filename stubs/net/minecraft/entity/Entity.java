// Stand-in for Minecraft: only what the mod calls, so that it compiles and runs without the game.
package net.minecraft.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Entity {

    /** Every sound played at the entity, in order. */
    public final List<String> sounds = new CopyOnWriteArrayList<>();

    /** Plays a sound at the entity. */
    public void func_85030_a(String sound, float volume, float pitch) {
        sounds.add(sound);
        System.out.println("[SOUND] " + sound);
    }
}
