// Stand-in for the Minecraft server's Bukkit API, which Maven Central does not serve.
package org.bukkit.event;

public interface Listener {
}
