// Stand-in for Forge (FML): only what the mod calls, so that it compiles and runs without Minecraft.
package cpw.mods.fml.common.event;

public class FMLPostInitializationEvent {
}
