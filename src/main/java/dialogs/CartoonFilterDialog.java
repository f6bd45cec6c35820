package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.CartoonListActivity;

/**
 * The cartoon list's filter: genre, year and sort order. "Apply" stores them in the prefs the list
 * reads (genre_cartoon, year_cartoon, pref_filter_sort_cartoon) and rebuilds the list screen, which
 * loads page 0 with them.
 */
public class CartoonFilterDialog extends DialogFragment {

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
        final Spinner genre = spinner(view, R.id.spinner_genre, R.array.cartoon_genres, prefs.getString("genre_cartoon", "All"));
        final Spinner year = spinner(view, R.id.spinner_year, R.array.cartoon_years, prefs.getString("year_cartoon", "All"));
        final Spinner sort = spinner(view, R.id.spinner_sort, R.array.cartoon_sort_labels,
                label(prefs.getString("pref_filter_sort_cartoon", "popular")));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter_cartoon_label)
                .setView(view)
                .setPositiveButton(R.string.apply_cartoon_filter_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit()
                                .putString("genre_cartoon", genre.getSelectedItem().toString())
                                .putString("year_cartoon", year.getSelectedItem().toString())
                                .putString("pref_filter_sort_cartoon", getResources().getStringArray(R.array.cartoon_sort_values)[sort.getSelectedItemPosition()])
                                .apply();
                        host.recreateActivity();
                    }
                })
                .setNegativeButton(R.string.cancel_label, null)
                .create();
    }

    private Spinner spinner(View view, int id, int items, String selected) {
        Spinner spinner = view.findViewById(id);
        List<String> list = Arrays.asList(getResources().getStringArray(items));
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list));
        spinner.setSelection(Math.max(0, list.indexOf(selected)));
        return spinner;
    }

    /** The label shown for a stored sort value. */
    private String label(String value) {
        int i = Arrays.asList(getResources().getStringArray(R.array.cartoon_sort_values)).indexOf(value);
        return i < 0 ? "" : getResources().getStringArray(R.array.cartoon_sort_labels)[i];
    }
}
