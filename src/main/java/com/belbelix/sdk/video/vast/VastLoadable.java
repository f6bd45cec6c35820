/*
 * A Loader task that parses VAST XML on the loader's thread into a VastModel, choosing media, icon
 * and companion through the three pickers. The result is stored in a volatile field that the
 * adapter reads after the loader reports completion. cancelLoad only sets a flag that the loader
 * can check through isLoadCanceled.
 */
package com.belbelix.sdk.video.vast;

import android.content.Context;

import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.IOException;

public class VastLoadable implements Loader.Loadable {

    private final Context context;

    private final String xml;

    /**
     * Written on the loader thread and read from the completion callback, hence volatile. It stays
     * null until load finishes, or when prepare yields no model.
     */
    private volatile VastModel vastModel;

    private volatile boolean cancelled;

    public VastLoadable(Context context, String xml) {
        this.context = context;
        this.xml = xml;
    }

    public VastModel getVastModel() {
        return vastModel;
    }

    @Override
    public void cancelLoad() {
        cancelled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return cancelled;
    }

    @Override
    public void load() throws IOException, InterruptedException {
        // Parsing exceptions propagate out of load to the Loader, which reports them through its
        // error callback.
        Vast vast = Vast.process(xml);

        // A Context is needed to build the media and companion pickers, while the icon picker
        // takes none.
        vastModel = VastModel.Processor.prepare(
                vast,
                new MediaPicker(context),
                new IconPicker(),
                new CompanionAdPicker(context));
    }
}
