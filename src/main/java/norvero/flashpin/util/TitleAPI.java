/*
 * Shows text in a player's action bar or title area by building v1_8_R3 server packets directly
 * and sending them on the player's connection. Each string is wrapped into a JSON text component
 * of the form {"text":"..."} before its packet is built.
 */
package norvero.flashpin.util;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.IChatBaseComponent.ChatSerializer;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import net.minecraft.server.v1_8_R3.PacketPlayOutTitle;
import net.minecraft.server.v1_8_R3.PacketPlayOutTitle.EnumTitleAction;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class TitleAPI {
	
	public static void sendActionBar(Player p, String msg) {
		// Gets the server-side connection by casting to CraftPlayer, so p must be a CraftBukkit
		// player.
		PlayerConnection connection = ((CraftPlayer) p).getHandle().playerConnection;
		IChatBaseComponent chat = ChatSerializer.a("{\"text\":\"" + msg + "\"}");
		// Position 2 shows the message in the action bar
		PacketPlayOutChat packetPlayOutChat = new PacketPlayOutChat(chat, (byte) 2);
		connection.sendPacket(packetPlayOutChat);
	}
	
	/**
	 * The three timing values go only into the first TIMES packet, and the client reads them in
	 * ticks.
	 */
	public static void sendTitle(Player p, String titlemsg, String subtitlemsg, int fadein, int stay, int fadeout) {
		PlayerConnection connection = ((CraftPlayer) p).getHandle().playerConnection;
		IChatBaseComponent title = ChatSerializer.a("{\"text\":\"" + titlemsg + "\"}");
		IChatBaseComponent subtitle = ChatSerializer.a("{\"text\":\"" + subtitlemsg + "\"}");
		PacketPlayOutTitle titletime = new PacketPlayOutTitle(EnumTitleAction.TIMES, title, fadein, stay, fadeout);
		PacketPlayOutTitle subtitletime = new PacketPlayOutTitle(EnumTitleAction.TIMES, subtitle);
		PacketPlayOutTitle titlePacket = new PacketPlayOutTitle(EnumTitleAction.TITLE, title);
		PacketPlayOutTitle subtitlePacket = new PacketPlayOutTitle(EnumTitleAction.SUBTITLE, subtitle);
		// Timings are sent first so that the title and subtitle that follow use them.
		connection.sendPacket(titletime);
		connection.sendPacket(subtitletime);
		connection.sendPacket(titlePacket);
		connection.sendPacket(subtitlePacket);
	}

}
