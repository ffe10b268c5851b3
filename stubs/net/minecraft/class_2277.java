// Stand-in for Minecraft's Vec3ArgumentType: a position of three numbers.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2277 {
    public static ArgumentType<class_243> method_9737() {
        // Unlike this stub, Minecraft also takes ~ and ^ and centres whole x and z, so 10 gives
        // 10.5.
        return reader -> new class_243(number(reader), number(reader), number(reader));
    }

    private static double number(StringReader reader) throws CommandSyntaxException {
        String word = reader.readWord();
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number: " + word);
        }
    }

    public static class_243 method_9736(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_243.class);
    }
}
