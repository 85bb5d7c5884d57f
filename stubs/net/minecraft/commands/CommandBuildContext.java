// Stand-in for Minecraft's CommandBuildContext (not served by any registry here).
package net.minecraft.commands;

public interface CommandBuildContext {
}
