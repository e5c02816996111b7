// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package org.bukkit.potion;

public class PotionEffectType {
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");
    public static final PotionEffectType SLOW = new PotionEffectType("SLOW");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
