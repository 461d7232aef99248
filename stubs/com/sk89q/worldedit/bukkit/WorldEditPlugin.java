// Stand-in for WorldEdit, which Maven Central does not serve: cuboid selections made with //pos1 and //pos2.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.WorldEdit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldEditPlugin extends JavaPlugin {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any sender is cast, unchecked; WorldEdit rejects console senders and checks selection
        // permissions.
        Player player = (Player) sender;
        Location location = player.getLocation();
        boolean first = command.getName().equals("//pos1");
        WorldEdit.getInstance().getSessionManager().get(player).setCorner(first ? 0 : 1, location);
        player.sendMessage((first ? "First" : "Second") + " position set to (" + location.getBlockX() + ", "
                + location.getBlockY() + ", " + location.getBlockZ() + ").");
        return true;
    }
}
