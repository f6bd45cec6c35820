/*
 * Carries one found video link between screens through an Android Parcel. The flags say how the
 * url must be handled: played as it is, opened as an embed page or marked in the list. equals and
 * hashCode use only the url, so duplicate links can be removed with a set or a contains check.
 */
package ralledex.com.ralledex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A playable (or embeddable) link found for a movie or an episode. Lists of sources go to the
 * players in the "sources" ParcelableArrayList; two sources with the same url are the same source.
 */
public class VideoSource implements Parcelable {

    public String label;
    public String url;
    public String type;
    /** The url plays as it is (no hoster page in between). */
    public boolean direct;
    /** The url is a hoster's embed page. */
    public boolean isEmbed;
    /** The link was unrestricted through Real-Debrid; such sources are highlighted in the list. */
    public boolean realDebrid;
    public boolean selected;

    public VideoSource() {
    }

    /**
     * Reads in writeToParcel's order: three strings, then the four flags, each stored as a byte.
     */
    protected VideoSource(Parcel in) {
        label = in.readString();
        url = in.readString();
        type = in.readString();
        direct = in.readByte() != 0;
        isEmbed = in.readByte() != 0;
        realDebrid = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeByte((byte) (direct ? 1 : 0));
        dest.writeByte((byte) (isEmbed ? 1 : 0));
        dest.writeByte((byte) (realDebrid ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoSource> CREATOR = new Creator<VideoSource>() {
        @Override
        public VideoSource createFromParcel(Parcel in) {
            return new VideoSource(in);
        }

        @Override
        public VideoSource[] newArray(int size) {
            return new VideoSource[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoSource)) {
            return false;
        }
        VideoSource other = (VideoSource) o;
        // Labels and flags are ignored, so the same url under two labels is one source; a null url
        // equals only the same object.
        return url != null && url.equals(other.url);
    }

    @Override
    public int hashCode() {
        // Uses the url alone, matching equals, and 0 when the url is null.
        return url == null ? 0 : url.hashCode();
    }
}
