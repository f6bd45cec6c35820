/*
 * Binds each settings control to a key in the app-wide SharedPreferences: spinners and switches
 * are written on every change, while parental control, subtitle languages and the download folder
 * go through dialogs first. The parental switch and its passcode dialog rely on each other.
 * Reverting the switch fires its listener again, so the listener compares with the stored value to
 * avoid opening a second dialog.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.codekidlabs.storagechooser.StorageChooser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import adapters.ColorAdapter;
import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.ColorOption;

/**
 * The phone settings: the preferences the rest of the app reads (language, subtitles and their
 * languages, parental control, notifications, covers, external player, download folder) and the
 * backup and restore of the preferences and lists.
 */
public class SettingsActivity extends AppCompatActivity {

    /** The subtitle colours offered; the players default to white. */
    static final int[] SUB_COLORS = {R.color.md_white_1, R.color.sub_color_yellow, R.color.sub_color_green,
            R.color.sub_color_cyan, R.color.sub_color_pink};

    /**
     * The App's shared preferences, read and written by every binding here.
     */
    SharedPreferences prefs;
    /**
     * Kept as a field so askPasscode can put the switch back when a code is refused or the dialog
     * is cancelled.
     */
    SwitchCompat parentalSwitch;
    TextView downloadFolder;
    TextView subLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.settings_label);
        prefs = App.getInstance().prefs;

        // The language is applied by App.attachBaseContext, so it shows from the next start.
        bindSpinner(R.id.spinner_language, R.array.settings_languages, "app_lang_index", 0, 0,
                R.string.settings_language_next_start);
        // pref_subtitle_size runs from 1 (small) to 7, 2 being normal
        bindSpinner(R.id.spinner_sub_size, R.array.settings_subtitle_sizes, "pref_subtitle_size", 2, 1, 0);
        // The player choice defaults to 4 and is stored as the spinner position unchanged (offset
        // 0).
        bindSpinner(R.id.spinner_player, R.array.settings_players, "player_index", 4, 0, 0);

        // Each switch is saved on every toggle; the default only decides what shows until then.
        bindSwitch(R.id.switch_external_player, "change_player", false);
        bindSwitch(R.id.switch_captions, "captions", true);
        bindSwitch(R.id.switch_captions_cc, "captions_cc", false);
        bindSwitch(R.id.switch_notifications, "notifications", true);
        bindSwitch(R.id.switch_big_covers, "prefs_show_big_cobers", false);

        parentalSwitch = findViewById(R.id.switch_parental);
        // The switch is set before the listener is attached, so the initial state opens no dialog.
        parentalSwitch.setChecked(prefs.getBoolean("parental_control", false));
        parentalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The guard matters when askPasscode reverts the switch. For example, with the
                // stored value false, checking opens the dialog; Cancel sets the switch back to
                // false, and the listener then sees false equal to the stored false and does
                // nothing.
                if (checked != prefs.getBoolean("parental_control", false)) {
                    askPasscode(checked);
                }
            }
        });

        ArrayList<ColorOption> colors = new ArrayList<>();
        // The colour is stored as a resource id and defaults to white.
        int current = prefs.getInt("prefs_sub_color_res59", R.color.md_white_1);
        for (int res : SUB_COLORS) {
            ColorOption option = new ColorOption();
            option.colorRes = res;
            // The stored id is compared with each offered id; if it matches none of SUB_COLORS, no
            // option starts selected.
            option.selected = res == current;
            colors.add(option);
        }
        RecyclerView colorList = findViewById(R.id.recyclerview_colors);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(new ColorAdapter(this, colors));

        subLanguages = findViewById(R.id.sub_languages_text);
        // The current choice is shown once at start; after that, only a confirmed dialog refreshes
        // it.
        showSubLanguages();
        subLanguages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSubLanguages();
            }
        });

        downloadFolder = findViewById(R.id.download_folder_text);
        // Shows the folder the app is currently using rather than reading the preference.
        downloadFolder.setText(App.downloadFolder);
        downloadFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDownloadFolder();
            }
        });

        findViewById(R.id.backup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backup and restore are left entirely to App, which gets this activity.
                App.getInstance().backupPreferences(SettingsActivity.this);
            }
        });
        findViewById(R.id.restore_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().restorePreferences(SettingsActivity.this);
            }
        });
    }

    /** A spinner whose position plus offset is the int pref; message, when not 0, is shown on a change. */
    void bindSpinner(int id, int entries, final String key, int byDefault, final int offset, final int message) {
        Spinner spinner = findViewById(id);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, entries,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The position is the stored value minus the offset: a subtitle size of 2 with offset 1
        // selects position 1.
        spinner.setSelection(prefs.getInt(key, byDefault) - offset);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner also reports the selection that was set at start. Comparing with the
                // stored value means that report writes nothing and shows no toast. A missing key
                // reads as -1, which no position plus a non-negative offset can match, so it is
                // written.
                if (prefs.getInt(key, -1) != position + offset) {
                    prefs.edit().putInt(key, position + offset).apply();
                    // A message of 0 means the change needs no toast.
                    if (message != 0) {
                        Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    void bindSwitch(int id, final String key, boolean byDefault) {
        SwitchCompat view = findViewById(id);
        // Unlike bindSpinner, this writes on every toggle without comparing with the stored value.
        view.setChecked(prefs.getBoolean(key, byDefault));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.edit().putBoolean(key, checked).apply();
            }
        });
    }

    /**
     * Turning parental control on sets a new 4-digit passcode; turning it off asks for the stored
     * one. The switch goes back when the dialog is left or the code is refused.
     */
    void askPasscode(final boolean turnOn) {
        final EditText code = new EditText(this);
        // Gives the field an id, which Android needs to save and restore the typed text when the
        // view hierarchy is recreated.
        code.setId(R.id.passcode_text);
        // A digit keypad is shown, with the typed digits masked.
        code.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(turnOn ? R.string.settings_passcode_new : R.string.settings_passcode_enter)
                .setView(code)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = code.getText().toString();
                        // A new code must be exactly four digits. It is stored as an int, so 0123
                        // is kept as 123, and when turning parental control off, typing either
                        // 0123 or 123 matches it.
                        if (turnOn && text.matches("\\d{4}")) {
                            // The code and the flag are saved in one edit, so the flag is never on
                            // without the new code.
                            prefs.edit().putInt("nsfk_passcode", Integer.parseInt(text))
                                    .putBoolean("parental_control", true).apply();
                        } else if (!turnOn && text.matches("\\d{1,4}")
                                && Integer.parseInt(text) == prefs.getInt("nsfk_passcode", 0)) {
                            prefs.edit().putBoolean("parental_control", false).apply();
                        } else {
                            Toast.makeText(SettingsActivity.this, turnOn ? R.string.settings_passcode_digits
                                    : R.string.settings_passcode_wrong, Toast.LENGTH_SHORT).show();
                            // Putting the switch back fires its listener again, and the guard in
                            // onCreate stops a new dialog. The dialog cannot be cancelled by back
                            // or an outside tap, so one of the two buttons always decides.
                            parentalSwitch.setChecked(!turnOn);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        parentalSwitch.setChecked(!turnOn);
                    }
                })
                .show();
    }

    /** The languages the subtitle searches ask for: "id--Name" entries, English by default (as App reads them). */
    Set<String> chosenSubLanguages() {
        // A missing key gives English alone. A stored empty set is still present, so it is
        // returned as empty rather than replaced by the default.
        return prefs.getStringSet("prefs_sub_lang_set", Collections.singleton("eng--English"));
    }

    void showSubLanguages() {
        StringBuilder names = new StringBuilder();
        // Names follow the resource array's order, not the set's order, and chosen entries missing
        // from the array are not shown.
        for (String entry : getResources().getStringArray(R.array.settings_subtitle_languages)) {
            if (chosenSubLanguages().contains(entry)) {
                // The part after "--" is the display name, so "eng--English" shows as "English";
                // the separator is skipped before the first name.
                names.append(names.length() > 0 ? ", " : "").append(entry.split("--")[1]);
            }
        }
        subLanguages.setText(names);
    }

    void chooseSubLanguages() {
        final String[] entries = getResources().getStringArray(R.array.settings_subtitle_languages);
        final String[] names = new String[entries.length];
        // Filled here and changed by the dialog's clicks, so OK reads the final ticks from this
        // array.
        final boolean[] checked = new boolean[entries.length];
        for (int i = 0; i < entries.length; i++) {
            names[i] = entries[i].split("--")[1];
            checked[i] = chosenSubLanguages().contains(entries[i]);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_subtitle_languages)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh set is built from the ticks; if nothing is ticked, an empty set
                        // is stored.
                        Set<String> chosen = new HashSet<>();
                        for (int i = 0; i < entries.length; i++) {
                            if (checked[i]) {
                                chosen.add(entries[i]);
                            }
                        }
                        prefs.edit().putStringSet("prefs_sub_lang_set", chosen).apply();
                        showSubLanguages();
                    }
                })
                .setNegativeButton(R.string.cancel_label, null)
                .show();
    }

    /**
     * The picker starts at the external storage root and also allows a path that is typed in.
     */
    void chooseDownloadFolder() {
        StorageChooser chooser = new StorageChooser.Builder().withActivity(this)
                .withFragmentManager(getFragmentManager()).withMemoryBar(false).allowCustomPath(true)
                .withPredefinedPath(Environment.getExternalStorageDirectory().toString()).build();
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                // A null path leaves the folder as it was.
                if (path == null) {
                    return;
                }
                // the downloads are written to the folder + file name
                String folder = path.endsWith("/") ? path : path + "/";
                // The static field changes the folder for the running app, and the preference
                // stores it under "default_download_folder".
                App.downloadFolder = folder;
                prefs.edit().putString("default_download_folder", folder).apply();
                downloadFolder.setText(folder);
            }
        });
        chooser.show();
    }
}
