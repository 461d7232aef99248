// Stand-in for WorldEdit, which Maven Central does not serve: cuboid selections made with //pos1 and //pos2.
package com.sk89q.worldedit.bukkit;

import org.bukkit.World;
import org.bukkit.entity.Player;

public final class BukkitAdapter {
    public static Player adapt(Player player) {
        return player;
    }

    public static World adapt(World world) {
        return world;
    }
}
