/*
 * Stand-in for the Belbelix ad SDK's ServerAdVideoMediationAdapter, missing from the first commit: a
 * video ad that the ad server chooses (see ServerAdMediationAdapter). There is no ad server here:
 * nothing is ever loaded or shown.
 */
package com.belbelix.sdk.video.adapters;

import android.app.Activity;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.video.mediation.VideoMediationAdapter;
import com.belbelix.sdk.video.mediation.VideoMediationListener;

public class ServerAdVideoMediationAdapter extends ServerAdMediationAdapter implements VideoMediationAdapter {

    private final boolean closable;

    public ServerAdVideoMediationAdapter(Activity activity, GetServerAdCommand command, boolean closable,
            GetAdLoadable loadable, VideoMediationListener listener) {
        super(activity, command, loadable, listener);
        this.closable = closable;
    }

    @Override
    protected MediationAdapter initBelbelixAdapter(ShowAdCommand showAdCommand)
            throws InvalidConfigurationException {
        return new VastVideoAdapter(context, showAdCommand.getVast(), closable,
                (VideoMediationListener) mediationListener, showAdCommand.getCallbacks());
    }

    @Override
    public void showAd() {
        if (adapter != null) {
            ((VideoMediationAdapter) adapter).showAd();
        }
    }
}
