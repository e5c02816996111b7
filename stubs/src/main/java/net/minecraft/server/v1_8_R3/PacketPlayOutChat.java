// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat {
    private final IChatBaseComponent text;
    private final byte position;

    public PacketPlayOutChat(IChatBaseComponent text) { this(text, (byte) 1); }

    public PacketPlayOutChat(IChatBaseComponent text, byte position) {
        this.text = text;
        this.position = position;
    }

    @Override
    public String toString() { return (position == 2 ? "action bar " : "chat ") + text; }
}
