/*
 * Stand-in for the Belbelix ad SDK's VastModel, missing from the first commit: a parsed VAST ad, its
 * tracking events and its video. Parcelable, as VastActivity gets it as an intent extra. No VAST is
 * ever parsed here (see Vast), so no model is made.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VastModel implements Parcelable {

    public final List<TrackingEvent2> trackings;
    public final VastMediaModel mediaModel;

    public VastModel(List<TrackingEvent2> trackings, VastMediaModel mediaModel) {
        this.trackings = Collections.unmodifiableList(new ArrayList<>(trackings));
        this.mediaModel = mediaModel;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(trackings.size());
        for (TrackingEvent2 event : trackings) {
            out.writeString(event.url);
            out.writeInt(event.type);
            out.writeLong(event.offsetMillis);
            out.writeInt(event.tracked ? 1 : 0);
        }
        out.writeInt(mediaModel == null ? 0 : 1);
        if (mediaModel != null) {
            out.writeString(mediaModel.mediaUrl);
            out.writeString(mediaModel.cacheStatus == null ? null : mediaModel.cacheStatus.status.name());
            out.writeString(mediaModel.cacheStatus == null ? null : mediaModel.cacheStatus.url);
            out.writeLong(mediaModel.expectedDurationMillis);
            out.writeString(mediaModel.videoClickThroughUrl);
        }
    }

    public static final Creator<VastModel> CREATOR = new Creator<VastModel>() {
        @Override
        public VastModel createFromParcel(Parcel in) {
            int count = in.readInt();
            List<TrackingEvent2> trackings = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                TrackingEvent2 event = new TrackingEvent2(in.readString(), in.readInt(), in.readLong());
                event.tracked = in.readInt() == 1;
                trackings.add(event);
            }
            VastMediaModel mediaModel = null;
            if (in.readInt() == 1) {
                String mediaUrl = in.readString();
                String status = in.readString();
                String cachedUrl = in.readString();
                mediaModel = new VastMediaModel(mediaUrl,
                        status == null ? null : new CacheStatus(CacheStatus.Status.valueOf(status), cachedUrl),
                        in.readLong(), in.readString());
            }
            return new VastModel(trackings, mediaModel);
        }

        @Override
        public VastModel[] newArray(int size) {
            return new VastModel[size];
        }
    };

    /**
     * Changes one part of a model through its builder.
     */
    public interface Setter<B> {

        B set(B builder);
    }

    public static class Builder {

        private final List<TrackingEvent2> trackings;
        private VastMediaModel mediaModel;

        private Builder(VastModel model) {
            this.trackings = model.trackings;
            this.mediaModel = model.mediaModel;
        }

        public Builder setVastMediaModel(Setter<VastMediaModel.Builder> setter) {
            if (mediaModel != null) {
                mediaModel = setter.set(mediaModel.newBuilder()).build();
            }
            return this;
        }

        public VastModel build() {
            return new VastModel(trackings, mediaModel);
        }
    }

    /**
     * Makes the model of a parsed VAST document, picking its video, icon and companion ad.
     */
    public static class Processor {

        private Processor() {
        }

        /**
         * No VAST is parsed here (Vast.process fails), so there is nothing to prepare: null.
         */
        public static VastModel prepare(Vast vast, MediaPicker mediaPicker, IconPicker iconPicker,
                CompanionAdPicker companionAdPicker) {
            return null;
        }
    }
}
