/*
 * Stand-in for Google Cast's MediaTrack: one track (here a text track) of a media item.
 */
package com.google.android.gms.cast;

public class MediaTrack {

    public static final int TYPE_TEXT = 1;
    public static final int SUBTYPE_SUBTITLES = 1;

    private final long id;
    private final int type;
    private final String name;
    private final String contentType;
    private final int subtype;
    private final String contentId;
    private final String language;

    private MediaTrack(Builder builder) {
        id = builder.id;
        type = builder.type;
        name = builder.name;
        contentType = builder.contentType;
        subtype = builder.subtype;
        contentId = builder.contentId;
        language = builder.language;
    }

    public static class Builder {

        private final long id;
        private final int type;
        private String name;
        private String contentType;
        private int subtype;
        private String contentId;
        private String language;

        /**
         * The real builder throws IllegalArgumentException for an unknown track type; this one
         * stores any number.
         */
        public Builder(long trackId, int trackType) {
            id = trackId;
            type = trackType;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setSubtype(int subtype) {
            this.subtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public MediaTrack build() {
            return new MediaTrack(this);
        }
    }
}
