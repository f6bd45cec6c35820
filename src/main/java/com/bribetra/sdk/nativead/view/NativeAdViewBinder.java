/*
 * Inflates the ad layout described by a NativeAdBinding and fills its views from a PoolEntry.
 * inflate2 must run first: it creates the root, looks up each view by the binding's ids, and fails
 * fast on a missing or wrongly typed view, leaving optional views null when their id is 0. bind
 * then detaches the previously bound entry's native ad from the root, writes title, call to
 * action, icon and the optional fields, attaches the new entry to the root and remembers it weakly
 * for the next bind.
 */
package com.bribetra.sdk.nativead.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetra.sdk.AdChoicesView;
import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.NativeAdMediaView;
import com.bribetra.sdk.loader.AdLoader2;
import com.bribetra.sdk.nativead.NativeAdBinding;
import com.bribetra.sdk.nativead.exception.InvalidLayoutTypeException;
import com.bribetra.sdk.nativead.exception.InvalidResourceIdException;
import com.bribetra.sdk.nativead.exception.InvalidViewTypeException;
import com.bribetra.sdk.nativead.pool.PoolEntry;
import com.bribetra.sdk.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class NativeAdViewBinder {

    private NativeAdBinding binding = null;
    private ViewGroup rootView = null;
    private TextView titleView = null;
    private TextView callToActionView = null;
    private TextView descriptionView = null;
    private TextView ratingView = null;
    private ImageView iconView = null;
    private ImageView coverView = null;
    private NativeAdMediaView mediaView = null;
    private AdChoicesView adChoicesView = null;

    /**
     * Weak, so the binder does not keep a pool entry alive; it starts empty so the first bind
     * skips the unregister step.
     */
    private WeakReference<PoolEntry> boundAd = new WeakReference<>(null);

    public NativeAdViewBinder(NativeAdBinding binding) {
        // Memorize the binding
        this.binding = binding;
    }

    /**
     * Throws InvalidResourceIdException when the id is not found under from, and
     * InvalidViewTypeException when the view found is not an instance of viewType, so the
     * unchecked cast below only runs on a matching view.
     */
    private static <T extends View> T findView(View from, String viewRole, int viewId, Class<T> viewType) {
        View view = from.findViewById(viewId);

        if (view == null) {
            throw new InvalidResourceIdException(viewRole, viewId);
        }

        if (!viewType.isAssignableFrom(view.getClass())) {
            throw new InvalidViewTypeException(viewRole, viewId, viewType);
        }

        return (T) view;
    }

    private static <T extends View> T findOptionalView(View from, String viewRole, int viewId, Class<T> viewType) {
        // Id 0 means the binding does not use this view; any other id must still exist and match
        // the type.
        if (viewId == 0) {
            return null;
        } else {
            return findView(from, viewRole, viewId, viewType);
        }
    }

    /**
     * Null until inflate2 has run.
     */
    public View getRootView() {
        return this.rootView;
    }

    public View inflate2(Context context, ViewGroup container) {
        // Inflate the layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so the RecyclerView, not the inflater, adds the view to the
        // parent, while the parent still supplies layout params.
        View inflatedView = inflater.inflate(this.binding.getLayoutResId(), container, false);

        // The root is kept as a ViewGroup, so any other root type fails here with the layout id.
        if (!(inflatedView instanceof ViewGroup)) {
            throw new InvalidLayoutTypeException(this.binding.getLayoutResId());
        }
        this.rootView = (ViewGroup) inflatedView;

        // Title and call to action are required; a lookup failure propagates out of inflate2 and
        // so out of the adapter's onCreateViewHolder.
        this.titleView = findView(inflatedView, "title", this.binding.getTitleViewId(), TextView.class);
        this.callToActionView = findView(inflatedView, "callToAction", this.binding.getCallToActionViewId(), TextView.class);
        this.descriptionView = findOptionalView(inflatedView, "description", this.binding.getDescriptionViewId(), TextView.class);
        this.ratingView = findOptionalView(inflatedView, "rating", this.binding.getRatingViewId(), TextView.class);
        this.iconView = findOptionalView(inflatedView, "icon", this.binding.getIconViewId(), ImageView.class);
        this.coverView = findOptionalView(inflatedView, "cover", this.binding.getCoverViewId(), ImageView.class);
        this.mediaView = findOptionalView(inflatedView, "media", this.binding.getMediaViewId(), NativeAdMediaView.class);
        this.adChoicesView = findOptionalView(inflatedView, "adChoices", this.binding.getAdChoicesViewId(), AdChoicesView.class);

        return inflatedView;
    }

    public void bind(PoolEntry entry) {
        // Unregister the previous bound ad in order to detach it
        PoolEntry previousBoundEntry = this.boundAd.get();
        // If the previous entry has been garbage-collected, get() returns null and no unregister
        // call is made.
        if (previousBoundEntry != null) {
            // Get the native ad
            NativeAd nativeAd = previousBoundEntry.getNativeAd();
            // Unregister it from the root
            AdLoader2.getInstance().unregisterView(this.rootView, nativeAd);
        }
        this.boundAd.clear();

        Logger2.log("Displayed native ad from '%s'", entry.getAdvertiser());

        // Title
        this.titleView.setText(entry.getTitle());

        // Call to action
        this.callToActionView.setText(entry.getCallToAction());

        // Icon
        BribeTra.ImageLoader.load(this.iconView, entry.getIcon());

        if (this.descriptionView != null) {
            // Description
            this.descriptionView.setText(entry.getDescription());
            // A null description hides the view so it takes no space in the layout.
            this.descriptionView.setVisibility(entry.getDescription() != null ? View.VISIBLE : View.GONE);
        }

        // Cover image
        if (this.coverView != null) {
            BribeTra.ImageLoader.load(this.coverView, entry.getCoverImage());
            // The cover is hidden the same way when the entry has no cover image.
            this.coverView.setVisibility(entry.getCoverImage() != null ? View.VISIBLE : View.GONE);
        }

        // Media view
        if (this.mediaView != null) {
            // The media view and AdChoices view take the NativeAd object itself, not copied
            // fields.
            this.mediaView.setNativeAd(entry.getNativeAd());
        }

        // Rating
        if (this.ratingView != null) {
            if (entry.getRating() != null) {
                // For example, a rating of 4.5 is shown as 4.50, with the default locale's decimal
                // separator.
                this.ratingView.setText(String.format(Locale.getDefault(), "%.2f", entry.getRating()));
                this.ratingView.setVisibility(View.VISIBLE);
            } else {
                // The text is cleared as well so a reused view keeps no rating from the ad bound
                // before.
                this.ratingView.setText(null);
                this.ratingView.setVisibility(View.GONE);
            }
        }

        // AdChoices
        if (this.adChoicesView != null) {
            this.adChoicesView.setNativeAd(entry.getNativeAd());
        }

        // Attach to the root view
        entry.attachTo(this.rootView);

        // Memorize the bound ad
        this.boundAd = new WeakReference<>(entry);
    }
}
