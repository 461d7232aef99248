/*
 * Runs a King of the Hill event on a Bukkit server. An admin copies a WorldEdit selection into a
 * stored region with /koth set, and the region's corners are saved in the plugin config. An event
 * can start by command or from a scheduler that checks once a minute; starting it sets eventActive
 * and launches a one-second monitor that makes the first online player found inside the region the
 * king. Each new king gets a per-second capture timer that counts up in captureProgress. Holding
 * the hill for captureTime seconds calls playerWins, which ends the event, records lastEventTime
 * for the cooldown and runs a console reward command.
 */
package com.yourname.koth;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.session.SessionManager;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Acts as both the plugin and its own event listener, so all event state lives in these fields,
 * and the timers and event handlers all run on the server's main thread.
 */
public class KingOfTheHill extends JavaPlugin implements Listener {
    
    private WorldEditPlugin worldEdit;
    /**
     * The hill area; null until it is loaded from config or set by command, and each start path
     * checks it before starting.
     */
    private KoTHRegion kothRegion;
    /**
     * Player currently holding the hill, or null when nobody is inside; checkPlayers compares it
     * by reference.
     */
    private Player currentKing;
    /**
     * Counting timer for the current king; it is replaced whenever the king changes and cancelled
     * on stop, on a win or when the king quits.
     */
    private BukkitTask captureTask;
    private BukkitTask scheduledTask;
    /**
     * Epoch seconds of the last win, where 0 means no win yet, so the first start always passes
     * the cooldown because the current time minus 0 is far above 3600.
     */
    private long lastEventTime = 0;
    /**
     * Both durations are in seconds, matching the one-second period of the timers.
     */
    private int captureTime = 60;
    private int cooldownTime = 3600;
    private boolean autoScheduleEnabled = false;
    /**
     * Parsed with the pattern HH:mm on every scheduler run.
     */
    private String scheduleTime = "20:00";
    private boolean eventActive = false;
    private boolean hologramEnabled = true;
    /**
     * Seconds held per player UUID; only the current king gets an entry, and it is removed or the
     * map is cleared whenever that king loses the hill.
     */
    private Map<UUID, Integer> captureProgress = new HashMap<>();
    
