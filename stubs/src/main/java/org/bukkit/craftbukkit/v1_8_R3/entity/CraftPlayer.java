// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CraftPlayer implements Player {
    /** Everything this player was shown: messages, packets, effects, kicks and hurts, in order. */
    public final List<String> seen = new ArrayList<>();
    public final Set<PotionEffectType> effects = new HashSet<>();
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final EntityPlayer handle = new EntityPlayer(this);
    private Location location;
    private boolean teleported;

    public CraftPlayer(String name, InetSocketAddress address, Location location) {
        this.name = name;
        this.uuid = Server.offlineUuid(name);
        this.address = address;
        this.location = location;
    }

    public EntityPlayer getHandle() { return handle; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    @Override public InetSocketAddress getAddress() { return address; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location; }

    @Override
    public boolean hasPermission(String node) { return Bukkit.getServer().hasPermission(name, node); }

    @Override
    public void sendMessage(String message) { see(message); }

    @Override
    public void kickPlayer(String reason) {
        // No PlayerKickEvent is fired here, unlike Bukkit, where a kick goes through that event
        // first.
        see("kicked: " + reason);
        Bukkit.getServer().quit(this);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        see("effect added: " + effect);
        return effects.add(effect.getType());
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type)) see("effect removed: " + type);
    }

    @Override
    public boolean teleport(Location to) {
        // Unlike Bukkit, which fires a PlayerTeleportEvent and can return false when it is
        // cancelled, this stub fires no event, always returns true and just replaces the location.
        location = to;
        teleported = true;
        return true;
    }

    /** A move by the player: it stands unless a listener teleported the player during the event. */
    public void move(Location to) {
        teleported = false;
        Bukkit.getServer().getPluginManager().callEvent(new PlayerMoveEvent(this));
        if (!teleported) location = to;
        Server.print(name + " is at " + location);
    }

    public void see(String line) {
        seen.add(line);
        Server.print("[" + name + "] " + line);
    }
}
