/*
 * Holds one news entry or trailer together with the number of its category.
 */
package ralledex.com.ralledex.models;

/**
 * One news entry (or trailer) of a news category.
 */
public class NewsItem {

    public int category;
    public String title;
    public String description;
    public String fullText;
    public String imageUrl;
    public String url;
}
