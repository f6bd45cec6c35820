/*
 * Stand-in for the BribeTra SDK's NativeAd, missing from the first commit: the assets of one native
 * ad. No native ad is ever filled here (see loader.AdLoader2).
 */
package com.bribetra.sdk;

public interface NativeAd {

    String getTitle();

    String getDescription();

    String getCallToAction();

    String getAdvertiser();

    Float getRating();

    Image getIcon();

    Image getCoverImage();

    /**
     * An image asset of a native ad.
     */
    class Image {

        public enum Type {
            ICON, COVER
        }

        public final Type type;

        public Image(Type type) {
            this.type = type;
        }
    }
}
