// Stand-in for the Minecraft server: one world, players and plugins driven by console lines, 20 ticks a second.
package org.bukkit;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server implements CommandSender {
    private final File folder;
    private final PrintStream out;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long tick;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.enablePlugin(new WorldEditPlugin(), "WorldEdit", List.of("//pos1", "//pos2"));
        server.loadPlugin();
        server.run(new Scanner(System.in));
    }

    @SuppressWarnings("unchecked")
    public void loadPlugin() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        Map<String, ?> declared = (Map<String, ?>) description.get("commands");
        Object plugin = Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        enablePlugin((JavaPlugin) plugin, (String) description.get("name"), declared.keySet());
    }

    public void enablePlugin(JavaPlugin plugin, String name, Collection<String> commandNames) {
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugins.put(name, plugin);
        for (String commandName : commandNames) {
            commands.put(commandName, plugin);
        }
        plugin.onEnable();
    }

    public void run(Scanner in) {
        while (in.hasNextLine()) {
            String line = in.nextLine().trim();
            if (line.equals("stop")) {
                break;
            }
            if (!line.isEmpty()) {
                console(line);
            }
        }
        stop();
    }

    public void stop() {
        for (JavaPlugin plugin : new ArrayList<>(plugins.values())) {
            disablePlugin(plugin);
        }
    }

    public void console(String line) {
        String[] words = line.split("\\s+");
        Player player = players.get(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            case "join":
                players.put(words[1], new Player(this, words[1], line.endsWith(" op"), new Location(world, 0, 64, 0)));
                break;
            case "tp":
                Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]));
                // Move handlers run before the location changes and cannot cancel it; Bukkit's
                // teleport fires a cancellable PlayerTeleportEvent.
                callEvent(new PlayerMoveEvent(player.getLocation(), to));
                player.teleport(to);
                break;
            case "quit":
                callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]);
                break;
            case "as":
                dispatchCommand(player, line.split("\\s+", 3)[2]);
                break;
            case "wait":
                // Each waited second runs 20 ticks at once with no real delay, unlike Bukkit's
                // scheduler, which ticks in real time.
                for (int i = 0; i < 20 * Integer.parseInt(words[1]); i++) {
                    tick++;
                    for (BukkitRunnable task : new ArrayList<>(tasks)) {
                        if (!task.tick(tick)) {
                            tasks.remove(task);
                        }
                    }
                }
                break;
            default:
                dispatchCommand(this, line);
        }
    }

    public void print(String text) {
        // Color codes are stripped from every line, player messages included, whereas Bukkit sends
        // them on to clients.
        out.println(text.replaceAll("\u00a7.", ""));
    }

    public long schedule(BukkitRunnable task) {
        tasks.add(task);
        return tick;
    }

    public Server getPluginManager() {
        return this;
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (plugins.values().remove(plugin)) {
            // Only commands are dropped; Bukkit's disablePlugin also cancels the plugin's tasks
            // and unregisters its listeners.
            commands.values().removeIf(owner -> owner == plugin);
            plugin.onDisable();
        }
    }

    private void callEvent(Object event) {
        for (Listener listener : listeners) {
            // Only public methods are scanned, while Bukkit also registers non-public
            // @EventHandler methods.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        // A failing handler throws out of console here; Bukkit logs the error and
                        // goes on with other handlers.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public void broadcastMessage(String message) {
        print("[Broadcast] " + message);
    }

    public CommandSender getConsoleSender() {
        return this;
    }

    @Override
    public void sendMessage(String message) {
        print("[Console] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split("\\s+");
        JavaPlugin plugin = commands.get(words[0]);
        if (plugin == null) {
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
