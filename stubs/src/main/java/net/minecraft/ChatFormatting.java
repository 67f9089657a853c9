// Stand-in for Minecraft's chat formats: the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GOLD, GREEN, RED, GRAY
}
