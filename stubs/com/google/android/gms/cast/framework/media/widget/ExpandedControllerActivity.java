/*
 * Stand-in for Google Cast's ExpandedControllerActivity: the full-screen controller of the media
 * on a cast receiver. Like the real one it sets its layout, cast_expanded_controller_activity, in
 * onCreate, which subclasses may swap by overriding setContentView(int). No device is ever found
 * here, so it shows no remote media.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; the real activity also binds its playback controls to the cast
        // session.
        setContentView(getResources().getIdentifier("cast_expanded_controller_activity", "layout", getPackageName()));
    }
}
