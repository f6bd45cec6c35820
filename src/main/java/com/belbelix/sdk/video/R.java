package com.belbelix.sdk.video;

public final class R {

    public static final class drawable {

        public static final int avo_video_vast_ic_error_outline_24dp = 0x7f02008d;
        public static final int avo_video_vast_ic_highlight_off_24dp = 0x7f02008e;
        public static final int avo_video_vast_ic_pause_circle_outline_24dp = 0x7f02008f;
        public static final int avo_video_vast_ic_play_circle_outline_24dp = 0x7f020090;
        public static final int avo_video_vast_ic_replay_24dp = 0x7f020091;
    }

    public static final class id {

        public static final int avo_video_vast_button_panel_view = 0x7f110009;
        public static final int avo_video_vast_close = 0x7f1101f8;
        public static final int avo_video_vast_companion = 0x7f11000a;
        public static final int avo_video_vast_icon = 0x7f11000b;
        public static final int avo_video_vast_info = 0x7f1101f7;
        public static final int avo_video_vast_pause = 0x7f1101f5;
        public static final int avo_video_vast_play = 0x7f1101f4;
        public static final int avo_video_vast_player_view = 0x7f11000c;
        public static final int avo_video_vast_progress_view = 0x7f11000d;
        public static final int avo_video_vast_replay = 0x7f1101f6;
        public static final int avo_video_vast_surface = 0x7f11000e;
    }

    public static final class layout {

        public static final int avo_video_vast_button_panel = 0x7f040090;
    }

    public static final class style {

        public static final int avo_video_vast_button = 0x7f0d021c;
    }
}
