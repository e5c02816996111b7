/*
 * Tracks each player's authentication state in memory and enforces it through Bukkit events.
 * Players enter through playerLoginHandler, either on join or, when the object is built, for
 * everyone already online. That method routes them to forceLogin, logIn or logOut, which move the
 * UUID between loggedIn and loggedOut and add or remove blindness, slowness and a title. The event
 * handlers read loggedOut to cancel chat, commands and combat, and drop both list entries on quit.
 * The command classes read and change these same lists through this instance.
 */
package norvero.flashpin;

import norvero.flashpin.conf.SettingsManager;
import norvero.flashpin.util.ChatUtil;
import norvero.flashpin.util.TitleAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerManager implements Listener {

    FlashPIN main;

    SettingsManager sm;

    /**
     * Holds players who may play freely; logIn checks contains before adding, so it does not add a
     * duplicate.
     */
    public ArrayList<UUID> loggedIn = new ArrayList<UUID>();
    public List<UUID> loggedOut = Collections.synchronizedList(new ArrayList<UUID>()); // read by onChat off the main thread
    /**
     * Holds pending IP-save requests checked by /flashpin saveip; logOut drops the player's entry.
     */
    public ArrayList<UUID> saveIPrequest = new ArrayList<UUID>();

    public PlayerManager(FlashPIN inst, SettingsManager sm) {
        main = inst;
        this.sm = sm;

        init();
    }

    public void init() {
        registerUsers();
        Bukkit.getLogger().info("[FlashPIN] PlayerManager initialized.");
    }

    /**
     * Both lists are cleared first, so each online player is re-evaluated from an empty state and
     * a repeat call does not stack old entries.
     */
    public void registerUsers() {
        loggedOut.clear();
        loggedIn.clear();
        for (Player p : Bukkit.getOnlinePlayers()) {
            playerLoginHandler(p);
        }
    }

    /**
     * Branch order: with no stored password, the player is forced to register if flagged or if
     * everyone must, and otherwise goes straight into loggedIn with no title or effects. With a
     * password and either login permission, the IP rule decides. With a password but neither
     * permission, the player is logged in automatically and a warning is logged.
     */
    public void playerLoginHandler(Player p) {
        if (!sm.doesUserHavePassword(p.getUniqueId())) {
            // No password
            // Check if forceregistered
            if (sm.isRegisterForced(p.getUniqueId()) || sm.everyoneneedspassword) {
                forceLogin(p);
                return;
            } else {
                loggedIn.add(p.getUniqueId());
                return;
            }
        } else if (p.hasPermission("flashpin.login") || p.hasPermission("flashpin.default")) {
            // Has password
            if (!sm.requireloginonsameip) {
                if (sm.findUserIp(p.getUniqueId()).equals(p.getAddress().getHostString())) {
                    ChatUtil.message(p, "§7You have automatically been logged in.");
                    logIn(p);
                } else {
                    ChatUtil.message(p, "§7You have to enter your password because you are on a new IP.");
                    logOut(p);
                }
            } else {
                logOut(p);
            }
        } else {
            // No permission to use /login, so log in automatically
            main.log.warning(
                    "User " + p.getName() + " has automatically been logged in because they do not have permission to use /login.");
            logIn(p);
            ChatUtil.message(p,
                    "§cYou have automatically been logged in as you do not have permission to use login commands.");
            return;
        }
    }

    /**
     * Used for players with no password who must register. Both effects last 72000 ticks, one hour
     * at 20 ticks per second, at amplifier 255. The title prompts /register instead of /login.
     */
    public void forceLogin(Player p) {
        loggedOut.add(p.getUniqueId());
        try {
            loggedIn.remove(p.getUniqueId());
        } catch (Exception e) {
        }
        p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 72000, 255));
        p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 72000, 255));
        TitleAPI.sendTitle(p, "§b§lRegister", "§7/register <password>", 0, 72000, 0);
        ChatUtil.message(p,
                "§b§lWelcome! In order to play on this server, please register by using /register <password>");
        return;
    }

    /**
     * Moves the player from loggedOut into loggedIn, records the login time, and stores the
     * current host string under "<uuid>.lastloggedinip". It saves the data file immediately;
     * /flashpin lastlogin reads that key later.
     */
    public void logIn(Player p) {
        try {
            loggedOut.remove(p.getUniqueId());
        } catch (Exception e) {
        }
        if (!loggedIn.contains(p.getUniqueId()))
            loggedIn.add(p.getUniqueId());

        sm.setLastLogin(p.getUniqueId());
        main.data.set(p.getUniqueId() + ".lastloggedinip", p.getAddress().getHostString());
        main.data.saveConfig();

        TitleAPI.sendTitle(p, "§a§lAuthenticated", "", 15, 0, 10);
        // Removing both effects undoes the ones added by logOut and forceLogin.
        p.removePotionEffect(PotionEffectType.BLINDNESS);
        p.removePotionEffect(PotionEffectType.SLOW);
    }

    /**
     * The player is cleared from all three lists before being added to loggedOut. A logged-out
     * player therefore no longer counts as logged in and loses any pending IP save.
     */
    public void logOut(Player p) {
        if (loggedIn.contains(p.getUniqueId())) {
            loggedIn.remove(p.getUniqueId());
        }
        if (loggedOut.contains(p.getUniqueId())) {
            loggedOut.remove(p.getUniqueId());
        }
        if (saveIPrequest.contains(p.getUniqueId())) {
            saveIPrequest.remove(p.getUniqueId());
        }
        loggedOut.add(p.getUniqueId());
        p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 72000, 255));
        p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 72000, 255));
        TitleAPI.sendTitle(p, "§c§lUnauthenticated", "§7/login <password>", 0, 72000, 0);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        playerLoginHandler(p);
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {
        // Both entries are dropped so nothing lingers after a quit; the next join runs
        // playerLoginHandler again from scratch.
        Player p = e.getPlayer();
        try {
            loggedOut.remove(p.getUniqueId());
        } catch (Exception d) {
        }
        try {
            loggedIn.remove(p.getUniqueId());
        } catch (Exception d) {

        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        if (loggedOut.contains(p.getUniqueId())) {
            // The Location is built without yaw or pitch, so those are zero in the teleport
            // target.
            Location loc = new Location(p.getWorld(), p.getLocation().getX(), p.getLocation().getY(),
                    p.getLocation().getZ());
            p.teleport(loc);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        if (loggedOut.contains(p.getUniqueId())) {
            e.setCancelled(true);
            ChatUtil.message(p, "§7In order to chat, you must log in.");
            return;
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();

        // Keeps only the text before the first space; for example "/login secret" gives "/login".
        String label = e.getMessage().split(" ", 2)[0];

        // Only /login and /register, in any case, pass before the state check. A logged-out player
        // can reach no other command this way, including /flashpin and /changepass.
        if (label.equalsIgnoreCase("/login"))
            return;
        if (label.equalsIgnoreCase("/register"))
            return;

        if (!loggedOut.contains(p.getUniqueId()))
            return;

        e.setCancelled(true);
        ChatUtil.message(p, "§7In order to use commands, you must log in.");
        return;
    }

    @EventHandler
    public void onHit(EntityDamageByEntityEvent e) {

        // The two checks are independent. A logged-out player cannot deal damage, and a logged-out
        // player cannot take damage from any entity; the notice goes only to an attacker who is a
        // player.
        if (e.getDamager() instanceof Player) {
            if (loggedOut.contains(e.getDamager().getUniqueId())) {
                e.setCancelled(true);
            }
        }

        if (e.getEntity() instanceof Player) {
            if (loggedOut.contains(e.getEntity().getUniqueId())) {
                if (e.getDamager() instanceof Player) {
                    ChatUtil.rawMsg((Player) e.getDamager(), "§cThat player is currently logged out.");
                }
                e.setCancelled(true);
            }
        }
    }
}
