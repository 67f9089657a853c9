// Stand-in for Minecraft's in-game interface: its chat.
package net.minecraft.client.gui;

import net.minecraft.client.multiplayer.chat.ChatListener;

public class Gui {
    private final ChatListener chatListener = new ChatListener();

    public ChatListener chatListener() {
        return chatListener;
    }
}
