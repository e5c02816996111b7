// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

public class PlayerConnection {
    private final CraftPlayer player;

    public PlayerConnection(CraftPlayer player) { this.player = player; }

    public void sendPacket(Object packet) { player.see(packet.toString()); }
}
