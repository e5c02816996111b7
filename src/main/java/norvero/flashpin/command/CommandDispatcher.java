/*
 * Routes each plugin command to the handler whose getCommand string equals the command's
 * registered name, passing along the shared plugin, settings and player tracker. A sender who is
 * not a player is turned away unless that handler allows console use.
 */
package norvero.flashpin.command;

import norvero.flashpin.FlashPIN;
import norvero.flashpin.PlayerManager;
import norvero.flashpin.commands.ChangePassCommand;
import norvero.flashpin.commands.FlashPINCommand;
import norvero.flashpin.commands.LoginCommand;
import norvero.flashpin.commands.LogoutCommand;
import norvero.flashpin.commands.ManualLogin;
import norvero.flashpin.commands.RegisterCommand;
import norvero.flashpin.conf.SettingsManager;

import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandDispatcher implements CommandExecutor {

    /**
     * Searched in insertion order and the first match wins, so a second handler with the same name
     * would never be reached.
     */
    public ArrayList<CommandBase> commands = new ArrayList<CommandBase>();

    FlashPIN main;

    SettingsManager sm;
    PlayerManager pm;

    public CommandDispatcher(FlashPIN inst, SettingsManager sm, PlayerManager pm) {
        this.main = inst;
        this.sm = sm;
        this.pm = pm;
        addCommand(new LoginCommand());
        addCommand(new RegisterCommand());
        addCommand(new LogoutCommand());
        addCommand(new ChangePassCommand());
        addCommand(new FlashPINCommand());
        addCommand(new ManualLogin());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        for (CommandBase c : commands) {
            // Compares against cmd.getName() rather than the typed label, so an alias still
            // reaches its handler.
            if (c.getCommand().equals(cmd.getName())) {
                if (sender instanceof Player) {
                    c.onCommand(main, sm, pm, sender, args);
                } else {
                    if (c.allowConsole()) {
                        c.onCommand(main, sm, pm, sender, args);
                    } else {
                        // The refusal goes to the server log, not to the sender.
                        main.getLogger().info("That command isn't supported in console.");
                    }
                }
                // Returns true whenever a handler matched, console refusals included, so Bukkit
                // does not print the usage text. It returns false only when no handler has that
                // name.
                return true;
            }
        }
        return false;
    }

    public void addCommand(CommandBase c) {
        commands.add(c);
    }
}
