// Stand-in for the Minecraft server's Bukkit API, which Maven Central does not serve.
package org.bukkit.event.player;

import org.bukkit.Location;

public class PlayerMoveEvent {
    private final Location from;
    private final Location to;

    public PlayerMoveEvent(Location from, Location to) {
        this.from = from;
        this.to = to;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }
}
