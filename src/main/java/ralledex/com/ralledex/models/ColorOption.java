/*
 * A color the subtitle color picker lists, with its selection state.
 */
package ralledex.com.ralledex.models;

/**
 * A color the subtitle color picker offers.
 */
public class ColorOption {

    public int colorRes;
    public boolean selected;
}
