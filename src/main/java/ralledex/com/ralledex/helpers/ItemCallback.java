package ralledex.com.ralledex.helpers;

/**
 * Drag and swipe callbacks of a list adapter: an item moved from one position to another, or an
 * item selected for removal.
 */
public interface ItemCallback {

    boolean onItemLongPressed(int fromPosition, int toPosition);

    void onItemSelected(int position);
}
