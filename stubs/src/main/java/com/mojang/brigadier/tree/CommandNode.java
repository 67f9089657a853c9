// Stand-in for Brigadier's command node, and its builder: a word, or an argument when it has a type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final StringArgumentType type;
    private Command<S> command;

    public CommandNode(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    public CommandNode<S> then(CommandNode<S> child) {
        children.put(child.name, child);
        return this;
    }

    public CommandNode<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    // The command that the rest of the line leads to, or null; reads the arguments on the way.
    public Command<S> find(String rest, Map<String, String> arguments) {
        if (rest.isEmpty()) {
            return command;
        }
        for (CommandNode<S> child : children.values()) {
            String read = child.type != null ? rest : rest.split(" ", 2)[0];
            if (child.type != null || read.equals(child.name)) {
                arguments.put(child.name, read);
                return child.find(rest.substring(read.length()).replaceFirst("^ ", ""), arguments);
            }
        }
        return null;
    }
}
