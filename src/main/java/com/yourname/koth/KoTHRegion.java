/*
 * Stores a cuboid hill region as one world plus min and max corners, sorting the two given corners
 * per axis so they can come in either order. It answers whether a location lies inside by block
 * coordinates, and toString renders the region for status messages.
 */
package com.yourname.koth;

import org.bukkit.Location;
import org.bukkit.World;

public class KoTHRegion {
    
    private final World world;
    private final Location min;
    private final Location max;
    
    public KoTHRegion(Location loc1, Location loc2) {
        world = loc1.getWorld();
        min = new Location(world, Math.min(loc1.getX(), loc2.getX()), Math.min(loc1.getY(), loc2.getY()),
                Math.min(loc1.getZ(), loc2.getZ()));
        max = new Location(world, Math.max(loc1.getX(), loc2.getX()), Math.max(loc1.getY(), loc2.getY()),
                Math.max(loc1.getZ(), loc2.getZ()));
    }
    
    public World getWorld() {
        return world;
    }
    
    public Location getMin() {
        return min;
    }
    
    public Location getMax() {
        return max;
    }
    
    /**
     * Every coordinate is floored before comparing, so the edge blocks count whole: with max x 5,
     * x 5.9 is inside but 6 is not. The world must be the same object, not merely share a name.
     */
    public boolean contains(Location location) {
        return location.getWorld() == world
                && location.getBlockX() >= min.getBlockX() && location.getBlockX() <= max.getBlockX()
                && location.getBlockY() >= min.getBlockY() && location.getBlockY() <= max.getBlockY()
                && location.getBlockZ() >= min.getBlockZ() && location.getBlockZ() <= max.getBlockZ();
    }
    
    @Override
    public String toString() {
        return world.getName() + " (" + min.getBlockX() + ", " + min.getBlockY() + ", " + min.getBlockZ() + ") to ("
                + max.getBlockX() + ", " + max.getBlockY() + ", " + max.getBlockZ() + ")";
    }
}
