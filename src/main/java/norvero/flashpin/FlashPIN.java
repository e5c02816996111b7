/*
 * Plugin entry point: on enable it loads the config and user-data YAML files, builds one
 * SettingsManager and one PlayerManager, and hands both to a single command executor shared by all
 * six commands. The PlayerManager is also registered as an event listener, so commands and events
 * read and change the same login state.
 */
package norvero.flashpin;

import norvero.flashpin.command.CommandDispatcher;
import norvero.flashpin.conf.MyConfig;
import norvero.flashpin.conf.MyConfigManager;
import norvero.flashpin.conf.SettingsManager;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class FlashPIN extends JavaPlugin {

    /**
     * Set from the server-wide logger in the constructor; PlayerManager writes its automatic-login
     * warnings through it.
     */
    Logger log;

    MyConfigManager manager;
    public MyConfig config;
    public MyConfig data;

    public FlashPIN() {
        this.log = Bukkit.getLogger();

    }

    @Override
    public void onEnable(){
        this.manager = new MyConfigManager(this);
        this.config = manager.getNewConfig("config.yml", new String[] { "FlashPIN by SampleDev", "Configuration File" });
        // The data file must be loaded before PlayerManager is built, because its constructor runs
        // the login check for players already online and logIn writes to data.
        this.data = manager.getNewConfig("data.yml", new String[] { "FlashPIN User Data" });

        SettingsManager settingsManager = new SettingsManager(this);

        PlayerManager playerManager = new PlayerManager(this, settingsManager);

        CommandDispatcher commandDispatcher = new CommandDispatcher(this, settingsManager, playerManager);
        // Bukkit's getCommand returns null for a name not declared in plugin.yml, so each of these
        // six names must be declared there.
        getCommand("login").setExecutor(commandDispatcher);
        getCommand("register").setExecutor(commandDispatcher);
        getCommand("flashpin").setExecutor(commandDispatcher);
        getCommand("changepass").setExecutor(commandDispatcher);
        getCommand("logout").setExecutor(commandDispatcher);
        getCommand("manuallogin").setExecutor(commandDispatcher);

        PluginManager pm = Bukkit.getServer().getPluginManager();
        pm.registerEvents(playerManager, this);
    }
}
