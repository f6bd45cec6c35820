/*
 * Stand-in for Google Cast's TextTrackStyle: how a receiver draws text tracks.
 */
package com.google.android.gms.cast;

public class TextTrackStyle {

    /**
     * These are only stored here, while Cast's TextTrackStyle also returns each setting through a
     * getter.
     */
    private float fontScale = 1.0f;
    private int foregroundColor;
    private int backgroundColor;
    private int edgeColor;
    private int windowColor;
    private String fontFamily;

    public TextTrackStyle() {
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }

    public void setWindowColor(int windowColor) {
        this.windowColor = windowColor;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }
}
