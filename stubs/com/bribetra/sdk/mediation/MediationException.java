/*
 * Stand-in for the BribeTra SDK's MediationException, missing from the first commit: a failed load of
 * a network adapter.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.mediation.nativead.NativeAdapter;

public class MediationException extends Exception {

    public enum Reason {
        UNKNOWN
    }

    public final NativeAdapter adapter;
    public final Reason reason;

    public MediationException(NativeAdapter adapter, Reason reason, Throwable cause) {
        super(String.valueOf(reason), cause);
        this.adapter = adapter;
        this.reason = reason;
    }
}
