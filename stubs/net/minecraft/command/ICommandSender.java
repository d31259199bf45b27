// Stand-in for Minecraft: only what the mod calls, so that it compiles and runs without the game.
package net.minecraft.command;

public interface ICommandSender {
}
