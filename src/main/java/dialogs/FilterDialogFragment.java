/*
 * Builds the anime filter as an AlertDialog: each spinner is filled from a string array and
 * preselected with the stored pref, and the switch is set from the stored flag. Type, genre, year
 * and language are stored as their shown text. Server and sort are shown as labels but stored as
 * the entry at the same index of their values array, so each labels and values pair must stay in
 * the same order. The static spinner and label helpers are shared with CartoonFilterDialog.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

/**
 * The anime lists' filter: type, genre, year, language, server and sort order, and the switch
 * that hides adult titles. "Apply" stores them in the prefs the lists read (type_anime,
 * genre_anime, year_anime, lang_anime, server_anime, pref_filter_sort_anime,
 * pref_hide_adult_content_anime) and rebuilds the list screen, which loads page 0 with them.
 */
public class FilterDialogFragment extends DialogFragment {

    /**
     * Can be null, for instance when the framework rebuilds the fragment with its no-argument
     * constructor; onClick then recreates the attached activity instead.
     */
    Activity host;

    /** cancelable: whether a back press or a tap outside closes the dialog without a choice. */
    public static FilterDialogFragment newInstance(boolean cancelable, Activity host) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        fragment.host = host;
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_anime_filter, null);
        final SharedPreferences prefs = App.getInstance().prefs;
        final Spinner type = spinner(getActivity(), view, R.id.spinner_type, R.array.anime_types, prefs.getString("type_anime", "All"));
        final Spinner genre = spinner(getActivity(), view, R.id.spinner_genre, R.array.anime_genres, prefs.getString("genre_anime", "All"));
        final Spinner year = spinner(getActivity(), view, R.id.spinner_year, R.array.anime_years, prefs.getString("year_anime", "All"));
        final Spinner lang = spinner(getActivity(), view, R.id.spinner_lang, R.array.anime_langs, prefs.getString("lang_anime", "All"));
        final Spinner server = spinner(getActivity(), view, R.id.spinner_server, R.array.anime_server_labels,
                label(getActivity(), R.array.anime_server_values, R.array.anime_server_labels, prefs.getString("server_anime", "1")));
        final Spinner sort = spinner(getActivity(), view, R.id.spinner_sort, R.array.anime_sort_labels,
                label(getActivity(), R.array.anime_sort_values, R.array.anime_sort_labels, prefs.getString("pref_filter_sort_anime", "popular")));
        final CompoundButton safe = view.findViewById(R.id.switch_safe);
        // Adult titles are hidden unless the user has turned this off.
        safe.setChecked(prefs.getBoolean("pref_hide_adult_content_anime", true));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter_anime_label)
                .setView(view)
                .setPositiveButton(R.string.apply_filter_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Spinner positions index straight into the values arrays: picking the
                        // third sort label stores the third entry of anime_sort_values. apply
                        // updates the in-memory prefs before recreate, so the rebuilt screen reads
                        // the new choices.
                        prefs.edit()
                                .putString("type_anime", type.getSelectedItem().toString())
                                .putString("genre_anime", genre.getSelectedItem().toString())
                                .putString("year_anime", year.getSelectedItem().toString())
                                .putString("lang_anime", lang.getSelectedItem().toString())
                                .putString("server_anime", getResources().getStringArray(R.array.anime_server_values)[server.getSelectedItemPosition()])
                                .putString("pref_filter_sort_anime", getResources().getStringArray(R.array.anime_sort_values)[sort.getSelectedItemPosition()])
                                .putBoolean("pref_hide_adult_content_anime", safe.isChecked())
                                .apply();
                        (host != null ? host : getActivity()).recreate();
                    }
                })
                .setNegativeButton(R.string.cancel_label, null)
                .create();
    }

    /** The spinner of this id in the dialog's view, listing the array items with the stored one selected. */
    static Spinner spinner(Context context, View view, int id, int items, String selected) {
        // The view must hold a Spinner with this id. The spinner lists the array's items in their
        // order.
        Spinner spinner = view.findViewById(id);
        List<String> list = Arrays.asList(context.getResources().getStringArray(items));
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, list));
        // indexOf gives -1 for a value not in the list, such as a stored year the array no longer
        // holds, and Math.max turns that into 0, which selects the first item.
        spinner.setSelection(Math.max(0, list.indexOf(selected)));
        return spinner;
    }

    /** The label shown for a stored value (server and sort store a code, not their label). */
    static String label(Context context, int values, int labels, String value) {
        // Finds the value's index in the values array and returns the label at that index, so both
        // arrays must list their entries in the same order. Example: a value at index 2 of values
        // gives the third label. A value that is not present gives the empty string, which spinner
        // then maps to position 0.
        int i = Arrays.asList(context.getResources().getStringArray(values)).indexOf(value);
        return i < 0 ? "" : context.getResources().getStringArray(labels)[i];
    }
}
