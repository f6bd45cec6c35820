/*
 * Stand-in for the Belbelix ad SDK's CompanionAdPicker, missing from the first commit: chooses from a VAST document
 * what suits this device (see VastModel.Processor; no VAST is parsed here).
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;

public class CompanionAdPicker {

    private final Context context;

    public CompanionAdPicker(Context context) {
        this.context = context;
    }
}
