// Stand-in for WorldEdit, which Maven Central does not serve: cuboid selections made with //pos1 and //pos2.
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;
import org.bukkit.Location;
import org.bukkit.World;

public class LocalSession {
    private final Location[] corners = new Location[2];

    public void setCorner(int index, Location location) {
        corners[index] = location;
    }

    public Region getSelection(World world) throws IncompleteRegionException {
        for (Location corner : corners) {
            if (corner == null || corner.getWorld() != world) {
                throw new IncompleteRegionException();
            }
        }
        return new Region(corners[0], corners[1]);
    }
}