    @Override
    public void onEnable() {
        // Get WorldEdit instance
        worldEdit = (WorldEditPlugin) getServer().getPluginManager().getPlugin("WorldEdit");
        // Without WorldEdit the plugin disables itself and returns before registering listeners or
        // loading config.
        if (worldEdit == null) {
            getLogger().severe("WorldEdit not found! This plugin requires WorldEdit to function.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        // Register events
        getServer().getPluginManager().registerEvents(this, this);
        
        // Load configuration
        saveDefaultConfig();
        // Config has to be loaded before the scheduler check below, since autoScheduleEnabled
        // comes from it.
        loadConfiguration();
        
        // Start scheduler if enabled
        if (autoScheduleEnabled) {
            startScheduler();
        }
        
        getLogger().info("King of the Hill plugin enabled!");
    }
    
    @Override
    public void onDisable() {
        // Ends any running event; the monitor and capture tasks also stop themselves once
        // eventActive is false.
        stopKoTH();
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
        getLogger().info("King of the Hill plugin disabled!");
    }
    
    private void loadConfiguration() {
        // Defaults apply when keys are missing: 60 seconds to capture and 3600 seconds, one hour,
        // of cooldown.
        captureTime = getConfig().getInt("capture-time", 60);
        cooldownTime = getConfig().getInt("cooldown-time", 3600);
        autoScheduleEnabled = getConfig().getBoolean("auto-schedule.enabled", false);
        scheduleTime = getConfig().getString("auto-schedule.time", "20:00");
        hologramEnabled = getConfig().getBoolean("hologram.enabled", true);
        
        // Load saved region if exists
        if (getConfig().contains("region")) {
            // The saved min corner is read back as the first corner and the max corner as the
            // second, matching saveRegionToConfig. Any exception is only logged and leaves
            // kothRegion unchanged.
            try {
                String worldName = getConfig().getString("region.world");
                double x1 = getConfig().getDouble("region.x1");
                double y1 = getConfig().getDouble("region.y1");
                double z1 = getConfig().getDouble("region.z1");
                double x2 = getConfig().getDouble("region.x2");
                double y2 = getConfig().getDouble("region.y2");
                double z2 = getConfig().getDouble("region.z2");
                
                Location loc1 = new Location(Bukkit.getWorld(worldName), x1, y1, z1);
                Location loc2 = new Location(Bukkit.getWorld(worldName), x2, y2, z2);
                kothRegion = new KoTHRegion(loc1, loc2);
            } catch (Exception e) {
                getLogger().warning("Failed to load KoTH region from config: " + e.getMessage());
            }
        }
    }
    
    /**
     * Writes the world name and both corners under region.* and saves the file at once; it does
     * nothing when no region is set.
     */
    private void saveRegionToConfig() {
        if (kothRegion != null) {
            getConfig().set("region.world", kothRegion.getWorld().getName());
            getConfig().set("region.x1", kothRegion.getMin().getX());
            getConfig().set("region.y1", kothRegion.getMin().getY());
            getConfig().set("region.z1", kothRegion.getMin().getZ());
            getConfig().set("region.x2", kothRegion.getMax().getX());
            getConfig().set("region.y2", kothRegion.getMax().getY());
            getConfig().set("region.z2", kothRegion.getMax().getZ());
            saveConfig();
        }
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false makes Bukkit show the usage text, and that happens only for other
        // commands, since every koth path returns true.
        if (!command.getName().equalsIgnoreCase("koth")) {
            return false;
        }
        
        if (args.length == 0) {
            sender.sendMessage(ChatColor.GOLD + "=== King of the Hill Commands ===");
            sender.sendMessage(ChatColor.YELLOW + "/koth set - Set KoTH region from WorldEdit selection");
            sender.sendMessage(ChatColor.YELLOW + "/koth start - Start a KoTH event");
            sender.sendMessage(ChatColor.YELLOW + "/koth stop - Stop current KoTH event");
            sender.sendMessage(ChatColor.YELLOW + "/koth status - Check current status");
            sender.sendMessage(ChatColor.YELLOW + "/koth reload - Reload configuration");
            return true;
        }
        
        // Only the first argument is used, lower-cased so that SET and set match; any further
        // arguments are ignored.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "set":
                return handleSetCommand(sender);
            case "start":
                return handleStartCommand(sender);
            case "stop":
                return handleStopCommand(sender);
            case "status":
                return handleStatusCommand(sender);
            case "reload":
                return handleReloadCommand(sender);
            default:
                sender.sendMessage(ChatColor.RED + "Unknown command. Use /koth for help.");
                return true;
        }
    }
    
    private boolean handleSetCommand(CommandSender sender) {
        if (!sender.hasPermission("koth.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        // WorldEdit selections belong to a player session, so non-player senders are refused after
        // the permission check.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return true;
        }
        
        Player player = (Player) sender;
        
        try {
            SessionManager sessionManager = WorldEdit.getInstance().getSessionManager();
            LocalSession session = sessionManager.get(BukkitAdapter.adapt(player));
            // Reads the selection in the player's current world; an unfinished selection throws
            // IncompleteRegionException, which is caught below.
            Region region = session.getSelection(BukkitAdapter.adapt(player.getWorld()));
            
            if (region == null) {
                player.sendMessage(ChatColor.RED + "You must make a WorldEdit selection first!");
                return true;
            }
            
            BlockVector3 min = region.getMinimumPoint();
            BlockVector3 max = region.getMaximumPoint();
            
            // Block coordinates become doubles at the block corners, so a min of (10, 64, -5)
            // gives a Location at 10.0, 64.0, -5.0.
            Location loc1 = new Location(player.getWorld(), min.x(), min.y(), min.z());
            Location loc2 = new Location(player.getWorld(), max.x(), max.y(), max.z());
            
            kothRegion = new KoTHRegion(loc1, loc2);
            // Saving right away lets the region survive a restart through loadConfiguration.
            saveRegionToConfig();
            
            player.sendMessage(ChatColor.GREEN + "KoTH region set successfully!");
            player.sendMessage(ChatColor.YELLOW + "Region: " + kothRegion.toString());
            
        } catch (IncompleteRegionException e) {
            player.sendMessage(ChatColor.RED + "You must make a complete WorldEdit selection first!");
        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "Error setting region: " + e.getMessage());
            getLogger().warning("Error setting KoTH region: " + e.getMessage());
        }
        
        return true;
    }
    
    private boolean handleStartCommand(CommandSender sender) {
        if (!sender.hasPermission("koth.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        if (kothRegion == null) {
            sender.sendMessage(ChatColor.RED + "No KoTH region set! Use /koth set first.");
            return true;
        }
        
        if (eventActive) {
            sender.sendMessage(ChatColor.RED + "A KoTH event is already active!");
            return true;
        }
        
        // Check cooldown
        long currentTime = System.currentTimeMillis() / 1000;
        // Works in whole seconds. With the last win at 1000, the time now at 1600 and a cooldown
        // of 3600, 600 seconds have passed, so the start is refused with 3000 seconds remaining.
        if (currentTime - lastEventTime < cooldownTime) {
            long remaining = cooldownTime - (currentTime - lastEventTime);
            sender.sendMessage(ChatColor.RED + "KoTH is on cooldown for " + remaining + " more seconds.");
            return true;
        }
        
        // startKoTH leaves lastEventTime alone; only a win starts the cooldown.
        startKoTH();
        sender.sendMessage(ChatColor.GREEN + "KoTH event started!");
        return true;
    }
    
    private boolean handleStopCommand(CommandSender sender) {
        if (!sender.hasPermission("koth.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        if (!eventActive) {
            sender.sendMessage(ChatColor.RED + "No KoTH event is currently active.");
            return true;
        }
        
        stopKoTH();
        sender.sendMessage(ChatColor.GREEN + "KoTH event stopped.");
        return true;
    }
    
    private boolean handleStatusCommand(CommandSender sender) {
        // Status has no permission check, so any sender can see it.
        if (kothRegion == null) {
            sender.sendMessage(ChatColor.RED + "No KoTH region configured.");
            return true;
        }
        
        sender.sendMessage(ChatColor.GOLD + "=== KoTH Status ===");
        sender.sendMessage(ChatColor.YELLOW + "Region: " + kothRegion.toString());
        sender.sendMessage(ChatColor.YELLOW + "Event Active: " + (eventActive ? "Yes" : "No"));
        
        if (eventActive) {
            if (currentKing != null) {
                UUID kingId = currentKing.getUniqueId();
                int progress = captureProgress.getOrDefault(kingId, 0);
                sender.sendMessage(ChatColor.YELLOW + "Current King: " + currentKing.getName());
                sender.sendMessage(ChatColor.YELLOW + "Capture Progress: " + progress + "/" + captureTime + " seconds");
            } else {
                sender.sendMessage(ChatColor.YELLOW + "Current King: None");
            }
        }
        
        long currentTime = System.currentTimeMillis() / 1000;
        // With no win yet, lastEventTime is 0, so this reports Ready.
        if (currentTime - lastEventTime < cooldownTime) {
            long remaining = cooldownTime - (currentTime - lastEventTime);
            sender.sendMessage(ChatColor.YELLOW + "Cooldown: " + remaining + " seconds remaining");
        } else {
            sender.sendMessage(ChatColor.YELLOW + "Cooldown: Ready");
        }
        
        return true;
    }
    
    private boolean handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("koth.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        // reloadConfig reads the file from disk again, and loadConfiguration then also replaces
        // the region if one is saved.
        reloadConfig();
        loadConfiguration();
        
        // The old task is cancelled first so that a disabled schedule stops and an enabled one
        // does not run twice.
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
        if (autoScheduleEnabled) {
            startScheduler();
        }
        
        sender.sendMessage(ChatColor.GREEN + "Configuration reloaded!");
        return true;
    }
    
    private void startKoTH() {
        // Resetting the king and the progress gives each event a fresh start.
        eventActive = true;
        currentKing = null;
        captureProgress.clear();
        
        Bukkit.broadcastMessage(ChatColor.GOLD + "========================================");
        Bukkit.broadcastMessage(ChatColor.RED + "    KING OF THE HILL EVENT STARTED!");
        Bukkit.broadcastMessage(ChatColor.YELLOW + "    Capture and hold the hill for " + captureTime + " seconds to win!");
        Bukkit.broadcastMessage(ChatColor.GOLD + "========================================");
        
        // Start monitoring players in the region
        new BukkitRunnable() {
            @Override
            public void run() {
                // The monitor is never stored, so clearing eventActive is the only way it stops;
                // with a delay of 0 and a period of 20 ticks it runs at once and then about once a
                // second.
                if (!eventActive) {
                    cancel();
                    return;
                }
                checkPlayers();
            }
        }.runTaskTimer(this, 0L, 20L); // Check every second
    }
    
    private void stopKoTH() {
        // Only this flag stops the monitor, which cancels itself on its next run.
        eventActive = false;
        currentKing = null;
        captureProgress.clear();
        
        // The capture task is cancelled directly so that no progress is counted after the stop.
        if (captureTask != null) {
            captureTask.cancel();
            captureTask = null;
        }
        
        Bukkit.broadcastMessage(ChatColor.RED + "King of the Hill event has been stopped!");
    }
    
    private void checkPlayers() {
        if (kothRegion == null || !eventActive) return;
        
        Player newKing = null;
        
        // Find player in region
        for (Player player : Bukkit.getOnlinePlayers()) {
            // The first online player found inside becomes king, so when several stand in the
            // region, the iteration order of getOnlinePlayers decides who holds it.
            if (kothRegion.contains(player.getLocation())) {
                newKing = player;
                break;
            }
        }
        
        // Check if king changed
        if (newKing != currentKing) {
            // Reaching here means the holder changed. The old king's progress is dropped, so
            // leaving the hill for even one check restarts their count from zero.
            if (currentKing != null) {
                // Old king left
                captureProgress.remove(currentKing.getUniqueId());
                if (captureTask != null) {
                    captureTask.cancel();
                    captureTask = null;
                }
            }
            
            currentKing = newKing;
            
            if (currentKing != null) {
                // New king claimed the hill
                Bukkit.broadcastMessage(ChatColor.YELLOW + currentKing.getName() + ChatColor.GOLD + " is now controlling the hill!");
                // Each new king gets a fresh timer that starts at 0 seconds.
                startCaptureTimer();
            } else {
                // Hill is empty
                Bukkit.broadcastMessage(ChatColor.GRAY + "The hill is now empty!");
            }
        }
    }
    
    private void startCaptureTimer() {
        if (currentKing == null) return;
        
        UUID kingId = currentKing.getUniqueId();
        captureProgress.put(kingId, 0);
        
        // The task keeps kingId and cancels itself once the event ends or another player is king,
        // so a stale timer cannot count for someone else. The 20-tick delay means the first second
        // is credited one second after the claim.
        captureTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!eventActive || currentKing == null || !kingId.equals(currentKing.getUniqueId())) {
                    cancel();
                    return;
                }
                
                // Adds one second on each run to the entry put when this timer started.
                int progress = captureProgress.get(kingId) + 1;
                captureProgress.put(kingId, progress);
                
                // With captureTime 60, this announces at 1 to 10, at 20, 30 and 40, and at every
                // second from 50 to 59; at 60 the remaining time is 0, so the win below is
                // announced instead.
                if (progress % 10 == 0 || progress <= 10 || progress >= captureTime - 10) {
                    // Broadcast every 10 seconds, or every second during the first and last 10 seconds
                    int remaining = captureTime - progress;
                    if (remaining > 0) {
                        Bukkit.broadcastMessage(ChatColor.YELLOW + currentKing.getName() + 
                                ChatColor.GOLD + " needs " + remaining + " more seconds to win!");
                    }
                }
                
                // Reaching captureTime ends the event through playerWins, and then the task stops
                // itself.
                if (progress >= captureTime) {
                    // Player wins!
                    playerWins(currentKing);
                    cancel();
                }
            }
        }.runTaskTimer(this, 20L, 20L); // Start after 1 second, then every second
    }
    
