// Stand-in for Minecraft: only what the mod calls, so that it compiles and runs without the game.
package net.minecraft.client.gui;

public class GuiScreen {
}
