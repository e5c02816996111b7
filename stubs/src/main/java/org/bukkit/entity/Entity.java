// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {
    UUID getUniqueId();
}
