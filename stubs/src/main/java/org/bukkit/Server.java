// Stand-in for the Minecraft server (stubs/): loads the plugin that plugin.yml names, then plays players and
// the console from typed lines. Only what FlashPIN calls; no world, network or real permissions plugin.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A class that also runs players and the console from typed lines, whereas in Bukkit, Server is an
 * interface that the running server implements.
 */
public class Server {
    static final String LINES = "Lines: join <name> [ip] | <name>: <chat or /command> | move <name> <x> <y> <z>"
            + " | hit <name> <target> | leave <name> | op <name> | perm <name> <node> true|false | stop"
            + " | any other line is a console command";
    private static final PrintWriter out = new PrintWriter(
            new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);

    /** What the console was shown: log lines and messages to the console, in order. */
    public final List<String> console = new ArrayList<>();
    public JavaPlugin plugin;
    private final File folder;
    private final World world = new World("world");
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Map<?, ?> declaredPermissions;
    private final PluginManager pluginManager = new PluginManager();
    private final Logger logger = logger("");
    private final CommandSender consoleSender = this::log;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    /** Loads the plugin from the plugin.yml on the classpath and enables it. */
    public void enable() throws ReflectiveOperationException {
        Map<?, ?> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        declaredPermissions = (Map<?, ?>) description.get("permissions");
        Map<String, PluginCommand> commands = new HashMap<>();
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, new PluginCommand((String) command));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + name), commands, logger("[" + name + "] "));
        plugin.onEnable();
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public CraftPlayer join(String name, String ip) throws IOException {
        CraftPlayer player = new CraftPlayer(name, new InetSocketAddress(InetAddress.getByName(ip), 50000 + players.size()),
                new Location(world, 0, 64, 0));
        players.put(name.toLowerCase(), player);
        print(name + " joined from " + ip);
        fire(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(CraftPlayer player) {
        if (players.remove(player.getName().toLowerCase()) == null) return;
        print(player.getName() + " left");
        fire(new PlayerQuitEvent(player));
    }

    public Collection<CraftPlayer> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public CraftPlayer getPlayer(String name) { return players.get(name.toLowerCase()); }
    public PluginManager getPluginManager() { return pluginManager; }
    public Logger getLogger() { return logger; }

    /** The player's own setting where there is one, else true for an op, else plugin.yml's default. */
    public boolean hasPermission(String name, String node) {
        Boolean own = permissions.get(name.toLowerCase() + " " + node);
        if (own != null) return own;
        Object declared = declaredPermissions.get(node);
        // An op gets every node not set for them, even one declared with default false, which
        // Bukkit grants no one; the declared defaults op and not op are never read here, so those
        // nodes are false for players who are not ops.
        return ops.contains(name.toLowerCase())
                || declared instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) declared).get("default"));
    }

    /** A line typed by the console, or by a player as "name: line". */
    public void type(String line) throws IOException {
        String[] words = line.split(" ");
        if (words[0].endsWith(":")) {
            chat(player(words[0].substring(0, words[0].length() - 1)), line.substring(words[0].length()).trim());
            return;
        }
        switch (words[0]) {
            case "join":
                join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
                break;
            case "leave":
                quit(player(words[1]));
                break;
            case "move":
                player(words[1]).move(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4])));
                break;
            case "hit":
                CraftPlayer damager = player(words[1]), hurt = player(words[2]);
                if (fire(new EntityDamageByEntityEvent(damager, hurt))) hurt.see("hurt by " + damager.getName());
                break;
            case "op":
                ops.add(words[1].toLowerCase());
                log("Made " + words[1] + " a server operator");
                break;
            case "perm":
                permissions.put(words[1].toLowerCase() + " " + words[2], Boolean.valueOf(words[3]));
                log("Set " + words[2] + " of " + words[1] + " to " + Boolean.valueOf(words[3]));
                break;
            default:
                dispatch(consoleSender, line.startsWith("/") ? line.substring(1) : line);
        }
    }

    /** A player's typed line: a command when it begins with /, else chat to everyone. */
    public void chat(CraftPlayer player, String line) {
        if (!line.startsWith("/")) {
            // Fired on the calling thread and without the message, whereas Bukkit fires this event
            // off the main thread with a message and format that handlers can change; here the
            // broadcast line is fixed.
            if (!fire(new AsyncPlayerChatEvent(player))) return;
            for (CraftPlayer other : getOnlinePlayers()) other.sendMessage("<" + player.getName() + "> " + line);
        } else if (fire(new PlayerCommandPreprocessEvent(player, line))) {
            dispatch(player, line.substring(1));
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        String name = words[0].toLowerCase();
        PluginCommand command = plugin.getCommand(name.substring(name.indexOf(':') + 1)); // also "plugin:command"
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage("/" + command.getName()); // a failed command gets its usage, as on a real server
        }
    }

    /** Calls the event's handlers; true unless one cancelled it. */
    private boolean fire(Event event) {
        pluginManager.callEvent(event);
        return !event.isCancelled();
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private Logger logger(String prefix) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { log(record.getLevel() + " " + prefix + record.getMessage()); }
            @Override
            public void flush() {}
            @Override
            public void close() {}
        });
        return logger;
    }

    private void log(String line) {
        console.add(line);
        print("[console] " + line);
    }

    /** Prints a line of output, without its colour codes. */
    public static void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    /** Starts the server in the folder given (default: server/) and reads typed lines until stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
        server.enable();
        print(LINES);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.trim().isEmpty()) server.type(line.trim());
            } catch (RuntimeException | IOException e) {
                print("Error: " + e);
            }
        }
    }
}
