/*
 * Builds the TV home screen: it loads a background image and, unless App.dataSaverEnabled is set,
 * an AdMob banner plus BribeTra interstitial and banner loads, then wires each clickable view to
 * an action. Views open settings, history, the server list or a web activity; the add views ask
 * for an http or https URL in a dialog, and the storage views open a file picker that starts in
 * the Downloads folder. A typed URL or picked file goes to ChannelsListActivity in the "is_file"
 * and "url" extras and is recorded through saveEntry into dbHelper.addIptvHistory. Focus listeners
 * raise and enlarge the six frames for D-pad navigation, and watchNowFrame takes focus first.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BannerView;
import com.codekidlabs.storagechooser.StorageChooser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.HistoryItem;

import java.io.File;

public class TVHomeActivity extends AppCompatActivity{


    /**
     * Clickable rows; settings, history, watch-now, web and storage each start the same screen as
     * their matching frame, and add_file shows the same URL dialog as history_frame_add. These get
     * click listeners only, no focus effect.
     */
    LinearLayout watchNowLayout,historyLayout ,webBrowserLayout, storageLayout,addFileLayout , settingsLayout;
    /**
     * Clickable frames; all six also get a focus listener below that raises and scales them on API
     * 21 and up.
     */
    FrameLayout watchNowFrame,historyFrame,webBrowserFrame , storageFrame , historyFrameAdd,settingsFrame;
    /**
     * Filled asynchronously by Picasso in onCreate.
     */
    ImageView backImage;
    /**
     * Banner that receives an ad request only when data saver is off.
     */
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tvhome);
        backImage = (ImageView)findViewById(R.id.back_image);
        try {
            try {
                // fit() resizes the decoded image to the ImageView's measured size, so the bitmap
                // is no larger than the view. OutOfMemoryError is an Error, not an Exception, so
                // the inner catch is the one that can absorb it; the outer catch takes other
                // failures.
                Picasso.with(getBaseContext()).load(R.drawable.tv_back).fit().centerCrop().into( backImage);
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Initialization runs whether or not data saver is on; only the loadAd call below is
        // skipped.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.ad_view);


        AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // With data saver on, the AdView stays in the layout but never receives a request.
        if (!App.dataSaverEnabled)
        adView.loadAd(adRequest);




        // Each cast assumes the id exists in activity_live_tvhome; a missing id yields null and
        // the listener calls below would throw NullPointerException.
        historyFrameAdd = (FrameLayout)findViewById(R.id.history_frame_add);
        watchNowFrame = (FrameLayout)findViewById(R.id.watch_now_frame);
        historyFrame = (FrameLayout)findViewById(R.id.history_frame);
        storageFrame = (FrameLayout)findViewById(R.id.storage_frame);
        webBrowserFrame = (FrameLayout)findViewById(R.id.web_br_frame);
        settingsFrame = (FrameLayout)findViewById(R.id.settings_frame);

        addFileLayout = (LinearLayout)findViewById(R.id.add_file);
        watchNowLayout = (LinearLayout)findViewById(R.id.watch_now);
        historyLayout = (LinearLayout)findViewById(R.id.history);
        storageLayout = (LinearLayout)findViewById(R.id.storage);
        webBrowserLayout = (LinearLayout)findViewById(R.id.web_br);
        settingsLayout = (LinearLayout)findViewById(R.id.settings_lin);

        // Row and frame both open SettingsActivityTV.
        settingsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View vi) {
                Intent intent = new Intent(TVHomeActivity.this, SettingsActivityTV.class);
                startActivity(intent);
            }
        });

        settingsFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View vi) {
                Intent intent = new Intent(TVHomeActivity.this, SettingsActivityTV.class);

                startActivity(intent);
            }
        });

        // Opens the stored history list kept by dbHelper.addIptvHistory.
        historyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(TVHomeActivity.this, TvHistoryActivity.class);
                startActivity(intent);

            }
        });








        // The BribeTra banner is set up under the same data-saver condition as the AdMob banner
        // above.
        if (!App.dataSaverEnabled) {


            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            // Loaded in the same data-saver branch, after setAppKey.
            BribeTra.Interstitial.load(this);
            // The cast assumes the bannerView id is a BannerView in activity_live_tvhome.
            BannerView bannerView = (BannerView) findViewById(R.id.bannerView);
            BribeTra.Banner.load(bannerView);


        }




        addFileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new builder and inflated view are made on each click, so the fields start from
                // the layout's defaults every time.
                AlertDialog.Builder builder = new AlertDialog.Builder(TVHomeActivity.this);

                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();

                View view = inflater.inflate(R.layout.fragment_add_file_dialog, null);

                final EditText url_text = (EditText) view.findViewById(R.id.url_text);
                final EditText name_text = (EditText) view.findViewById(R.id.name_text);

                // Puts the cursor at offset 7; the field must already hold at least 7 characters,
                // or setSelection throws IndexOutOfBoundsException.
                url_text.setSelection(7);
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                builder.setTitle("Add URL");
                builder.setView(view);

                // Back and outside touches do not close the dialog; only the OK and Cancel buttons
                // do.
                builder.setCancelable(false);

                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                String url = url_text.getText().toString().replace(" ", "").trim();
                                // The test is contains, not startsWith, so the scheme may appear
                                // anywhere in the text. Empty input fails the test and shows the
                                // toast.
                                if (url.contains("http://") || url.contains("https://")) {

                                    // Recomputed from the same field with the same steps, so urll
                                    // equals url.
                                    String urll = url_text.getText().toString().replace(" ", "").trim();
                                    // The name is taken as typed and may be empty.
                                    String name = name_text.getText().toString();




                                    // Stored with the user's name and type "2", the same type
                                    // saveEntry gives URLs.
                                    HistoryItem historyItem = new HistoryItem();
                                    historyItem.name = name;
                                    historyItem.url = urll;
                                    historyItem.type = "2";

                                    // Written before ChannelsListActivity starts, so the history
                                    // holds this item even if that screen fails.
                                    App.getInstance().dbHelper.addIptvHistory(historyItem);


                                    Intent intent = new Intent(TVHomeActivity.this, ChannelsListActivity.class);
                                    // ChannelsListActivity reads the "is_file", "url" and "label"
                                    // extras. For a URL, "is_file" is false and "url" holds the
                                    // stripped text.
                                    intent.putExtra("is_file", false);
                                    intent.putExtra("url", url.replace(" ", "").trim());
                                    // The raw name text, not trimmed, becomes the "label" extra.
                                    intent.putExtra("label", name_text.getText().toString());
                                    startActivity(intent);
                                    saveEntry(url.replace(" ", "").trim(), false);
                                    dialog.dismiss();

                                } else {
                                    // The positive button's handler runs inside the dialog's own
                                    // button handling, which closes the dialog after it returns,
                                    // so the field text is not kept for another try.
                                    Toast.makeText(getBaseContext(), "url not valid", Toast.LENGTH_SHORT).show();
                                }



                            }
                        });

                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the dialog without saving or starting anything.
                                dialog.cancel();
                            }
                        });


                builder.show();
            }
        });
        historyFrameAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same dialog as the add_file row, except that on OK only saveEntry records the
                // URL; no record carrying the typed name is stored.
                AlertDialog.Builder builder = new AlertDialog.Builder(TVHomeActivity.this);

                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();

                View view = inflater.inflate(R.layout.fragment_add_file_dialog, null);

                final EditText url_text = (EditText) view.findViewById(R.id.url_text);
                final EditText name_text = (EditText) view.findViewById(R.id.name_text);

                url_text.setSelection(7);
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                builder.setTitle("Add URL");
                builder.setView(view);

                builder.setCancelable(false);

                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                String url = url_text.getText().toString().replace(" ", "").trim();
                                if (url.contains("http://") || url.contains("https://")) {

                                    Intent intent = new Intent(TVHomeActivity.this, ChannelsListActivity.class);
                                    intent.putExtra("is_file", false);
                                    intent.putExtra("url", url.replace(" ", "".trim()));
                                    intent.putExtra("label", name_text.getText().toString());
                                    startActivity(intent);
                                    saveEntry(url.replace(" ", "").trim(), false);
                                    // Reached only on a URL with a scheme; otherwise the toast
                                    // below is shown.
                                    dialog.dismiss();

                                } else {
                                    Toast.makeText(getBaseContext(), "url not valid", Toast.LENGTH_SHORT).show();
                                }


                            }


                        });

                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


                builder.show();
            }
        });





        watchNowFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(TVHomeActivity.this, ServersIPTVActivity.class);
                startActivity(intent);

            }
        });

        historyFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(TVHomeActivity.this, TvHistoryActivity.class);
                startActivity(intent);

            }
        });

        storageFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Predefined start folder: the external storage root plus the separator plus
                // "Download", e.g. "/storage/emulated/0/Download" on many devices.
                final String path = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS;

                // Built on each click; this frame's chooser hides the memory bar, while the
                // storage row's chooser shows it.
                StorageChooser chooser;

                // Initialize Builder
                chooser = new StorageChooser.Builder()
                        .withActivity(TVHomeActivity.this)
                        .withFragmentManager(getFragmentManager())
                        .withMemoryBar(false)
                        .showHidden(true)
                        .allowCustomPath(true)
                        .setType("file")
                        .withPredefinedPath(path)
                        .build();



                // The onSelect parameter path shadows the start folder above and holds the picked
                // file's path.
                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                    @Override
                    public void onSelect(String path) {
                        // A picked file opens with "is_file" true and no "label" extra. Its history
                        // name comes from the last path segment in saveEntry.
                        Intent intent = new Intent(TVHomeActivity.this, ChannelsListActivity.class);
                        intent.putExtra("is_file", true);
                        intent.putExtra("url", path);
                        startActivity(intent);
                        saveEntry(path, true);

                    }
                });

                // Shows the picker; nothing opens unless a file is selected.
                chooser.show();



            }
        });
        webBrowserFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Row and frame both open WebActivityChannels.
                Intent intent = new Intent(TVHomeActivity.this, WebActivityChannels.class);
                startActivity(intent);

            }
        });

        // Each frame gets the same listener: on focus it is raised and scaled up, on focus loss it
        // is returned to rest.
        watchNowFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // setElevation, z and translationZ exist from API 21; below that the frame
                    // gets no visual change on focus.
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        // Raises elevation and z to 20 px and scales both axes to 1.1, so a 200 px
                        // wide frame draws about 220 px wide around its pivot.
                        v.setElevation(20);
                        v.animate().z(20).start();
                        v.animate().translationZ(20).start();
                        v.animate().scaleX(1.1f).start();
                        v.animate().scaleY(1.1f).start();
                    }

                }else{
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        // Resets elevation, z and translation to 0 and scale to 1.0, undoing the
                        // focused state.
                        v.setElevation(0);
                        v.animate().z(0).start();
                        v.animate().translationZ(0).start();
                        v.animate().scaleX(1.0f).start();
                        v.animate().scaleY(1.0f).start();

                    }
                }
            }
        });

        // Same raise-and-enlarge effect as watchNowFrame, for the settings frame.
        settingsFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(20);
                        v.animate().z(20).start();
                        v.animate().translationZ(20).start();
                        v.animate().scaleX(1.1f).start();
                        v.animate().scaleY(1.1f).start();
                    }

                }else{
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(0);
                        v.animate().z(0).start();
                        v.animate().translationZ(0).start();
                        v.animate().scaleX(1.0f).start();
                        v.animate().scaleY(1.0f).start();

                    }
                }
            }
        });

        // Same focus effect for the add-URL frame.
        historyFrameAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(20);
                        v.animate().z(20).start();
                        v.animate().translationZ(20).start();
                        v.animate().scaleX(1.1f).start();
                        v.animate().scaleY(1.1f).start();
                    }

                }else{
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(0);
                        v.animate().z(0).start();
                        v.animate().translationZ(0).start();
                        v.animate().scaleX(1.0f).start();
                        v.animate().scaleY(1.0f).start();

                    }
                }
            }
        });



        // Same focus effect for the history frame.
        historyFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(20);
                        v.animate().z(20).start();
                        v.animate().translationZ(20).start();
                        v.animate().scaleX(1.1f).start();
                        v.animate().scaleY(1.1f).start();
                    }

                }else{
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(0);
                        v.animate().z(0).start();
                        v.animate().translationZ(0).start();
                        v.animate().scaleX(1.0f).start();
                        v.animate().scaleY(1.0f).start();

                    }
                }
            }
        });
        // Same focus effect for the web browser frame.
        webBrowserFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(20);
                        v.animate().z(20).start();
                        v.animate().translationZ(20).start();
                        v.animate().scaleX(1.1f).start();
                        v.animate().scaleY(1.1f).start();
                    }

                }else{
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(0);
                        v.animate().z(0).start();
                        v.animate().translationZ(0).start();
                        v.animate().scaleX(1.0f).start();
                        v.animate().scaleY(1.0f).start();

                    }
                }
            }
        });
        // Same focus effect for the storage frame.
        storageFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(20);
                        v.animate().z(20).start();
                        v.animate().translationZ(20).start();
                        v.animate().scaleX(1.1f).start();
                        v.animate().scaleY(1.1f).start();
                    }

                }else{
                    if (android.os.Build.VERSION.SDK_INT >= 21){
                        v.setElevation(0);
                        v.animate().z(0).start();
                        v.animate().translationZ(0).start();
                        v.animate().scaleX(1.0f).start();
                        v.animate().scaleY(1.0f).start();

                    }
                }
            }
        });

        // Runs after its focus listener is set, so the first frame starts raised and enlarged, and
        // D-pad navigation begins there.
        watchNowFrame.requestFocus();
        webBrowserLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(TVHomeActivity.this, WebActivityChannels.class);
                startActivity(intent);

            }
        });

        // clicks

        watchNowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens the server list, as watchNowFrame does.
                Intent intent = new Intent(TVHomeActivity.this, ServersIPTVActivity.class);
                startActivity(intent);

            }
        });



        // Same picker flow as storageFrame, with the memory bar shown.
        storageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final String path = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS;

                StorageChooser chooser;

                // Initialize Builder
                chooser = new StorageChooser.Builder()
                        .withActivity(TVHomeActivity.this)
                        .withFragmentManager(getFragmentManager())
                        .withMemoryBar(true)
                        .showHidden(true)
                        .allowCustomPath(true)
                        .setType("file")
                        .withPredefinedPath(path)
                        .build();



                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                    @Override
                    public void onSelect(String path) {
                        Intent intent = new Intent(TVHomeActivity.this, ChannelsListActivity.class);
                        intent.putExtra("is_file", true);
                        intent.putExtra("url", path);
                        startActivity(intent);
                        // A picked file is stored with type "1" and named by its file name.
                        saveEntry(path, true);

                    }
                });

                chooser.show();



            }
        });




    }


    /**
     * Records url in the IPTV history with a name and a type code; the callers start
     * ChannelsListActivity before calling it.
     */
    void saveEntry(String url, boolean is_file){
        HistoryItem historyItem = new HistoryItem();
        try{
            String[] separated = url.split("/");
            historyItem.name = separated[separated.length - 1];
        }catch (Exception e){
            e.printStackTrace();
            historyItem.name = "m3u playlist";
        }

        // Stored as given; the callers have already stripped spaces from typed URLs.
        historyItem.url = url;


        // Files are stored with type "1" and URLs with "2"; both branches then call the same
        // addIptvHistory.
        if (is_file){
            historyItem.type = "1";
            App.getInstance().dbHelper.addIptvHistory(historyItem);
        }else {
            historyItem.type = "2";
            App.getInstance().dbHelper.addIptvHistory(historyItem);
        }
    }

}
