// Stand-in for Brigadier's CommandDispatcher: runs the command whose path reads every word of the input.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        // Same-named roots are kept and tried in order; Brigadier merges them.
        for (LiteralArgumentBuilder<S> root : roots) {
            Command<S> command = match(root, new StringReader(input), arguments);
            if (command != null) return command.run(new CommandContext<>(source, arguments));
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }

    // The command of the first path from node that reads all the rest of the input, or null.
    private Command<S> match(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments) {
        int start = reader.cursor;
        try {
            node.parse(reader, arguments);
            if (!reader.canRead() && node.command != null) return node.command;
            for (ArgumentBuilder<S, ?> child : node.children) {
                Command<S> command = match(child, reader, arguments);
                if (command != null) return command;
            }
        } catch (CommandSyntaxException e) {
            // this path does not fit the input: try the next one
        }
        reader.cursor = start;
        return null;
    }
}
