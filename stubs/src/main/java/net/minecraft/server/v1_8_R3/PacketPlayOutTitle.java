// Stand-in for the Minecraft server's API (stubs/): only what FlashPIN calls.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutTitle {
    /**
     * Only three actions here; the server's own enum also has CLEAR and RESET.
     */
    public enum EnumTitleAction { TITLE, SUBTITLE, TIMES }

    private final EnumTitleAction action;
    private final IChatBaseComponent text;
    private final int fadeIn, stay, fadeOut;

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) { this(action, text, -1, -1, -1); }

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) {
        this.action = action;
        this.text = text;
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public String toString() {
        return "title " + action + " " + (action == EnumTitleAction.TIMES ? fadeIn + " " + stay + " " + fadeOut : text);
    }
}
