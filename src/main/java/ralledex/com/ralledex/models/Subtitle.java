/*
 * Holds one found subtitle. Equality and hashing use downloadLink alone, so sets and contains
 * checks treat two results with the same address as one.
 */
package ralledex.com.ralledex.models;

/**
 * A subtitle found on OpenSubtitles or Subscene. fileName is both the name shown in the pickers
 * and the name of the file it is saved under; downloadLink is the address it is fetched from, and
 * two subtitles with the same address are the same subtitle.
 */
public class Subtitle {

    public enum SUB_TYPE {
        SUBSCENE
    }

    public SUB_TYPE type;
    public String fileName;
    public String language;
    public String encoding;
    public String downloadLink;
    public String localPath;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Subtitle)) {
            return false;
        }
        Subtitle other = (Subtitle) o;
        // A subtitle with a null downloadLink equals only itself, even when the other one also has
        // a null link.
        return downloadLink != null && downloadLink.equals(other.downloadLink);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null link, which keeps hashCode in line with equals.
        return downloadLink == null ? 0 : downloadLink.hashCode();
    }
}
