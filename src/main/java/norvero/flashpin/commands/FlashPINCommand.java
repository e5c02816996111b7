/*
 * Implements /flashpin as subcommands chosen by the first argument, case-insensitively: help,
 * unregister, lastlogin, forcelogin add/remove, reload and saveip. Unregister, lastlogin and
 * forcelogin also require allowadmincommands. They resolve the named player by name with
 * Bukkit.getOfflinePlayer, then read or change the plugin's data file or the SettingsManager.
 * Saveip depends on the saveIPrequest list shared with PlayerManager. Any unrecognised first
 * argument gets the same invalid-subcommand reply.
 */
package norvero.flashpin.commands;

import norvero.flashpin.FlashPIN;
import norvero.flashpin.PlayerManager;
import norvero.flashpin.command.CommandBase;
import norvero.flashpin.conf.SettingsManager;
import norvero.flashpin.util.ChatUtil;
import norvero.flashpin.util.PermUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FlashPINCommand implements CommandBase {

    @Override
    public void onCommand(FlashPIN fp, SettingsManager sm, PlayerManager pm, CommandSender s, String[] args) {
        // The cast holds because allowConsole returns false, so console senders never reach this
        // method.
        Player p = (Player) s;

        // Handling the empty case first keeps every later branch from reading args[0] of an empty
        // array.
        if (args.length == 0) {
            ChatUtil.message(p, "§aThis server is running FlashPIN by SampleDev. Do /flashpin help for help.");
        } else if (args[0].equalsIgnoreCase("help")) {
            helpCommand(p);
        } else if (args[0].equalsIgnoreCase("unregister")) {
            // If the permission check fails, the branch ends and nothing further is sent from
            // here.
            if (PermUtil.checkPermission(p, "flashpin.admin.unregister")) {
                if (!sm.allowadmincommands) {
                    ChatUtil.message(p,
                            "§cAdministrative commands are disabled. Ask the server administrators to enable them.");
                    return;
                }
                // Removing a password is refused while everyoneneedspassword is set.
                if (sm.everyoneneedspassword) {
                    ChatUtil.message(p, "§cYou can't unregister a player when everyone is required to register.");
                    return;
                }
                try {
                    if (args.length != 2) {
                        ChatUtil.message(p, "§cSyntax: /flashpin unregister <user>");
                        return;
                    } else {
                        // Looking up by name means the target does not need to be online; the
                        // presence of the "<uuid>.password" key decides whether the target counts
                        // as registered.
                        OfflinePlayer removeP = Bukkit.getOfflinePlayer(args[1]);
                        if (fp.data.getString(removeP.getUniqueId() + ".password") != null) {
                            // Removes the parent "<uuid>" key, under which the password,
                            // last-login IP and last-login time are stored, rather than the
                            // password key alone, and then writes the file.
                            fp.data.removeKey(removeP.getUniqueId().toString());
                            fp.data.saveConfig();
                            ChatUtil.message(p, "§aSuccessfully removed " + removeP.getName() + "'s password");
                            return;
                        } else {
                            ChatUtil.message(p, "§c" + args[1] + " currently does not have a password to reset.");
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any exception during lookup or removal is reported as the player having no
                    // password.
                    ChatUtil.message(p, "§c" + args[1] + " currently does not have a password to remove.");
                    return;
                }
            }
        } else if (args[0].equalsIgnoreCase("lastlogin")) {
            if (PermUtil.checkPermission(p, "flashpin.admin.lastlogin")) {
                if (!sm.allowadmincommands) {
                    ChatUtil.message(p,
                            "§cAdministrative commands are disabled. Ask the server administrators to enable them.");
                    return;
                }
                try {
                    if (args.length != 2) {
                        ChatUtil.message(p, "§cInvalid syntax: /flashpin lastlogin <user>");
                        return;
                    } else {
                        OfflinePlayer lookupP = Bukkit.getOfflinePlayer(args[1]);
                        // Data is shown only for registered players. String concatenation prints
                        // "null" for a missing IP or time entry.
                        if (fp.data.getString(lookupP.getUniqueId() + ".password") != null) {
                            String lastIP = fp.data.getString(lookupP.getUniqueId() + ".lastloggedinip");
                            String loginDate = fp.data.getString(lookupP.getUniqueId() + ".lastlogin");
                            ChatUtil.rawMsg(p, "§e§m---" + " " + "§e§lData for " + lookupP.getName() + " §e§m---");
                            ChatUtil.rawMsg(p, "§e" + " " + "-" + " " + "§7Last login IP: §e" + lastIP);
                            ChatUtil.rawMsg(p, "§e" + " " + "-" + " " + "§7Last login date/time: §e" + loginDate);
                            return;
                        } else {
                            ChatUtil.message(p, "§c" + args[1] + " currently does not have a password to reset.");
                            return;
                        }
                    }
                } catch (Exception e) {
                    ChatUtil.message(p, "§cThere was an error retrieving data for user " + args[1] + ".");
                    return;
                }
            }
        } else if (args[0].equalsIgnoreCase("forcelogin")) {
            // Here allowadmincommands is checked before any permission. The permission itself is
            // checked separately inside add and inside remove.
            if (!sm.allowadmincommands) {
                ChatUtil.message(p,
                        "§cAdministrative commands are disabled. Ask the server administrators to enable them.");
                return;
            }
            // Guards the read of args[1]; "/flashpin forcelogin" alone has length 1 and stops
            // here.
            if (args.length < 2) {
                ChatUtil.message(p, "§cInvalid subcommand. Try /flashpin help.");
                return;
            }
            if (args[1].equalsIgnoreCase("add")) {
                if (PermUtil.checkPermission(p, "flashpin.admin.forcelogin")) {
                    // Three arguments are needed: "forcelogin", the action, and the player name.
                    if (args.length != 3) {
                        ChatUtil.message(p, "§cInvalid syntax: /flashpin forcelogin add <user>");
                        return;
                    }
                    try {
                        OfflinePlayer forcePlayer = Bukkit.getOfflinePlayer(args[2]);
                        // The checks run in order: already forced, everyone already required,
                        // already has a password. Only when all three pass is the player flagged,
                        // and the flag takes effect through playerLoginHandler on their next join.
                        if (sm.isRegisterForced(forcePlayer.getUniqueId())) {
                            ChatUtil.message(p, "§c" + forcePlayer.getName() + " is already forced to register.");
                            return;
                        }
                        if (sm.everyoneneedspassword) {
                            ChatUtil.message(p, "§cEveryone is already required to register.");
                            return;
                        } else {
                            if (sm.doesUserHavePassword(forcePlayer.getUniqueId())) {
                                ChatUtil.message(p, "§c" + forcePlayer.getName() + " already has a password.");
                                return;
                            } else {
                                ChatUtil.message(p, "§aThe next time §e" + forcePlayer.getName() + "§7 ("
                                        + forcePlayer.getUniqueId() + ") §ajoins, they will be required to register.");
                                sm.forceRegister(forcePlayer.getUniqueId());
                                return;
                            }
                        }
                    } catch (Exception e) {
                        ChatUtil.message(p, "§cThe player " + args[2] + " is invalid.");
                        return;
                    }
                }
            } else if (args[1].equalsIgnoreCase("remove")) {
                if (PermUtil.checkPermission(p, "flashpin.admin.forcelogin")) {
                    if (args.length != 3) {
                        ChatUtil.message(p, "§cInvalid syntax: /flashpin forcelogin remove <user>");
                        return;
                    }
                    try {
                        OfflinePlayer forcePlayer = Bukkit.getOfflinePlayer(args[2]);
                        // Removal needs an existing flag. Even when the flag is present, removal
                        // is refused while everyoneneedspassword is set.
                        if (!sm.isRegisterForced(forcePlayer.getUniqueId())) {
                            ChatUtil.message(p, "§c" + forcePlayer.getName() + " is not forced to register yet.");
                            return;
                        }
                        if (sm.everyoneneedspassword) {
                            ChatUtil.message(p, "§cEveryone is already required to register.");
                            return;
                        } else {
                            ChatUtil.message(p,
                                    "§7Removed the force register for §e" + forcePlayer.getName() + "§7.");
                            sm.removeForceRegister(forcePlayer.getUniqueId());
                            return;
                        }
                    } catch (Exception e) {
                        ChatUtil.message(p, "§cThe player " + args[2] + " is invalid.");
                        return;
                    }
                }
            } else {
                ChatUtil.message(p, "§cInvalid subcommand. Try /flashpin help.");
            }
        } else if (args[0].equalsIgnoreCase("reload")) {
            if (PermUtil.checkPermission(p, "flashpin.admin.reload")) {
                // Reload needs only its own permission and is not gated by allowadmincommands.
                sm.reloadConfig();
                ChatUtil.message(p, "§aReloaded configuration and user data.");
            }
        } else if (args[0].equalsIgnoreCase("saveip")) {
            // Works only when the player's UUID is already in PlayerManager.saveIPrequest. It
            // passes the current host string to logUserIp and does not remove the request entry.
            if (pm.saveIPrequest.contains(p.getUniqueId())) {
                sm.logUserIp(p.getUniqueId(), p.getAddress().getHostString());
                ChatUtil.message(p,
                        "§aSuccess! The next time you log in on this IP, you will automatically be logged in.");
            } else {
                ChatUtil.message(p, "You don't have a pending saveip request.");
            }
        } else {
            ChatUtil.message(p, "§cInvalid subcommand. Try /flashpin help.");
        }
    }

    @Override
    public String getCommand() {
        return "flashpin";
    }

    /**
     * The user block depends on PermUtil.checkPermission for flashpin.help. The admin block uses a
     * direct hasPermission check on flashpin.help.admin, so a player may see either block, both or
     * neither.
     */
    public void helpCommand(Player p) {
        if (PermUtil.checkPermission(p, "flashpin.help")) {
            ChatUtil.rawMsg(p, "§7§m---" + "§e§lFlashPIN Help" + "§7§m---");
            listCommand(p, "login <password>", "logs into your account");
            listCommand(p, "register <password>", "register your account to use a password");
            listCommand(p, "logout", "log out of your account");
            listCommand(p, "changepass <old password> <password>", "change the password");
        }
        if (p.hasPermission("flashpin.help.admin")) {
            ChatUtil.rawMsg(p, "§7§m---" + "§c§lFlashPIN Admin Help" + "§7§m---");
            listCommandAdmin(p, "flashpin unregister <player>", "remove a user's password");
            listCommandAdmin(p, "flashpin lastlogin <player>", "finds last login IP and time of a user");
            listCommandAdmin(p, "flashpin forcelogin add <player>", "forces a user to use a password");
            listCommandAdmin(p, "flashpin forcelogin remove <player>",
                    "removes the requirement of a player to have a password");
            listCommandAdmin(p, "flashpin reload", "reloads configuration and player data");
            listCommandAdmin(p, "manuallogin <player>", "manually logs a player in, only useable in console");
        }
    }

    /**
     * The user and admin line helpers differ only in the leading formatting code. Both put the
     * command text before the description, separated by a space.
     */
    private void listCommand(Player p, String command, String desc) {
        ChatUtil.rawMsg(p, "§e" + " " + "-" + " " + command + " " + "§7" + desc);
    }

    private void listCommandAdmin(Player p, String command, String desc) {
        ChatUtil.rawMsg(p, "§c" + " " + "-" + " " + command + " " + "§7" + desc);
    }

    @Override
    public boolean allowConsole() {
        return false;
    }
}
