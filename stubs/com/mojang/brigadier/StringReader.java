// Stand-in for Brigadier's StringReader: reads a command's words one at a time.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String[] words;
    int cursor;

    public StringReader(String input) {
        // Splits into words; Brigadier's reader works by characters.
        words = input.trim().split("\\s+");
    }

    public boolean canRead() {
        return cursor < words.length;
    }

    public String readWord() throws CommandSyntaxException {
        if (!canRead()) throw new CommandSyntaxException("Incomplete command");
        return words[cursor++];
    }
}
