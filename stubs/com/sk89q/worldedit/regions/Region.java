// Stand-in for WorldEdit, which Maven Central does not serve: cuboid selections made with //pos1 and //pos2.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import org.bukkit.Location;

/**
 * An interface with many shapes in WorldEdit; here always a cuboid class.
 */
public class Region {
    private final BlockVector3 min;
    private final BlockVector3 max;

    public Region(Location first, Location second) {
        min = new BlockVector3(Math.min(first.getBlockX(), second.getBlockX()),
                Math.min(first.getBlockY(), second.getBlockY()), Math.min(first.getBlockZ(), second.getBlockZ()));
        max = new BlockVector3(Math.max(first.getBlockX(), second.getBlockX()),
                Math.max(first.getBlockY(), second.getBlockY()), Math.max(first.getBlockZ(), second.getBlockZ()));
    }

    public BlockVector3 getMinimumPoint() {
        return min;
    }

    public BlockVector3 getMaximumPoint() {
        return max;
    }
}
