// Stand-in for Forge: only what the mod calls, so that it compiles and runs without Minecraft.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiScreen;

public class GuiOpenEvent {

    /** The screen being opened; null when a screen closes. */
    public GuiScreen gui;

    public GuiOpenEvent(GuiScreen gui) {
        this.gui = gui;
    }
}
