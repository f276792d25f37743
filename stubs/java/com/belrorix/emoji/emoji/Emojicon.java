// Stand-in for an emoji keyboard library (renamed): one emoji, its text and its picture.
package com.belrorix.emoji.emoji;

public class Emojicon {

    private final int icon;
    private final String emoji;

    public Emojicon(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }

    /** The drawable resource of the picture. */
    public int getIcon() {
        return icon;
    }

    /** The text the emoji stands for in a message. */
    public String getEmoji() {
        return emoji;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && emoji.equals(((Emojicon) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
