// Stand-in for Forge: only what the mod calls, so that it compiles and runs without Minecraft.
package net.minecraftforge.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public class MinecraftForge {

    public static final EventBus EVENT_BUS = new EventBus();
}
