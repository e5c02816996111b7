// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.entity.Player;

public final class Bukkit {
    /**
     * Every new Server reassigns this, while Bukkit's setServer refuses to replace a server
     * already set.
     */
    static Server server;

    public static Server getServer() { return server; }
    public static Logger getLogger() { return server.getLogger(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        if (online != null) return online;
        UUID uuid = Server.offlineUuid(name);
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return uuid; }
            @Override public String getName() { return name; }
        };
    }
}
