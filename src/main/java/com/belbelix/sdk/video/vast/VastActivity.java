/*
 * A full-screen activity that plays a VastModel in a VastView and relays its events to a caller's
 * VastEventListener. launch registers a VastEventForwarder with the static VastEventReceiver
 * before it starts the activity, and passes the model and the closable flag as intent extras.
 * Inside the activity, VastView events and back presses are sent to VastEventReceiver, which
 * reaches the listener through the forwarder. onDestroy unsubscribes it, so the listener is
 * connected only while the activity lives.
 */
package com.belbelix.sdk.video.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastEventReceiver;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.util.VASTLog;

public class VastActivity extends Activity {

    private VastView vastView;

    public static void launch(
            Context context,
            VastModel vastModel,
            boolean closable,
            final VastEventListener listener) {

        // connect vast player activity to outside world
        VastEventReceiver.subscribe(new VastEventForwarder(listener));

        // The model travels as a Parcelable extra, so the activity receives a parceled copy.
        final Intent intent = new Intent(context, VastActivity.class)
                .putExtra("vastModel", vastModel)
                .putExtra("closable", closable);

        context.startActivity(intent);
    }

    private final VastView.Listener eventListener = new VastView.Listener() {

        @Override
        public void onClicked() {
            VastEventReceiver.sendClicked(VastActivity.this);
        }

        @Override
        public void onStarted() {
            VastEventReceiver.sendStarted(VastActivity.this);
        }

        @Override
        public void onCompleted() {
            VastEventReceiver.sendCompleted(VastActivity.this);
        }

        @Override
        public void onClosed() {
            VastEventReceiver.sendClosed(VastActivity.this);
            // Closing sends the event first and then ends the activity.
            finish();
        }

        @Override
        public void onError() {
            VastEventReceiver.sendError(VastActivity.this);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // Null when the extra is absent.
        VastModel vastModel = intent.getParcelableExtra("vastModel");

        vastView = new VastView.Builder()
                .setVastPlayer(VastPlayer.buildDefault(this))
                .setTracker(EventTracker.buildDefault(vastModel))
                .setClosable(intent.getBooleanExtra("closable", true))
                .setVastModel(vastModel)
                .build(this);

        if (vastView == null) {
            VASTLog.e("Failed to build a view to show vast. Finishing activity");
            // When no view can be built, the activity ends at once without sending any event
            // through the receiver.
            finish();
        } else {
            vastView.setListener(eventListener);
            setContentView(vastView);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key counts as a close for listeners.
        VastEventReceiver.sendClosed(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vastView != null) {
            // Clearing the view and detaching its listener keeps late view events from being sent
            // after destruction.
            vastView.clear();
            vastView.setListener(null);
        }

        // disconnect vast player activity from outside world
        VastEventReceiver.unsubscribe();
    }

    /**
     * Maps each VastEventReceiver callback one to one onto the caller's listener, and holds that
     * listener until the receiver drops the forwarder.
     */
    private static class VastEventForwarder implements VastEventReceiver.Callback {

        private final VastEventListener listener;

        private VastEventForwarder(VastEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void clicked() {
            listener.onClicked();
        }

        @Override
        public void completed() {
            listener.onCompleted();
        }

        @Override
        public void started() {
            listener.onStarted();
        }

        @Override
        public void closed() {
            listener.onClosed();
        }

        @Override
        public void error() {
            listener.onError();
        }
    }

    public interface VastEventListener {

        void onClicked();

        void onStarted();

        void onCompleted();

        void onClosed();

        void onError();
    }
}
