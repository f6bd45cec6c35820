/*
 * Carries one episode between screens through an Android Parcel, holding only strings. The Parcel
 * constructor and writeToParcel must handle title, url, dataId, serverId and number in the same
 * order. toString returns the title so that adapters that print items show it.
 */
package ralledex.com.ralledex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode (or one file) of a server group. Lists of episodes go to the players as
 * ParcelableArrayList extras, and ArrayAdapter<Episode> lists show toString(), the title.
 */
public class Episode implements Parcelable {

    public String title;
    public String url;
    /** The site's id of the episode (its data-id). */
    public String dataId;
    /** The site's server id of the episode (its data-server). */
    public String serverId;
    public String number;

    public Episode() {
    }

    /**
     * Same order as writeToParcel; a mismatch would put each value into the wrong field.
     */
    protected Episode(Parcel in) {
        title = in.readString();
        url = in.readString();
        dataId = in.readString();
        serverId = in.readString();
        number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(dataId);
        dest.writeString(serverId);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    @Override
    public String toString() {
        // Returns null when no title was set, and an adapter then shows whatever it makes of null.
        return title;
    }
}
