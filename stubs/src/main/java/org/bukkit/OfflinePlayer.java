// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
}
