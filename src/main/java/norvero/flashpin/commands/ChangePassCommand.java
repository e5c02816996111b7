/*
 * Handles /changepass for players. It checks permission, registration and logged-in state, then
 * verifies the old password and stores the new one if it meets the configured minimum length.
 * Every check runs before updatePassword, so any failed check leaves the stored password
 * unchanged.
 */
package norvero.flashpin.commands;

import norvero.flashpin.FlashPIN;
import norvero.flashpin.PlayerManager;
import norvero.flashpin.command.CommandBase;
import norvero.flashpin.conf.SettingsManager;
import norvero.flashpin.util.ChatUtil;
import norvero.flashpin.util.PermUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChangePassCommand implements CommandBase {

    @Override
    public void onCommand(FlashPIN fp, SettingsManager sm, PlayerManager pm, CommandSender s, String[] args) {
        // The cast holds because allowConsole returns false, so the dispatcher passes only Player
        // senders here.
        Player p = (Player) s;

        if (!PermUtil.checkPermission(p, "flashpin.changepass"))
            return;

        if (!sm.doesUserHavePassword(p.getUniqueId())) {
            ChatUtil.message(p, "§cYour account isn't password protected. Use /register to protect it.");
            return;
        }

        if (pm.loggedOut.contains(p.getUniqueId())) {
            ChatUtil.message(p, "§cYou need to be logged in to do this.");
            return;
        }
        // Exactly two arguments are required; "/changepass old new" gives ["old", "new"]. Bukkit
        // splits arguments on spaces, so a password containing a space yields extra arguments and
        // is refused.
        if (args.length != 2) {
            ChatUtil.message(p, "§cInvalid syntax: /changepass <old password> <new password>");
            return;
        } else {
            if (sm.checkPassword(p.getUniqueId(), args[0])) {
                // The length rule is checked only after the old password matches. With
                // minimumlength 6, a five-character new password is refused and the old one stays.
                if (args[1].length() < sm.minimumlength) {
                    ChatUtil.message(p, "§cYour new password is too short. It must be at least " + sm.minimumlength + " characters long");
                    return;
                }
                sm.updatePassword(p.getUniqueId(), args[1]);
                ChatUtil.message(p, "§aYou have changed your password.");
            } else {
                ChatUtil.message(p, "§cIncorrect old password.");
                return;
            }
            return;
        }
    }

    @Override
    public String getCommand() {
        return "changepass";
    }

    @Override
    public boolean allowConsole() {
        return false;
    }

}
