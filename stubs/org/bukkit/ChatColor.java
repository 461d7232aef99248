// Stand-in for the Minecraft server's Bukkit API, which Maven Central does not serve.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), YELLOW('e'), RED('c'), GREEN('a'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
