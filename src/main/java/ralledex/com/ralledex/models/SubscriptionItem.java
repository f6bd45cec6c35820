/*
 * Holds one series subscription through getters and setters. simpleName is the key that both local
 * storage and the backend use, and title and imageUrl are what lists show.
 */
package ralledex.com.ralledex.models;

/**
 * A series the user subscribed to; simpleName is its key, locally and on the backend.
 */
public class SubscriptionItem {

    /**
     * Has a setter but no getter, so code outside the class cannot read it back.
     */
    private String id;
    private String simpleName;
    private String title;
    private String imageUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
