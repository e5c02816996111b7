/*
 * Handles /logout: after the permission check and a check that the player has a stored password,
 * it logs out a player found in PlayerManager.loggedIn through pm.logOut, or tells them they
 * aren't logged in.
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

public class LogoutCommand implements CommandBase {

	@Override
	public void onCommand(FlashPIN fp, SettingsManager sm, PlayerManager pm, CommandSender s, String[] args) {
		Player p = (Player) s;
		if (!PermUtil.checkPermission(p, "flashpin.logout")) {
			return;
		} else if (!sm.doesUserHavePassword(p.getUniqueId())) {
			ChatUtil.message(p, "§cYour account isn't password protected. Use /register to protect it.");
		} else {
			// Membership in loggedIn alone decides this; loggedOut is not consulted here.
			if (pm.loggedIn.contains(p.getUniqueId())) {
				pm.logOut(p);
				ChatUtil.message(p, "You have been logged out. Log back in using /login <password>");
			} else {
				ChatUtil.message(p, "§cYou aren't logged in.");
			}
		}
	}

	@Override
	public String getCommand() {
		return "logout";
	}

	@Override
	public boolean allowConsole() {
		return false;
	}

}
