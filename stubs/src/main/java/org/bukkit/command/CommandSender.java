// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
