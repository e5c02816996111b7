/*
 * Runs FlashPIN end to end in a temporary folder, driving players and the console with typed lines
 * and checking what each player saw, their potion effects, the console log and the YAML files
 * under plugins/FlashPIN. A test may call start twice. Each call builds a new Server on the same
 * folder, so files written by the first run are read again by the second. Assertions look for
 * substrings in each player's seen list, so a message counts as soon as any line contains it.
 */
package norvero.flashpin.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import norvero.flashpin.PlayerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of FlashPIN, through the stand-in server that loads it from plugin.yml. */
class FlashPINJobsTest {
    @TempDir
    File dir;
    Server server;

    /** Starts the server, first writing the given settings lines to config.yml when there are any. */
    void start(String... settings) throws Exception {
        // Settings become indented lines under settings:, so start("a: b", "c: d") writes
        // "settings:\n  a: b\n  c: d\n". With none, no config.yml is written before the plugin
        // starts.
        if (settings.length > 0) {
            write("config.yml", "settings:\n  " + String.join("\n  ", settings) + "\n");
        }
        // The new server becomes the one Bukkit returns, and files from an earlier start in the
        // same test remain in the folder.
        server = new Server(dir);
        server.enable();
    }

    CraftPlayer registered(String name) throws Exception {
        CraftPlayer player = server.join(name, "127.0.0.1");
        type(name + ": /register abcd");
        return player;
    }

    /**
     * A line of the form "name: text" acts as that online player; other lines such as op, perm and
     * leave go to the server as console input.
     */
    void type(String... lines) throws Exception {
        for (String line : lines) {
            server.type(line);
        }
    }

