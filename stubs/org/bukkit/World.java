// Stand-in for the Minecraft server's Bukkit API, which Maven Central does not serve.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
