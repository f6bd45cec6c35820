/*
 * Stand-in for Google Cast's MediaInfo: the description of one media item sent to a receiver.
 * Cast is a device; no receiver exists here, so a MediaInfo is only built, never sent.
 */
package com.google.android.gms.cast;

import java.util.List;

public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private final int streamType;
    private final String contentType;
    private final MediaMetadata metadata;
    private final List<MediaTrack> mediaTracks;
    private final TextTrackStyle textTrackStyle;

    private MediaInfo(Builder builder) {
        contentId = builder.contentId;
        streamType = builder.streamType;
        contentType = builder.contentType;
        metadata = builder.metadata;
        mediaTracks = builder.mediaTracks;
        textTrackStyle = builder.textTrackStyle;
    }

    public static class Builder {

        private final String contentId;
        private int streamType;
        private String contentType;
        private MediaMetadata metadata;
        private List<MediaTrack> mediaTracks;
        private TextTrackStyle textTrackStyle;

        /**
         * The real builder rejects a null or empty content id; this one keeps whatever it is
         * given.
         */
        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            this.mediaTracks = mediaTracks;
            return this;
        }

        public Builder setTextTrackStyle(TextTrackStyle textTrackStyle) {
            this.textTrackStyle = textTrackStyle;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
