// Stand-in for Minecraft's PlayerManager: the players online.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    public final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public class_3222 getPlayer(String name) {
        // Case-sensitive here, while Minecraft's name lookup ignores case.
        return players.stream().filter(p -> p.method_5477().getString().equals(name)).findFirst().orElse(null);
    }
}
