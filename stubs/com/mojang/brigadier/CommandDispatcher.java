// Stand-in for Brigadier's CommandDispatcher: holds the command tree and walks it for a typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] tokens = input.trim().split("\\s+");
        ArgumentBuilder<S, ?> node = roots.get(tokens[0]);
        if (node == null || !node.getRequirement().test(source)) {
            throw new CommandSyntaxException("Unknown command: " + input);
        }
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 1; i < tokens.length; i++) {
            ArgumentBuilder<S, ?> next = null;
            // Children are tried in registration order and the first match wins, and a failed
            // argument parse throws at once; Brigadier instead prefers a matching literal and
            // tries the remaining children.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().equals(tokens[i])) next = child;
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    arguments.put(argument.getName(), argument.getType().parse(tokens[i]));
                    next = child;
                }
                if (next != null) break;
            }
            if (next == null) {
                throw new CommandSyntaxException("Incorrect argument for command: " + tokens[i]);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
