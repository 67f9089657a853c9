// Stand-in for Minecraft's chat: prints each line, with the command its link runs, and keeps it.
package net.minecraft.client.multiplayer.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public class ChatListener {
    public final List<Component> received = new CopyOnWriteArrayList<>();

    public void handleSystemMessage(Component message, boolean overlay) {
        received.add(message);
        String line = "[Chat] " + message.getString();
        for (Component part : message.getSiblings()) {
            if (part.getStyle().clickEvent() instanceof ClickEvent.RunCommand click) {
                line += "  (click: " + click.command() + ")";
            }
        }
        System.out.println(line);
    }
}
