/*
 * Carries one live TV channel between screens by writing its fields into an Android Parcel and
 * rebuilding it from one through CREATOR. The read constructor and writeToParcel must handle the
 * same fields in the same order, because a Parcel holds values by position and not by name.
 * isDirectLink lets callers tell a media stream address from any other channel url.
 */
package ralledex.com.ralledex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live TV channel, from an M3U playlist (name, url, logo, group) or from the channel API (id,
 * category, title, url, description, thumbnail). Channel lists go to the live players as the
 * ParcelableArrayList "channels" extra.
 */
public class ChannelTv implements Parcelable {

    public String id;
    public String catId;
    public String categoryName;
    public String name;
    public String description;
    public String url;
    public String logoUrl;
    public String group;
    public int sourceType;
    public boolean played;
    /** The url already carries its resolved token. */
    public boolean resolved;

    public ChannelTv() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding, removing or
     * reordering a field on only one side shifts every later value.
     */
    protected ChannelTv(Parcel in) {
        id = in.readString();
        catId = in.readString();
        categoryName = in.readString();
        name = in.readString();
        description = in.readString();
        url = in.readString();
        logoUrl = in.readString();
        group = in.readString();
        sourceType = in.readInt();
        // Parcel has no boolean writer here, so each flag travels as a byte: 1 for true, 0 for
        // false.
        played = in.readByte() != 0;
        resolved = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(catId);
        dest.writeString(categoryName);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(logoUrl);
        dest.writeString(group);
        dest.writeInt(sourceType);
        dest.writeByte((byte) (played ? 1 : 0));
        dest.writeByte((byte) (resolved ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChannelTv> CREATOR = new Creator<ChannelTv>() {
        @Override
        public ChannelTv createFromParcel(Parcel in) {
            return new ChannelTv(in);
        }

        @Override
        public ChannelTv[] newArray(int size) {
            return new ChannelTv[size];
        }
    };

    /** The url points straight at a media stream (HLS playlist, TS or MP4 file). */
    public boolean isDirectLink() {
        if (url == null) {
            return false;
        }
        // Lower-casing first lets ".M3U8" or ".MP4" match as well.
        String u = url.toLowerCase();
        return u.contains(".m3u8") || u.endsWith(".ts") || u.endsWith(".mp4");
    }
}
