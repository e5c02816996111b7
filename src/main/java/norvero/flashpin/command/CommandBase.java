/*
 * Contract for each command handler: the dispatcher matches getCommand against the command name
 * and checks allowConsole before calling onCommand with the shared plugin objects.
 */
package norvero.flashpin.command;

import norvero.flashpin.FlashPIN;
import norvero.flashpin.PlayerManager;
import norvero.flashpin.conf.SettingsManager;

import org.bukkit.command.CommandSender;

public interface CommandBase {

    void onCommand(FlashPIN fp, SettingsManager sm, PlayerManager pm, CommandSender s, String[] args);

    String getCommand();

    boolean allowConsole();

}
