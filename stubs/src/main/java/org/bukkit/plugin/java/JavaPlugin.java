// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private Logger logger;

    /** Called by the server, from plugin.yml, before onEnable. */
    public final void init(File dataFolder, Map<String, PluginCommand> commands, Logger logger) {
        this.dataFolder = dataFolder;
        this.commands = commands;
        this.logger = logger;
    }

    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public void onEnable() {
    }
}
