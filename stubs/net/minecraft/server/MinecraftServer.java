// Stand-in for Minecraft's dedicated server: loads the mods and runs the commands typed on standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class MinecraftServer implements Executor {
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_3324 playerManager = new class_3324();
    private final class_3218 world = new class_3218();

    // Loads each mod's "main" entrypoints from its fabric.mod.json, registers the commands, then starts.
    public MinecraftServer() throws Exception {
        for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // Only plain class-name strings are read, while Fabric also accepts entrypoint
                // objects and field or method references.
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
        // Passes null for registry access and environment, where Fabric passes real values.
        CommandRegistrationCallback.EVENT.listeners.forEach(callback -> callback.register(dispatcher, null, null));
        ServerLifecycleEvents.SERVER_STARTED.listeners.forEach(listener -> listener.accept(this));
    }

    // Runs the task on the server thread.
    @Override
    public void execute(Runnable task) {
        serverThread.execute(task);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3222 join(String name) {
        class_3222 player = new class_3222(this, name, world, 16 * playerManager.players.size(), 64, 0);
        playerManager.players.add(player);
        return player;
    }

    // Runs "<player> <command>" as that online player, any other line from the console.
    public void run(String line) {
        String[] words = line.trim().split("\\s+", 2);
        class_3222 player = words.length == 2 ? playerManager.getPlayer(words[0]) : null;
        String command = player == null ? line.trim() : words[1];
        class_2168 source = new class_2168(this, player);
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            // Minecraft sends syntax errors through sendError, in red and with the failing input,
            // while here they go out as plain feedback.
            source.method_9226(() -> class_2561.method_43470(e.getMessage()), false);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        MinecraftServer server = new MinecraftServer();
        for (String name : args) server.join(name);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        in.lines().forEach(line -> server.execute(() -> server.run(line)));
        server.execute(() -> ServerLifecycleEvents.SERVER_STOPPING.listeners.forEach(listener -> listener.accept(server)));
        server.serverThread.shutdown();
    }
}
