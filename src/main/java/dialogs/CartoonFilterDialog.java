/*
 * Builds the cartoon filter as an AlertDialog whose spinners are filled and preselected through
 * FilterDialogFragment's spinner and label helpers. Genre and year are stored as their shown text.
 * Sort is shown as a label but stored as the entry at the same index of cartoon_sort_values, so
 * the labels and values arrays must stay in the same order. Applying writes all three prefs before
 * recreating the host, which then reads them.
 */
package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;


import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.CartoonListActivity;

/**
 * The cartoon list's filter: genre, year and sort order. "Apply" stores them in the prefs the list
 * reads (genre_cartoon, year_cartoon, pref_filter_sort_cartoon) and rebuilds the list screen, which
 * loads page 0 with them.
 */
public class CartoonFilterDialog extends DialogFragment {

    /**
     * Set by newInstance. A fragment that the framework rebuilds itself is made with the
     * no-argument constructor, so this can be null until onClick replaces it with the current
     * activity.
     */
    CartoonListActivity host;

    /** cancelable: whether a back press or a tap outside closes the dialog without a choice. */
    public static CartoonFilterDialog newInstance(boolean cancelable, CartoonListActivity host) {
        CartoonFilterDialog dialog = new CartoonFilterDialog();
        dialog.host = host;
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cartoon_filter, null);
        final SharedPreferences prefs = App.getInstance().prefs;
        final Spinner genre = FilterDialogFragment.spinner(getActivity(), view, R.id.spinner_genre, R.array.cartoon_genres, prefs.getString("genre_cartoon", "All"));
        final Spinner year = FilterDialogFragment.spinner(getActivity(), view, R.id.spinner_year, R.array.cartoon_years, prefs.getString("year_cartoon", "All"));
        // A stored sort value missing from cartoon_sort_values gives an empty label, which the
        // spinner does not find, so the first sort option is selected.
        final Spinner sort = FilterDialogFragment.spinner(getActivity(), view, R.id.spinner_sort, R.array.cartoon_sort_labels,
                FilterDialogFragment.label(getActivity(), R.array.cartoon_sort_values, R.array.cartoon_sort_labels,
                        prefs.getString("pref_filter_sort_cartoon", "popular")));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter_cartoon_label)
                .setView(view)
                .setPositiveButton(R.string.apply_cartoon_filter_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply updates the in-memory prefs at once and writes to disk later, so
                        // the recreated screen already sees the new values.
                        prefs.edit()
                                .putString("genre_cartoon", genre.getSelectedItem().toString())
                                .putString("year_cartoon", year.getSelectedItem().toString())
                                .putString("pref_filter_sort_cartoon", getResources().getStringArray(R.array.cartoon_sort_values)[sort.getSelectedItemPosition()])
                                .apply();
                        if (getActivity() instanceof CartoonListActivity) host = (CartoonListActivity) getActivity();
                        host.recreateActivity();
                    }
                })
                .setNegativeButton(R.string.cancel_label, null)
                .create();
    }
}