    /**
     * plugins/FlashPIN is the data folder Server.enable hands the plugin, named from plugin.yml.
     */
    File file(String name) {
        return new File(dir, "plugins/FlashPIN/" + name);
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    void write(String name, String text) throws Exception {
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    PlayerManager players() {
        // Reaches the PlayerManager through the login command's executor, cast to
        // CommandDispatcher, so tests can check the loggedIn and loggedOut sets directly.
        return ((CommandDispatcher) server.plugin.getCommand("login").getExecutor()).pm;
    }

    static void assertSaw(CraftPlayer player, String text) {
        assertTrue(player.seen.stream().anyMatch(line -> line.contains(text)), text + " not in " + player.seen);
    }

    static void assertNotSaw(CraftPlayer player, String text) {
        assertFalse(player.seen.stream().anyMatch(line -> line.contains(text)), text + " in " + player.seen);
    }

    static void assertHeld(CraftPlayer player, boolean held) {
        // A held player has exactly blindness and slowness and a free one has no effects at all,
        // so any other effect fails either case.
        assertEquals(held ? new HashSet<>(Arrays.asList(PotionEffectType.BLINDNESS, PotionEffectType.SLOW))
                : new HashSet<>(), player.effects);
    }

    @Test
    void startWritesDefaultsOpensDataAndSortsPlayersOnline() throws Exception {
        server = new Server(dir);
        // Steve joins before enable, so this checks that a player already online when the plugin
        // starts is handled: he gets the Register title.
        CraftPlayer steve = server.join("Steve", "127.0.0.1");
        server.enable();
        assertSaw(steve, "title TITLE {\"text\":\"§b§lRegister\"}");
        // With no config.yml present the plugin writes its defaults, with the two header lines as
        // # comments ahead of the settings section, the layout MyConfig.saveConfig produces.
        assertEquals("# FlashPIN by SampleDev\n# Configuration File\nsettings:\n  require-login-on-same-ip: true\n"
                + "  notify-on-incorrect-pass: false\n  kick-on-incorrect-pass: true\n  allow-admin-commands: true\n"
                + "  everyone-needs-password: true\n  minimum-password-length: 4\n", read("config.yml"));
        assertTrue(file("data.yml").exists());
    }

    @Test
    void joinWithoutPasswordIsHeldOnlyWhenPasswordsAreRequired() throws Exception {
        start();
        CraftPlayer steve = server.join("Steve", "127.0.0.1");
        assertHeld(steve, true);
        assertSaw(steve, "please register by using /register <password>");

        // The second start overwrites config.yml with just this setting. Alex's own chat line
        // reaching Alex shows the chat was not blocked.
        start("everyone-needs-password: false");
        CraftPlayer alex = server.join("Alex", "127.0.0.1");
        type("Alex: hi");
        assertHeld(alex, false);
        assertSaw(alex, "<Alex> hi");
    }

    @Test
    void registerChecksLengthSavesAndLogsIn() throws Exception {
        start();
        CraftPlayer steve = server.join("Steve", "127.0.0.1");
        // abc is one character short of the default minimum of 4.
        type("Steve: /register abc");
        assertSaw(steve, "It must be at least 4 characters long");
        type("Steve: /register abcd");
        assertSaw(steve, "Success! Your account now is password protected.");
        assertSaw(steve, "Authenticated");
        assertHeld(steve, false);
        // The password text must not appear in data.yml, so the test requires it to be stored in
        // some other form.
        assertFalse(read("data.yml").contains("abcd"));
        // A second register for a player who already has a password is refused.
        type("Steve: /register other");
        assertSaw(steve, "Use /changepass to change the password");
    }

    @Test
    void joinWithPasswordLogsOutUnlessLoginIsNotPermitted() throws Exception {
        start();
        registered("Steve");
        type("leave Steve");
        CraftPlayer steve = server.join("Steve", "127.0.0.1");
        assertSaw(steve, "§c§lUnauthenticated");
        assertHeld(steve, true);

        // Setting flashpin.default to false for Steve overrides plugin.yml's default, so on rejoin
        // he is logged in automatically and the console is warned.
        type("leave Steve", "perm Steve flashpin.default false");
        steve = server.join("Steve", "127.0.0.1");
        assertSaw(steve, "do not have permission to use login commands");
        assertHeld(steve, false);
        assertTrue(server.console.contains("WARNING User Steve has automatically been logged in because they do not have permission to use /login."));
    }

    @Test
    void loginAnswersEachCaseAndRecordsTheLogin() throws Exception {
        // Kicking is off so Steve stays online after a wrong password, and
        // notify-on-incorrect-pass lets the op Alex see the warning.
        start("kick-on-incorrect-pass: false", "notify-on-incorrect-pass: true");
        CraftPlayer alex = server.join("Alex", "127.0.0.1");
        type("op Alex", "Alex: /login abcd");
        assertSaw(alex, "Your account isn't password protected.");
        CraftPlayer steve = registered("Steve");
        type("Steve: /login abcd");
        assertSaw(steve, "You're already logged in!");
        type("leave Steve");
        steve = server.join("Steve", "127.0.0.2");
        type("Steve: /login", "Steve: /login wrong");
        assertSaw(steve, "Invalid syntax: /login <password>");
        assertSaw(steve, "§cIncorrect password.");
        assertSaw(alex, "WARNING: §cSteve just failed to enter their password correctly.");
        type("Steve: /login abcd");
        assertSaw(steve, "Logged in!");
        assertHeld(steve, false);
        // The pattern requires two digits, two digits and a four-digit year, then hh:mm:ss, with
        // lastloggedinip on the next line; (?s) lets .* span lines.
        assertTrue(read("data.yml").matches("(?s).*lastlogin: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\n  lastloggedinip: 127.0.0.2\n.*"));
    }

    @Test
    void wrongPasswordKicksByDefault() throws Exception {
        start();
        registered("Steve");
        type("leave Steve");
        CraftPlayer steve = server.join("Steve", "127.0.0.1");
        type("Steve: /login wrong");
        // By default a wrong password kicks: the reason is seen with a kicked: prefix and the
        // player is no longer online.
        assertSaw(steve, "kicked: §cIncorrect password.");
        assertNull(server.getPlayer("Steve"));
    }

    @Test
    void logoutLogsOutOnce() throws Exception {
        start();
        CraftPlayer steve = registered("Steve");
        // Logging out, in and out again shows logout works more than once.
        type("Steve: /logout", "Steve: /login abcd", "Steve: /logout");
        assertSaw(steve, "You have been logged out. Log back in using /login <password>");
        assertHeld(steve, true);
        assertFalse(players().loggedIn.contains(steve.getUniqueId()));
        // Once logged out, /logout is just another blocked command, so the log-in-first message
        // must be the very last line Steve saw.
        type("Steve: /logout");
        assertEquals("§e§lFlashPIN§f§l ｜ §7§7In order to use commands, you must log in.", steve.seen.get(steve.seen.size() - 1));
    }

    @Test
    void changepassRefusesEachWrongCaseThenChanges() throws Exception {
        start();
        CraftPlayer steve = registered("Steve");
        // Three refusals in order: a single argument, a wrong old password, and a three-letter new
        // password.
        type("Steve: /changepass abcd", "Steve: /changepass wrong efgh", "Steve: /changepass abcd efg");
        assertSaw(steve, "Invalid syntax: /changepass <old password> <new password>");
        assertSaw(steve, "Incorrect old password.");
        assertSaw(steve, "Your new password is too short. It must be at least 4 characters long");
        type("Steve: /changepass abcd efgh");
        assertSaw(steve, "You have changed your password.");
        assertFalse(read("data.yml").contains("efgh"));
        // While logged out /changepass is blocked, so efgh stays the password and logging in with
        // it succeeds.
        type("Steve: /logout", "Steve: /changepass efgh ijkl", "Steve: /login efgh");
        assertSaw(steve, "In order to use commands, you must log in.");
        assertSaw(steve, "Logged in!");
    }

    @Test
    void flashpinShowsBannerAndHelpWithAdminPartForAdmins() throws Exception {
        start();
        CraftPlayer steve = registered("Steve");
        type("Steve: /flashpin", "Steve: /flashpin help");
        assertSaw(steve, "This server is running FlashPIN by SampleDev. Do /flashpin help for help.");
        assertSaw(steve, " - logout §7log out of your account");
        assertNotSaw(steve, "Admin Help");
        type("op Steve", "Steve: /flashpin help");
        assertSaw(steve, " - manuallogin <player> §7manually logs a player in, only useable in console");
    }

    @Test
    void unregisterRemovesTheAccountForAdmins() throws Exception {
        // Passwords are made optional because, with everyone-needs-password on, unregister is
        // refused, as adminCommandsAreRefusedWhereSettingsForbidThem shows.
        start("everyone-needs-password: false");
        registered("Steve");
        CraftPlayer alex = registered("Alex");
        type("Alex: /flashpin unregister Steve");
        assertSaw(alex, "You don't have permission to use that command.");
        type("op Alex", "Alex: /flashpin unregister Steve");
        assertSaw(alex, "Successfully removed Steve's password");
        // This assumes data.yml keys players by the UUID Server.offlineUuid makes from the name.
        assertFalse(read("data.yml").contains(Server.offlineUuid("Steve").toString()));
    }

    @Test
    void lastloginShowsIpAndDate() throws Exception {
        start();
        registered("Steve");
        CraftPlayer alex = registered("Alex");
        type("op Alex", "Alex: /flashpin lastlogin Steve");
        assertSaw(alex, "Last login IP: §e127.0.0.1");
        assertTrue(alex.seen.stream().anyMatch(line -> line.matches(".*Last login date/time: §e\\d\\d/\\d\\d/\\d{4} .*")));
    }

    @Test
    void forceloginMarksAndUnmarksUntilRegistered() throws Exception {
        // Passwords are optional so forcelogin is allowed, and Steve has never joined, so he is
        // marked by name while offline.
        start("everyone-needs-password: false");
        CraftPlayer alex = server.join("Alex", "127.0.0.1");
        // Adding then removing leaves no forcelogin key, adding again writes forcelogin: true, and
        // registering later clears it.
        type("op Alex", "Alex: /flashpin forcelogin add Steve", "Alex: /flashpin forcelogin remove Steve");
        assertSaw(alex, "§7Removed the force register for §eSteve§7.");
        assertFalse(read("data.yml").contains("forcelogin"));
        type("Alex: /flashpin forcelogin add Steve");
        assertSaw(alex, "joins, they will be required to register.");
        assertTrue(read("data.yml").contains("  forcelogin: true\n"));
        CraftPlayer steve = server.join("Steve", "127.0.0.1");
        assertHeld(steve, true);
        type("Steve: /register abcd");
        assertFalse(read("data.yml").contains("forcelogin"));
    }

    @Test
    void adminCommandsAreRefusedWhereSettingsForbidThem() throws Exception {
        start();
        CraftPlayer alex = registered("Alex");
        type("op Alex", "Alex: /flashpin unregister Steve", "Alex: /flashpin forcelogin add Steve");
        assertSaw(alex, "You can't unregister a player when everyone is required to register.");
        assertSaw(alex, "Everyone is already required to register.");
        // The second start turns admin commands off, so even an op's lastlogin is refused.
        start("allow-admin-commands: false");
        CraftPlayer bob = registered("Bob");
        type("op Bob", "Bob: /flashpin lastlogin Bob");
        assertSaw(bob, "Administrative commands are disabled.");
    }

    @Test
    void reloadRereadsEditedFiles() throws Exception {
        start();
        CraftPlayer alex = registered("Alex");
        // Both files are edited on disk behind the running plugin; efghijk has seven letters, one
        // short of the new minimum of 8, so the refusal shows that the reload took effect.
        write("config.yml", read("config.yml").replace("minimum-password-length: 4", "minimum-password-length: 8"));
        write("data.yml", read("data.yml").replaceFirst("password: .*", "password: wxyz"));
        type("op Alex", "Alex: /flashpin reload", "Alex: /changepass wxyz efghijk");
        assertSaw(alex, "Reloaded configuration and user data.");
        assertSaw(alex, "Your new password is too short. It must be at least 8 characters long");
        assertFalse(read("data.yml").contains("wxyz"));
    }

    @Test
    void savedIpLogsInOnlyFromThatIp() throws Exception {
        // The saveip offer arrives as a JSON chat line whose click runs /flashpin saveip; here it
        // shows up after Steve gets flashpin.sameiplogin and logs in again.
        start("require-login-on-same-ip: false");
        CraftPlayer steve = registered("Steve");
        type("Steve: /flashpin saveip");
        assertSaw(steve, "You don't have a pending saveip request.");
        type("perm Steve flashpin.sameiplogin true", "Steve: /logout", "Steve: /login abcd");
        assertSaw(steve, "\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/flashpin saveip\"}");
        type("Steve: /flashpin saveip", "leave Steve");
        assertSaw(steve, "Success! The next time you log in on this IP");
        steve = server.join("Steve", "127.0.0.1");
        assertSaw(steve, "You have automatically been logged in.");
        assertHeld(steve, false);
        type("leave Steve");
        steve = server.join("Steve", "127.0.0.2");
        assertSaw(steve, "You have to enter your password because you are on a new IP.");
        assertHeld(steve, true);
    }

    @Test
    void manualloginWorksOnlyAtTheConsole() throws Exception {
        start();
        CraftPlayer steve = registered("Steve");
        // Steve logs out before the console lines, so the first manuallogin Steve logs him in and
        // the second finds him not logged out; the last line tries logout from the console.
        type("Steve: /manuallogin Steve", "Steve: /logout", "manuallogin", "manuallogin Nobody", "manuallogin Steve",
                "manuallogin Steve", "logout");
        assertSaw(steve, "That command only works in console.");
        assertHeld(steve, false);
        // The last five console lines answer, in order, the five console commands after Steve's
        // own attempts.
        assertEquals(Arrays.asList("INFO [FlashPIN] Syntax: /manuallogin <username>", "INFO [FlashPIN] Invalid player.",
                "INFO [FlashPIN] That player is now logged in.", "INFO [FlashPIN] That player is not logged out!",
                "INFO [FlashPIN] That command isn't supported in console."),
                server.console.subList(server.console.size() - 5, server.console.size()));
    }

    @Test
    void loggedOutPlayerCannotMoveChatCommandOrFight() throws Exception {
        start();
        CraftPlayer steve = server.join("Steve", "127.0.0.1");
        CraftPlayer alex = registered("Alex");
        // Steve has not registered, so moving, chatting, a command and hits in both directions are
        // all tried while he is held.
        type("move Steve 10 64 10", "Steve: hello", "Steve: /flashpin help", "hit Steve Alex", "hit Alex Steve");
        // X stays 0, the X of the join location, because the move is refused.
        assertEquals(0, steve.getLocation().getX());
        assertSaw(steve, "In order to chat, you must log in.");
        assertNotSaw(alex, "<Steve> hello");
        assertSaw(steve, "In order to use commands, you must log in.");
        assertNotSaw(steve, "FlashPIN Help");
        // Alex hitting Steve is refused with a message to Alex, and neither hit gets through as a
        // hurt line.
        assertSaw(alex, "That player is currently logged out.");
        assertNotSaw(alex, "hurt by");
        assertNotSaw(steve, "hurt by");
        type("leave Steve");
        // Leaving drops the player from loggedOut.
        assertFalse(players().loggedOut.contains(steve.getUniqueId()));
    }
}
