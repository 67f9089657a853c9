// Stand-in for the connection to a server: its command tree, and a server that prints each command.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientPacketListener {
    public final List<String> sentCommands = new CopyOnWriteArrayList<>();
    private final CommandDispatcher<?> commands;

    public ClientPacketListener(CommandDispatcher<?> commands) {
        this.commands = commands;
    }

    public CommandDispatcher<?> getCommands() {
        return commands;
    }

    public void sendCommand(String command) {
        sentCommands.add(command);
        System.out.println("[Server] /" + command);
    }
}