    private void playerWins(Player winner) {
        eventActive = false;
        // Recording the win time starts the cooldown that the start command and the scheduler
        // check.
        lastEventTime = System.currentTimeMillis() / 1000;
        
        Bukkit.broadcastMessage(ChatColor.GOLD + "========================================");
        Bukkit.broadcastMessage(ChatColor.GREEN + "    " + winner.getName() + " HAS WON THE HILL!");
        Bukkit.broadcastMessage(ChatColor.YELLOW + "    Congratulations on your victory!");
        Bukkit.broadcastMessage(ChatColor.GOLD + "========================================");
        
        // Execute console command for crate system
        String command = "crate key " + winner.getName() + " koth_key 1";
        // Runs as the console, so the winner's own permissions play no part; only the winner's
        // name goes into the command line.
        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
        
        // Reset
        currentKing = null;
        // Clearing the state after the reward leaves the plugin ready for the next start. The
        // capture task is cancelled here as well, since it may be the one calling this method.
        captureProgress.clear();
        
        if (captureTask != null) {
            captureTask.cancel();
            captureTask = null;
        }
    }
    
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only detects moves between blocks and takes no action, since the one-second monitor
        // chooses the king.
        if (!eventActive || kothRegion == null) return;
        
        Location from = event.getFrom();
        Location to = event.getTo();
        
