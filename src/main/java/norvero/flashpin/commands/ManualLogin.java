/*
 * Console-only /manuallogin <username>: forces an online, logged-out player into the logged-in
 * state through PlayerManager.logIn without a password, reporting each outcome to the plugin
 * logger.
 */
package norvero.flashpin.commands;

import norvero.flashpin.FlashPIN;
import norvero.flashpin.PlayerManager;
import norvero.flashpin.command.CommandBase;
import norvero.flashpin.conf.SettingsManager;
import norvero.flashpin.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ManualLogin implements CommandBase {

	@Override
	public void onCommand(FlashPIN fp, SettingsManager sm, PlayerManager pm, CommandSender s, String[] args) {
		if (s instanceof Player) {
			ChatUtil.message(s, "§cThat command only works in console.");
		} else {
			if (args.length == 1) {
				try {
					// Bukkit.getPlayer returns null when no online player matches, so getUniqueId
					// then throws and the catch below reports an invalid player.
					Player forcePlayer = Bukkit.getPlayer(args[0]);
					// Only players in loggedOut are changed; any other player is reported and left
					// alone.
					if (pm.loggedOut.contains(forcePlayer.getUniqueId())) {
						pm.logIn(forcePlayer);
						fp.getLogger().info("That player is now logged in.");
					} else {
						fp.getLogger().info("That player is not logged out!");
					}
				} catch (Exception e) {
					fp.getLogger().info("Invalid player.");
				}
			} else {
				fp.getLogger().info("Syntax: /manuallogin <username>");
			}
		}
	}

	@Override
	public String getCommand() {
		return "manuallogin";
	}

	@Override
	public boolean allowConsole() {
		return true;
	}

}
