package ralledex.com.ralledex.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws a tile for an item without a picture: the first letter of its name in white on a colour
 * picked from the key, so the same key always gives the same colour.
 */
public class LetterTileProvider {

    private static final int[] TILE_COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65,
            0xFFD4E157, 0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE
    };
    // Letter height as a share of the tile height.
    private static final float LETTER_SIZE = 0.6f;

    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    public LetterTileProvider(Context context) {
        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    public Bitmap createLetterTile(String displayName, String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(pickColor(key));

        String letter = firstLetter(displayName);
        if (letter != null) {
            paint.setTextSize(height * LETTER_SIZE);
            paint.getTextBounds(letter, 0, letter.length(), bounds);
            canvas.drawText(letter, width / 2f, height / 2f + bounds.height() / 2f, paint);
        }
        return bitmap;
    }

    private static String firstLetter(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                return String.valueOf(Character.toUpperCase(c));
            }
        }
        return null;
    }

    private static int pickColor(String key) {
        if (key == null) {
            return TILE_COLORS[0];
        }
        return TILE_COLORS[Math.abs(key.hashCode() % TILE_COLORS.length)];
    }
}
