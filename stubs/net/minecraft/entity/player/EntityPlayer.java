// Stand-in for Minecraft: only what the mod calls, so that it compiles and runs without the game.
package net.minecraft.entity.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.util.IChatComponent;

/**
 * Unlike Minecraft's abstract EntityPlayer, this one can be built from just a name.
 */
public class EntityPlayer extends Entity implements ICommandSender {

    private final String name;
    /** Every chat line the player was shown, in order. */
    public final List<String> chatLines = new CopyOnWriteArrayList<>();

    public EntityPlayer(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    /** Shows a line in the player's chat. */
    public void func_145747_a(IChatComponent message) {
        chatLines.add(message.func_150261_e());
        System.out.println("[CHAT] " + message.func_150261_e());
    }
}
