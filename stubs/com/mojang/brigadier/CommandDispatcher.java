// Stand-in for Brigadier's CommandDispatcher (not served by any registry here): literal and word
// argument nodes, run or completed from one typed line. A literal that matches wins over an argument.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        // Returns nothing in this stub, whereas Brigadier's register returns the built command
        // node.
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, String> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        // The context gets only the typed words keyed by argument name. The source passed in is
        // ignored here, unlike Brigadier, whose context carries the source.
        return node.getCommand().run(new CommandContext<>(arguments));
    }

    /** Completes the last word of the input; the words before it must name a node. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int split = input.lastIndexOf(' ');
        Map<String, String> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = split < 0 ? root : walk(input.substring(0, split), arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(split + 1));
        if (node != null) {
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().startsWith(builder.getRemaining())) builder.suggest(literal.getLiteral());
                } else {
                    SuggestionProvider<S> provider = ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider();
                    if (provider != null) provider.getSuggestions(new CommandContext<>(arguments), builder);
                }
            }
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> walk(String input, Map<String, String> arguments) {
        ArgumentBuilder<S, ?> node = root;
        for (String word : input.split(" ", -1)) {
            RequiredArgumentBuilder<S, ?> argument = null;
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().equals(word)) next = child;
                } else if (argument == null && !word.isEmpty()) {
                    argument = (RequiredArgumentBuilder<S, ?>) child;
                }
            }
            if (next == null && argument != null) {
                arguments.put(argument.getName(), word);
                next = argument;
            }
            if (next == null) return null;
            node = next;
        }
        return node;
    }
}
