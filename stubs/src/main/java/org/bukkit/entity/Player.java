// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Unlike Bukkit's Player, this extends Entity directly rather than HumanEntity and declares far
 * fewer methods.
 */
public interface Player extends Entity, CommandSender, OfflinePlayer {
    InetSocketAddress getAddress();
    boolean hasPermission(String node);
    void kickPlayer(String reason);
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
    World getWorld();
    Location getLocation();
    boolean teleport(Location location);
}
