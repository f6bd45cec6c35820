/*
 * Stand-in for the BribeTra SDK's ObjectCallback, missing from the first commit: one call per
 * listener (see util.ListenerNotifier).
 */
package com.bribetra.sdk.util.callback;

public interface ObjectCallback {

    void call(Object listener);
}
