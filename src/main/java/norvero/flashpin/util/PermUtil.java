/*
 * Checks a player's permission, and grants five basic commands through flashpin.default as a
 * fallback; the CommandSender overload casts to Player first.
 */
package norvero.flashpin.util;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PermUtil {
	
	public static boolean checkPermission(Player p, String permission) {
		if(p.hasPermission(permission)) return true;
		// Basic commands are also allowed through the default permission, silently denied otherwise
		if(permission.equalsIgnoreCase("flashpin.login") || permission.equalsIgnoreCase("flashpin.register") || permission.equalsIgnoreCase("flashpin.changepass") || permission.equalsIgnoreCase("flashpin.logout") || permission.equalsIgnoreCase("flashpin.help")) {
			// The name match is case-insensitive, so FlashPIN.Login also gets this fallback.
			if(p.hasPermission("flashpin.default")) {
				return true;
			}else {
				return false;
			}
		}else {
			// Only permissions outside the five basic ones print a denial message.
			ChatUtil.message(p, "§cYou don't have permission to use that command.");
			return false;
		}
		
		
	}
	
	public static boolean checkPermission(CommandSender p, String permission) {
		return checkPermission((Player) p, permission);
	}

}
