// Stand-in for Fabric API's client command builders.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.CommandNode;

public final class ClientCommands {
    /**
     * Fabric returns builders here, not command nodes.
     */
    public static CommandNode<FabricClientCommandSource> literal(String name) {
        return new CommandNode<>(name, null);
    }

    public static CommandNode<FabricClientCommandSource> argument(String name, StringArgumentType type) {
        return new CommandNode<>(name, type);
    }
}
