/*
 * Holds a channel category's id, display name and image URL, and orders categories by name so that
 * a list of them can be sorted alphabetically.
 */
package ralledex.com.ralledex.tv;

public class ChannelCategory implements Comparable {
    private int categoryId;
    private String name;
    private String imageUrl;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryid) {
        this.categoryId = categoryid;
    }

    public String getName() {
        return name;
    }

    public void setName(String categoryname) {
        this.name = categoryname;
    }

    public void setImageUrl(String catimageurl) {
        this.imageUrl = catimageurl;
    }

    @Override
    public int compareTo(Object ob) {
        int ret = 0;
        final ChannelCategory other = (ChannelCategory) ob;
        // If either name is null or the two names are equal, the result stays 0 and the categories
        // count as equal.
        if (getName() != null && other.getName() != null && !getName().equals(other.getName())) {
            ret = this.name.compareTo(other.getName());
        }
        return ret;

    }


}
