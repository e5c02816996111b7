/*
 * Handles /login for players: after the permission check it requires a stored password and that
 * the player is not already logged in, then checks the single argument with
 * SettingsManager.checkPassword. On success the UUID leaves loggedOut, joins loggedIn and
 * PlayerManager.logIn runs, and a clickable save-IP offer may follow. On failure the player is
 * kicked or messaged, and staff may be warned.
 */
package norvero.flashpin.commands;

import norvero.flashpin.FlashPIN;
import norvero.flashpin.PlayerManager;
import norvero.flashpin.command.CommandBase;
import norvero.flashpin.conf.SettingsManager;
import norvero.flashpin.util.ChatUtil;
import norvero.flashpin.util.PermUtil;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandBase {
	/**
	 * Copied from the pm argument on each onCommand call so showLogIpMsg can reach saveIPrequest;
	 * it stays null until the first /login.
	 */
	public PlayerManager plm;

	@Override
	public void onCommand(FlashPIN fp, SettingsManager sm, PlayerManager pm, CommandSender s, String[] args) {
		plm = pm;
		// The cast requires the sender to be a player; allowConsole reports false for this
		// command.
		Player p = (Player) s;
		if (!PermUtil.checkPermission(p, "flashpin.login")) {
			return;
		} else if (!sm.doesUserHavePassword(p.getUniqueId())) {
			ChatUtil.message(p, "§cYour account isn't password protected. Use /register to protect it.");
		} else if (pm.loggedIn.contains(p.getUniqueId()) && !pm.loggedOut.contains(p.getUniqueId())) {
			ChatUtil.message(p, "§cYou're already logged in! Log out using /logout.");
			return;
		} else {
			if (args.length != 1) {
				ChatUtil.message(p, "§cInvalid syntax: /login <password>");
			} else {
				if (sm.checkPassword(p.getUniqueId(), args[0])) {
					pm.loggedOut.remove(p.getUniqueId());
					pm.loggedIn.add(p.getUniqueId());
					ChatUtil.message(p, "§aLogged in!");
					pm.logIn(p);
					// The save-IP offer is shown only when the setting does not require logging in
					// on the same IP.
					if (!sm.requireloginonsameip) {
						showLogIpMsg(p);
					}
				} else {
					if (sm.kickonincorrectpass) {
						p.kickPlayer("§cIncorrect password.");
					} else {
						ChatUtil.rawMsg(p, "§cIncorrect password.");
					}
					if (sm.notifyonincorrectpass) {
						for (Player tempP : Bukkit.getOnlinePlayers()) {
							if (tempP.hasPermission("flashpin.notify")) {
								// Every online holder of flashpin.notify is warned except the
								// player who failed.
								if (!tempP.getUniqueId().equals(p.getUniqueId())) {
									tempP.sendMessage("§e§lFlashPIN§f§l ｜ "
											+ "§c§lWARNING: §c" + p.getName() + " just failed to enter their password correctly. Is their account compromised?");
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String getCommand() {
		return "login";
	}

	@Override
	public boolean allowConsole() {
		return false;
	}

	public void showLogIpMsg(Player p) {
		if (p.hasPermission("flashpin.sameiplogin")) {
			PlayerConnection c = ((CraftPlayer) p).getHandle().playerConnection;
			// A raw JSON chat component is sent through the server connection so the text can
			// carry a click action that runs /flashpin saveip and a hover tooltip.
			PacketPlayOutChat packet = new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a(
					"[\"\",{\"text\":\"§e§lFlashPIN ｜ §eClick here §aif you like to be automatically §alogged in §awhen on §at§ahis IP\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/flashpin saveip\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":{\"text\":\"\",\"extra\":[{\"text\":\"Click here to be automatically logged in on this IP\"}]}}}]"));
			c.sendPacket(packet);
			// Records that this player has been sent the save-IP offer.
			plm.saveIPrequest.add(p.getUniqueId());
		}
	}

}
