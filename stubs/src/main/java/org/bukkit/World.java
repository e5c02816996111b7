// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }
}
