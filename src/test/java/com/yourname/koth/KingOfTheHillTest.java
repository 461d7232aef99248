/*
 * Drives the King of the Hill plugin through a scripted Bukkit server, each test building a fresh
 * server in a JUnit temporary folder and asserting on the captured console text. Script lines are
 * join, tp, quit, wait <seconds>, as <player> <command>, or a bare console command. The last test
 * checks KoTHRegion alone.
 */
package com.yourname.koth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KingOfTheHillTest {
    
    /**
     * Alice joins as op at spawn (0, 64, 0) and marks it as the first corner. She then moves to
     * (5, 70, 5) for the second corner and saves the region, so she ends inside it.
     */
    private static final String HILL = "join Alice op\njoin Bob\nas Alice //pos1\ntp Alice 5 70 5\nas Alice //pos2\nas Alice koth set\n";
    /**
     * Bob stands at (9, 64, 9), outside the region, so Alice is the only player on the hill when
     * she starts the event.
     */
    private static final String EVENT = HILL + "tp Bob 9 64 9\nas Alice koth start\n";
    
    @TempDir
    File folder;
    
    /**
     * Receives all server output; run resets it first so each call returns only its own lines.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    
    /**
     * WorldEdit has to be enabled before loadPlugin, since the plugin checks for it while
     * enabling, as the test without WorldEdit shows.
     */
    private void start(boolean withWorldEdit) throws Exception {
        server = new Server(folder, new PrintStream(out, true));
        if (withWorldEdit) {
            server.enablePlugin(new WorldEditPlugin(), "WorldEdit", List.of("//pos1", "//pos2"));
        }
        server.loadPlugin();
    }
    
    private String run(String lines) {
        out.reset();
        for (String line : lines.split("\n")) {
            server.console(line);
        }
        return out.toString();
    }
    
    private static void shows(String output, String... texts) {
        for (String text : texts) {
            assertTrue(output.contains(text), text + " not in:\n" + output);
        }
    }
    
    private File config() {
        return new File(folder, "plugins/KingOfTheHill/config.yml");
    }
    
    /**
     * The schedule time is the current minute so a scheduled start can fire during the test's
     * waits; extra text lands before the auto-schedule block.
     */
    private void writeSchedule(String extra) throws Exception {
        config().getParentFile().mkdirs();
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        Files.writeString(config().toPath(), extra + "auto-schedule:\n  enabled: true\n  time: '" + now + "'\n");
    }
    
    @Test
    void enableWritesTheDefaultConfigAndStopDisables() throws Exception {
        start(true);
        shows(out.toString() + Files.readString(config().toPath()), "King of the Hill plugin enabled!", "capture-time: 60");
        run(EVENT);
        out.reset();
        server.stop();
        shows(out.toString(), "event has been stopped!", "King of the Hill plugin disabled!");
    }
    
    @Test
    void withoutWorldEditThePluginIsDisabled() throws Exception {
        start(false);
        shows(out.toString(), "WorldEdit not found!");
        shows(run("koth"), "Unknown command: koth");
    }
    
    @Test
    void helpListsTheSubcommands() throws Exception {
        start(true);
        shows(run("join Bob\nas Bob koth\nkoth foo"), "[Bob] === King of the Hill Commands ===",
                "[Bob] /koth reload", "[Console] Unknown command. Use /koth");
    }
    
    @Test
    void setTakesTheSelection() throws Exception {
        start(true);
        shows(run("join Carol op\nas Carol koth set\nas Carol //pos1\nas Carol koth set\nkoth set\n" + HILL),
                "complete WorldEdit selection first!\n[Carol] First", "first!\n[Console] This command can only be used by players",
                "[Alice] KoTH region set successfully!\n[Alice] Region: world (0, 64, 0) to (5, 70, 5)");
        shows(Files.readString(config().toPath()), "world: world", "y1: 64.0", "x2: 5.0");
    }
    
    @Test
    void startAnnouncesTheEvent() throws Exception {
        start(true);
        shows(run(EVENT), "STARTED!\n[Broadcast]     Capture and hold the hill for 60", "[Alice] KoTH event started!");
    }
    
    @Test
    void holdingTheHillWinsTheKeyAndStartsTheCooldown() throws Exception {
        start(true);
        // Progress trails the waited seconds by one, so after 60 seconds Alice has 59 of 60 and
        // has not won. Reminders at 10 and 20 seconds of progress show 50 and 40 left.
        String output = run(EVENT + "wait 60");
        shows(output, "Alice is now controlling", "Alice needs 50 more seconds to win!\n[Broadcast] Alice needs 40");
        assertFalse(output.contains("HAS WON"));
        // No crate command is registered, so the key reward's console command is echoed as
        // unknown, which shows it was sent. The win then sets a 3600-second cooldown that refuses
        // the next start.
        shows(run("wait 1\nas Alice koth start\nkoth status"), "Alice HAS WON THE HILL!",
                "[Console] Unknown command: crate key Alice koth_key 1", "[Alice] KoTH is on cooldown for 3600",
                "Active: No\n[Console] Cooldown: 3600 seconds");
    }
    
    @Test
    void theKingWalkingOutLosesTheCountAndTheNextStartsFromZero() throws Exception {
        start(true);
        // Five waited seconds give Alice 4, so 56 are left. Once she walks out the hill is empty,
        // and Bob stepping in starts again from zero, with 59 left after two seconds.
        shows(run(EVENT + "wait 5\ntp Alice 9 64 9\nwait 1\ntp Bob 1 64 1\nwait 2"),
                "Alice needs 56 more seconds to win!\n[Broadcast] The hill is now empty!",
                "Bob is now controlling the hill!\n[Broadcast] Bob needs 59");
    }
    
    @Test
    void theKingLeavingTheGameEmptiesTheHill() throws Exception {
        start(true);
        shows(run(EVENT + "wait 3\nquit Alice\nkoth status"), "Alice left the game!", "King: None");
    }
    
    @Test
    void stopEndsTheEvent() throws Exception {
        start(true);
        shows(run(EVENT + "as Alice koth stop\nkoth status"),
                "[Broadcast] King of the Hill event has been stopped!\n[Alice] KoTH event stopped.", "Active: No");
    }
    
    @Test
    void statusShowsTheRegionTheKingAndTheProgress() throws Exception {
        start(true);
        shows(run("koth status"), "[Console] No KoTH region");
        shows(run(EVENT + "wait 4\nas Bob koth status"), "[Bob] Region: world (0, 64, 0) to (5, 70, 5)\n[Bob] Event Active: Yes",
                "[Bob] Current King: Alice\n[Bob] Capture Progress: 3/60 seconds\n[Bob] Cooldown: Ready");
    }
    
    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        start(true);
        run(HILL + "tp Alice 9 64 9");
        // The edited config sets capture-time 30 and schedules a start this minute. Only Alice, an
        // op, can reload it, after which the started event announces 30 seconds.
        writeSchedule("capture-time: 30\n");
        shows(run("as Bob koth reload\nwait 1\nas Alice koth reload\nwait 1"),
                "[Bob] You don't have permission to use this command.\n[Alice] Configuration reloaded!", "hill for 30 seconds");
    }
    
    @Test
    void theHillIsKeptAcrossARestart() throws Exception {
        start(true);
        run(HILL);
        // The new server reads the same folder, so the region has to come back from the config
        // that koth set wrote.
        server.stop();
        start(true);
        shows(run("koth status"), "Region: world (0, 64, 0) to (5, 70, 5)");
    }
    
    @Test
    void theAutoScheduleStartsTheEventOnlyWithARegionAndOffCooldown() throws Exception {
        // Written before start, so saveDefaultConfig sees the file and keeps it. The schedule must
        // not start without a region, must start once one is set, and must not start again during
        // the cooldown after the win.
        writeSchedule("");
        start(true);
        assertFalse(run("join Alice op\nwait 1").contains("STARTED"));
        shows(run("as Alice //pos1\nas Alice //pos2\nas Alice koth set\nwait 60"), "STARTED", "Alice is now controlling");
        shows(run("wait 61"), "Alice HAS WON THE HILL!");
        assertFalse(run("wait 60").contains("STARTED"));
    }
    
    @Test
    void commandsRefuseWhatTheirStateForbids() throws Exception {
        start(true);
        String output = run("join Bob\nas Bob koth set\nas Bob koth start\nas Bob koth stop\nas Bob koth reload");
        // Splitting on the refusal gives one more piece than matches, so 5 pieces means all four
        // commands were refused.
        assertTrue(output.split("You don't have permission").length == 5);
        shows(run("join Alice op\nas Alice koth start\nas Alice koth stop\n" + EVENT + "as Alice koth start"),
                "[Alice] No KoTH region set!", "[Alice] No KoTH event is currently active.", "[Alice] A KoTH event is already active!");
    }
    
    @Test
    void theRegionHoldsItsEdgeBlocksOnly() {
        World world = new World("world");
        // Corners are passed high first to show the constructor sorts them per axis.
        KoTHRegion region = new KoTHRegion(new Location(world, 5, 70, 5), new Location(world, 0, 64, 0));
        // 5.9 and 70.5 floor to the max blocks 5 and 70, so they count as inside, while x 6 lies
        // one block past the edge.
        assertTrue(region.contains(new Location(world, 5.9, 70.5, 0.1)));
        assertFalse(region.contains(new Location(world, 6, 70, 5)));
        assertFalse(region.contains(new Location(new World("nether"), 1, 65, 1)));
    }
}
