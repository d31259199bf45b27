// Stand-in for Minecraft: only what the mod calls, so that it compiles and runs without the game.
package net.minecraft.command;

public interface ICommand {

    /** The command's name, typed after the slash. */
    String func_71517_b();

    /** The usage text. */
    String func_71518_a(ICommandSender sender);

    /** Runs the command with the words after its name. */
    void func_71515_b(ICommandSender sender, String[] args);
}
