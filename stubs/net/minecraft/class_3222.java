// Stand-in for Minecraft's ServerPlayerEntity: an online player, who prints what it is told.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 {
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final MinecraftServer server;
    private class_3218 world;
    private double x, y, z;
    private float yaw, pitch;

    public class_3222(MinecraftServer server, String name, class_3218 world, double x, double y, double z) {
        this.server = server;
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // Prints instead of sending to the client and ignores overlay, which in Minecraft puts the
        // message above the hotbar.
        System.out.println("[" + name + "] " + message.getString());
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        // Minecraft prints nothing on a teleport.
        System.out.println(name + " teleported to " + x + ", " + y + ", " + z);
    }

    public class_3218 method_51469() {
        return world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public MinecraftServer method_5682() {
        return server;
    }
}
