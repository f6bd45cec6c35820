/*
 * Stand-in for the Belbelix ad SDK's BaseMediationAdapterListener, missing from the first commit: the
 * listener a network adapter reports to, one per mediation command. No adapter ever loads here (see
 * BaseAd), so its callbacks are never reached; they hand the events on to the ad.
 */
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.ResponseStatus;

import java.util.List;

public abstract class BaseMediationAdapterListener<A extends MediationAdapter, B extends BaseAd> {

    protected final B ad;
    protected final MediationCommand mediationCommand;

    protected BaseMediationAdapterListener(B ad, MediationCommand mediationCommand) {
        this.ad = ad;
        this.mediationCommand = mediationCommand;
    }

    /**
     * Whether the command is not the one this listener was made for (a stale adapter's event).
     */
    protected boolean isUnknownMediationCommand(MediationCommand command) {
        return command != mediationCommand;
    }

    protected void onBannerLoaded(MediationCommand command) {
        ad.notifyOnAdLoaded();
    }

    public void onBannerLoaded() {
        if (!isUnknownMediationCommand(mediationCommand)) {
            onBannerLoaded(mediationCommand);
        }
    }

    public void onFailedToLoad(AdapterStatus status) {
        ad.notifyOnAdFailed(ResponseStatus.NO_FILL);
    }

    public void onBannerClicked(List<String> clickUrls, List<String> impressionUrls) {
        ad.setAdState(AdState.CLICK);
        ad.notifyOnAdClicked();
    }

    public void onBannerShow(List<String> impressionUrls) {
        ad.notifyOnAdOpened();
    }

    public void onBannerClose() {
        ad.notifyOnAdClosed();
    }
}
