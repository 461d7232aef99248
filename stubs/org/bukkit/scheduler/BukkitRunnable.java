// Stand-in for the Minecraft server's Bukkit API, which Maven Central does not serve.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask {
    private long nextTick;
    private long period;
    private boolean cancelled;

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        nextTick = plugin.getServer().schedule(this) + Math.max(delay, 1);
        return this;
    }

    @Override
    public void cancel() {
        // Unscheduled tasks cancel quietly here; Bukkit's cancel throws IllegalStateException for
        // them.
        cancelled = true;
    }

    public boolean tick(long tick) {
        if (!cancelled && tick == nextTick) {
            run();
            nextTick += period;
        }
        return !cancelled;
    }
}
