// Stand-in for Minecraft: only what the mod calls, so that it compiles and runs without the game.
package net.minecraft.command;

public abstract class CommandBase implements ICommand {

    /** The permission level a sender needs. */
    public int func_82362_a() {
        return 4;
    }
}
