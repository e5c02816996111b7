/*
 * Sends chat text to players, either raw or behind a fixed FlashPIN prefix.
 */
package norvero.flashpin.util;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatUtil {
	
	public static void message(Player p, String msg) {
		p.sendMessage("§e§lFlashPIN§f§l ｜ §7" + msg);
	}
	/**
	 * Casts to Player, so a console or other non-player sender throws ClassCastException.
	 */
	public static void message(CommandSender p, String msg) {
		message((Player) p, msg);
	}
	
	public static void rawMsg(CommandSender p, String msg) {
		p.sendMessage(msg);
	}
	
	public static void rawMsg(Player p, String msg) {
		p.sendMessage(msg);
	}

}
