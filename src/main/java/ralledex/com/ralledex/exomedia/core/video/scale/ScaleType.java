package ralledex.com.ralledex.exomedia.core.video.scale;

/**
 * How the video picture is fitted into its view (see
 * {@link ralledex.com.ralledex.exomedia.ui.widget.VideoView#setScaleType(ScaleType)}).
 */
public enum ScaleType {
    /** Scaled to fill the view with its aspect ratio kept; the overflow is cropped. */
    CENTER_CROP,
    /** Scaled to fit inside the view with its aspect ratio kept (letterboxed). */
    FIT_CENTER,
    /** No correction: the picture is stretched over the whole view. */
    NONE
}
