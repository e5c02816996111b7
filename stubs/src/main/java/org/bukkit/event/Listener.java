// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit.event;

public interface Listener {
}
