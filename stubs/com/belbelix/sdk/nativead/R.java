/*
 * Stand-in for the generated R class of the Belbelix native-ad module (com.belbelix.sdk.nativead),
 * missing from the first commit; hand-written like com.belbelix.sdk.video.R. The module's layout and
 * views are not in the app, and nothing here is ever shown.
 */
package com.belbelix.sdk.nativead;

public final class R {

    public static final class id {

        public static final int avo_nativead_media_view = 0x7f110210;
        public static final int avo_nativead_vast_button_panel_view = 0x7f110211;
        public static final int avo_nativead_vast_fullscreen_off = 0x7f110212;
        public static final int avo_nativead_vast_fullscreen_on = 0x7f110213;
        public static final int avo_nativead_vast_player_view = 0x7f110214;
        public static final int avo_nativead_vast_progress_view = 0x7f110215;
        public static final int avo_nativead_vast_replay = 0x7f110216;
        public static final int avo_nativead_vast_sound_off = 0x7f110217;
        public static final int avo_nativead_vast_sound_on = 0x7f110218;
        public static final int avo_nativead_vast_surface_view = 0x7f110219;
    }

    public static final class layout {

        public static final int avo_nativead_vast_button_panel = 0x7f040091;
    }
}
