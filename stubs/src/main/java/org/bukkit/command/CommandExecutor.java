// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
