// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
    public AsyncPlayerChatEvent(Player player) { super(player); }
}
