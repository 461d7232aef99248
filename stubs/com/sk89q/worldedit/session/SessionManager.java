// Stand-in for WorldEdit, which Maven Central does not serve: cuboid selections made with //pos1 and //pos2.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.entity.Player;

public class SessionManager {
    private final Map<Player, LocalSession> sessions = new HashMap<>();

    public LocalSession get(Player player) {
        return sessions.computeIfAbsent(player, key -> new LocalSession());
    }
}
