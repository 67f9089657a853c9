// Stand-in for Brigadier's dispatcher: a command tree, parsing and running a line.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public void register(CommandNode<S> command) {
        root.then(command);
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) {
        Map<String, String> arguments = new HashMap<>();
        Command<S> command = root.find(input, arguments);
        if (command == null) {
            // Unknown lines throw IllegalArgumentException here; Brigadier throws
            // CommandSyntaxException.
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }
}
