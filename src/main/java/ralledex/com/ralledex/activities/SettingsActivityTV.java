/*
 * Binds four checkboxes to boolean preferences in App's shared prefs: each starts from its stored
 * value, with a per-key default, and writes back on every change. Each row layout forwards its
 * click to its checkbox, so tapping anywhere on the row toggles it. The external player box stays
 * checked only if isMxPlayerInstalled finds one of two packages.
 */
package ralledex.com.ralledex.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

public class SettingsActivityTV extends AppCompatActivity {
	LinearLayout externalPlayerLayout;
	LinearLayout adultCatLayout;
	LinearLayout showLogoLayout;
	LinearLayout deleteChannelsLayout;
	CheckBox externalPlayerSwitch;
	CheckBox removeChannelSwitch;
	CheckBox showLogoSwitch;
	CheckBox adultCatSwitch;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_tv);

		adultCatLayout = (LinearLayout) findViewById(R.id.setting_show_adult_cat);
		deleteChannelsLayout = (LinearLayout) findViewById(R.id.settings_delete_channels);
		externalPlayerLayout = (LinearLayout) findViewById(R.id.settings_external_player_tv);
		showLogoLayout = (LinearLayout) findViewById(R.id.settings_show_channel_logo);

		externalPlayerSwitch = (CheckBox) findViewById(R.id.switch_external_player_tv);
		removeChannelSwitch = (CheckBox) findViewById(R.id.switch_remove_channel);
		showLogoSwitch = (CheckBox) findViewById(R.id.switch_show_channel_logo);
		adultCatSwitch = (CheckBox) findViewById(R.id.switch_adult_cat);

		// Initial states are set before the listeners are attached, so loading them writes nothing
		// back and runs no package check; pref_show_adult_cat defaults to true, matching
		// ServersIPTVActivityMore.
		adultCatSwitch.setChecked(App.getInstance().prefs.getBoolean("pref_show_adult_cat", true));
		removeChannelSwitch.setChecked(App.getInstance().prefs.getBoolean("prefs_remove_channel_tv", true));
		showLogoSwitch.setChecked(App.getInstance().prefs.getBoolean("prefs_show_channel_logo_tv", true));
		externalPlayerSwitch.setChecked(App.getInstance().prefs.getBoolean("prefs_external_player_tv", false));

		adultCatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick toggles the checkbox, which fires its onCheckedChanged listener
				// below.
				adultCatSwitch.performClick();
			}
		});

		deleteChannelsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeChannelSwitch.performClick();
			}
		});

		externalPlayerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				externalPlayerSwitch.performClick();
			}
		});

		showLogoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoSwitch.performClick();
			}
		});

		externalPlayerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without a package, false is stored and the box unchecked; setChecked(false)
				// re-enters this listener with isChecked false, which writes false once more.
				if (isChecked) {
					if (isMxPlayerInstalled()) {
						App.getInstance().prefs.edit().putBoolean("prefs_external_player_tv", true).apply();
					} else {
						App.getInstance().prefs.edit().putBoolean("prefs_external_player_tv", false).apply();
						externalPlayerSwitch.setChecked(false);
						Toast.makeText(SettingsActivityTV.this.getBaseContext(), "Please Install MXPlayer", Toast.LENGTH_LONG).show();
					}
				} else {
					App.getInstance().prefs.edit().putBoolean("prefs_external_player_tv", isChecked).apply();
				}
			}
		});

		showLogoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.getInstance().prefs.edit().putBoolean("prefs_show_channel_logo_tv", isChecked).apply();
			}
		});

		removeChannelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.getInstance().prefs.edit().putBoolean("prefs_remove_channel_tv", isChecked).apply();

			}
		});

		adultCatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// ServersIPTVActivityMore reads this key both when it first builds its static list
				// and when it filters on each launch.
				App.getInstance().prefs.edit().putBoolean("pref_show_adult_cat", isChecked).apply();

			}
		});

	}



	public boolean isMxPlayerInstalled(){
		return isPackageInstalled("com.mxtech.videoplayer.pro") || isPackageInstalled("com.mxtech.videoplayer.ad");
	}

	/**
	 * found starts true and is cleared only on NameNotFoundException; other exceptions propagate.
	 */
	public boolean isPackageInstalled(String packagename) {
		boolean found = true;
		try {
			getBaseContext().getPackageManager().getPackageInfo(packagename, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}
}
