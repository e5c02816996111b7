/*
 * Handles /register <password> for players with no stored password: it rejects passwords shorter
 * than sm.minimumlength, stores a salted hash through SettingsManager.updatePassword, clears the
 * forced-register flag and logs the player straight in.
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

public class RegisterCommand implements CommandBase {

	@Override
	public void onCommand(FlashPIN fp, SettingsManager sm, PlayerManager pm, CommandSender s, String[] args) {
		Player p = (Player) s;
		if (!PermUtil.checkPermission(p, "flashpin.login")) {
			return;
		} else if (sm.doesUserHavePassword(p.getUniqueId())) {
			ChatUtil.message(p,
					"§cYour account is already password protected. Use /changepass to change the password of your account.");
		} else {
			if (args.length != 1) {
				ChatUtil.message(p, "§cInvalid syntax: /register <password>");
			} else {
				// Length counts Java chars; with the default minimum of 4, "abc" is rejected and
				// "abcd" accepted.
				if (args[0].length() < sm.minimumlength) {
					ChatUtil.message(p, "§cYour password is too short. It must be at least " + sm.minimumlength + " characters long");
					return;
				}
				// The password is saved before the flag is removed and the player logged in, so
				// the login happens only after storage.
				sm.updatePassword(p.getUniqueId(), args[0]);
				ChatUtil.message(p, "§aSuccess! Your account now is password protected.");
				sm.removeForceRegister(p.getUniqueId());
				pm.logIn(p);
			}
		}
	}

	@Override
	public String getCommand() {
		return "register";
	}

	@Override
	public boolean allowConsole() {
		return false;
	}

}