        if (to != null && (from.getBlockX() != to.getBlockX() || 
                          from.getBlockY() != to.getBlockY() || 
                          from.getBlockZ() != to.getBlockZ())) {
            // Player moved to a new block, check will be done in the scheduled task
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Only the king leaving matters. Clearing currentKing lets the next monitor run choose a
        // new king from the players still inside.
        if (eventActive && event.getPlayer().equals(currentKing)) {
            // King left the game
            currentKing = null;
            captureProgress.clear();
            if (captureTask != null) {
                captureTask.cancel();
                captureTask = null;
            }
            Bukkit.broadcastMessage(ChatColor.RED + event.getPlayer().getName() + 
                    " left the game! The hill is now empty.");
        }
    }
    
    private void startScheduler() {
        // Cancels any earlier schedule so that only one scheduler runs.
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
        
        scheduledTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Check if it's time to start an automatic KoTH event
                LocalTime now = LocalTime.now();
                LocalTime targetTime = LocalTime.parse(scheduleTime, 
                        DateTimeFormatter.ofPattern("HH:mm"));
                
                // Compares seconds since midnight. With 20:00 the target is 72000, and a check at
                // 20:00:45 gives 72045, a difference of 45, which is inside the 60-second window.
                // The window is wide enough for two checks a minute apart, and the eventActive and
                // cooldown checks below decide each start.
                if (Math.abs(now.toSecondOfDay() - targetTime.toSecondOfDay()) <= 60) { // Within 1 minute
                    if (!eventActive && kothRegion != null) {
                        long currentTime = System.currentTimeMillis() / 1000;
                        // Uses the same cooldown rule as the start command, so a recent win also
                        // blocks automatic starts.
                        if (currentTime - lastEventTime >= cooldownTime) {
                            startKoTH();
                        }
                    }
                }
            }
        }.runTaskTimer(this, 0L, 1200L); // Check every minute
    }
}
