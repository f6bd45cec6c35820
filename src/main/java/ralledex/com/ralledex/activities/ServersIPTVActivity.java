/*
 * Shows a grid of IPTV server entries and routes a tap on one to the matching screen. onCreate
 * loads a background image and ads, fills the shared App.favoriteList with built-in entries when
 * it is empty, filters that list into servers and hands the result to ServerAdapter.
 * onServerSelected branches on an entry's type and content markers and starts
 * ServersIPTVActivityMore, ChannelsListActivity2 or ChannelsListActivity, sometimes after an
 * install prompt, an adult-content confirmation or showPasscodeDialog. The passcodeUnlocked flag
 * links the passcode dialog to onServerSelected, so a correct code is asked for once per activity
 * instance.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import adapters.ServerAdapter;
import ralledex.com.ralledex.models.ServerItem;
import ralledex.com.ralledex.tv.ChannelsListActivity2;

import java.util.ArrayList;

public class ServersIPTVActivity extends AppCompatActivity{

    RecyclerView serverList;
    /**
     * Filtered copy of App.favoriteList that the adapter displays. Entries are added only in
     * onCreate, so later changes to the shared list do not show here until the activity is created
     * again.
     */
    ArrayList<ServerItem> servers = new ArrayList<ServerItem>();
    ServerAdapter adapter;
    ImageView backImage;
    /**
     * Set to true by a correct passcode in showPasscodeDialog and never reset. While
     * parental_control is on, it lets gated entries open without asking again for the rest of this
     * instance's life.
     */
    boolean passcodeUnlocked = false;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers_iptv);
        backImage = (ImageView) findViewById(R.id.back_image);
        // Two catch levels are needed because OutOfMemoryError is an Error, not an Exception, so
        // the outer catch alone would not stop it. A failed background load only logs and leaves
        // the screen without an image.
        try {
            try {
                Picasso.with(getBaseContext()).load(R.drawable.tv_back).fit().centerCrop().into(backImage);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();


        // In data-saver mode the AdMob banner is never requested, though the view stays in the
        // layout.
        if(!App.dataSaverEnabled)adView.loadAd(adRequest);

        serverList = (RecyclerView) findViewById(R.id.listview);

        Display mdisp = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        mdisp.getMetrics(outMetrics);
        // Columns come from the screen width in dp divided by 200 and rounded. For example, 1080
        // px at density 3.0 gives 360 dp, and 360/200 = 1.8 rounds to 2 columns; 480 px at density
        // 2.0 gives 240 dp, and 1.2 rounds to 1 column.
        float scaleFactor = getResources().getDisplayMetrics().density;
        float widthDp = outMetrics.widthPixels / scaleFactor;
        widthDp = (float) Math.round(widthDp/200);
        int columnsCount = (int) widthDp;

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, columnsCount);

        serverList.setLayoutManager(mLayoutManager);



        ArrayList<ServerItem> favorites = new ArrayList<>();
        favorites.addAll(App.favoriteList);

        // Built-in entries are added only when the shared list is empty, so they appear once per
        // App.favoriteList and are not duplicated on later launches. The result is 7 entries, or 8
        // when pref_show_Sport_cat is true. The type values decide routing in onServerSelected:
        // "6" needs MX Player, "main2" opens the extra server screen, and the other types go to
        // the channel list.
        if(App.favoriteList.size() == 0){
            ServerItem mainItem = new ServerItem();
            mainItem.name = "IPTV [MAIN]";
            mainItem.url = "url";
            mainItem.type = "6";
            mainItem.logoUrl = "http://media.example/iptv/logo/tv1.png";
            App.favoriteList.add(mainItem);


            ServerItem item1 = new ServerItem();
            item1.name = "IPTV [1]";
            item1.url = "https://dl.dropboxusercontent.com/s/ixj4u9c5j2ynu85/iptv.m3u";
            item1.type = "1";
            item1.logoUrl = "http://media.example/iptv/logo/tv1.png";
            App.favoriteList.add(item1);

            ServerItem musicItem = new ServerItem();
            musicItem.name = "MUSIC";
            musicItem.url = "https://dl.dropboxusercontent.com/s/ixj4u9c5j2ynu85/iptv.m3u";
            musicItem.type = "1";
            musicItem.logoUrl = "http://media.example/iptv/logo/music.png";
            App.favoriteList.add(musicItem);



            ServerItem item3 = new ServerItem();
            item3.name = "EXTRAS";
            item3.url = "https://playlist.autoiptv.net/normal.php";
            item3.type = "main2";
            item3.logoUrl = "http://media.example/iptv/logo/tv2.png";
            App.favoriteList.add(item3);



            // This entry's inclusion depends on the preference only at the moment of seeding. Its
            // name has no "Sport" and its logo has no "porn", so the filter below never removes it
            // afterwards.
            if(App.getInstance().prefs.getBoolean("pref_show_Sport_cat", true)){
                ServerItem item2 = new ServerItem();
                item2.name = " IPTV  1 ";
                item2.url ="https://dl.dropboxusercontent.com/s/ixj4u9c5j2ynu85/iptv.m3u";
                item2.type = "1";
                item2.logoUrl = "http://media.example/iptv/logo/tv1.png";
                App.favoriteList.add(item2);
            }

            // This ad SDK setup sits inside the seeding branch, so it runs only on a pass where
            // the shared list started empty and data saver is off.
            if(!App.dataSaverEnabled){
                com.bribetra.sdk.BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
                com.bribetra.sdk.BribeTra.Interstitial.load(this);
                com.bribetra.sdk.BannerView bannerView = (com.bribetra.sdk.BannerView) findViewById(R.id.bannerView);
                com.bribetra.sdk.BribeTra.Banner.load(bannerView);
            }



            ServerItem item4 = new ServerItem();
            item4.name = "Cinema";
            item4.url = "https://dl.dropboxusercontent.com/s/mqare8si7ov9r3i/cinema.m3u";
            item4.type = "1";
            item4.logoUrl = "http://media.example/iptv/logo/cinema.png";
            App.favoriteList.add(item4);

            ServerItem item5 = new ServerItem();
            item5.name = "Religion";
            item5.url = "https://dl.dropboxusercontent.com/s/f7gjt8xvnr9j3nx/faith.m3u";
            item5.type = "1";
            item5.logoUrl = "http://media.example/iptv/logo/church.png";
            App.favoriteList.add(item5);

            ServerItem item6 = new ServerItem();
            item6.name = "Live Radio";
            item6.url = "https://dl.dropboxusercontent.com/s/a4ugvxpl47zap3z/radio.m3u";
            item6.type = "3";
            item6.logoUrl= "http://media.example/iptv/logo/radio.png";
            App.favoriteList.add(item6);


        }

        // Entries whose name contains "Sport" or whose logo URL contains "porn" are kept only
        // while pref_show_Sport_cat is true, its default; all other entries always pass. The
        // matching is case-sensitive, so "Sport HD" is filtered out but "sports" is not.
        for(ServerItem item : App.favoriteList){
            if(item.name.contains("Sport") || item.logoUrl.contains("porn")){
                if(App.getInstance().prefs.getBoolean("pref_show_Sport_cat", true)){
                    servers.add(item);
                }
            }else{
                servers.add(item);
            }
        }



        // The adapter receives this activity along with the filtered list.
        adapter = new ServerAdapter(this, servers);

        serverList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        serverList.requestFocus();
    }

    /**
     * Returns true if either the paid or the ad-supported MX Player package is present.
     */
    public boolean isMxPlayerInstalled(){
        return isAppInstalled("com.mxtech.videoplayer.pro") || isAppInstalled("com.mxtech.videoplayer.ad");
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the only path that yields false.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = getBaseContext().getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Dispatch order matters. Type "main2" opens the extra server screen, type "6" needs the
     * external player, and only then are names or URLs containing "Sport", or logos containing
     * "porn", checked. An item of type "6" or "main2" never reaches the parental check.
     */
    public void onServerSelected(final ServerItem server){
       if(server.type.equals("main2")){
           Intent mainActivity = new Intent(this, ServersIPTVActivityMore.class);
           startActivity(mainActivity);
        }else if(server.type.equals("6")){
           // Without MX Player, a dialog offers to install it and nothing is opened. With it
           // installed, the entry goes to ChannelsListActivity2 instead of the usual channel list.
           if(!isMxPlayerInstalled()) {
           final AlertDialog alertDialog = new AlertDialog.Builder(ServersIPTVActivity.this).create();
           alertDialog.setTitle(getString(R.string.app_not_installed_label));
           alertDialog.setIcon(R.drawable.ic_action_live_help);
           alertDialog.setMessage(getString(R.string.mx_player_install));

           alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.later_label), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
               }
           });

           alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.install_now_label), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
                   try {
                       String appPackageName = "com.mxtech.videoplayer.ad";
                       // The store link always targets the ad-supported package. Any exception
                       // from starting the activity is swallowed, so the tap then does nothing
                       // further.
                       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                   } catch (Exception e) {

                   }
               }
           });
           // Any exception from show is logged instead of crashing the activity.
           try {
               alertDialog.show();
           } catch (Exception eee) {
               eee.printStackTrace();
           }
       }else{
               // Uses the same extras layout (is_file, url, type, label) as the
               // ChannelsListActivity launches below.
               Intent intent = new Intent(this, ChannelsListActivity2.class);
               intent.putExtra("is_file", false);
               intent.putExtra("url", server.url);
               intent.putExtra("type", server.type);
               intent.putExtra("label", server.name);
               startActivity(intent);
           }

        } else if(server.name.contains("Sport") || server.url.contains("Sport") || server.logoUrl.contains("porn")){
            // parental_control defaults to false. When it is on, a locked session gets the
            // passcode dialog and an unlocked one opens directly. When it is off, the user still
            // has to confirm the adult-content dialog on every tap.
            if(App.getInstance().prefs.getBoolean("parental_control", false)){
                if(!passcodeUnlocked){
                    showPasscodeDialog(server);
                }else{
                    final Intent channelsIntent = new Intent(ServersIPTVActivity.this, ChannelsListActivity.class);
                    channelsIntent.putExtra("is_file", false);
                    channelsIntent.putExtra("url", server.url);
                    channelsIntent.putExtra("type", server.type);
                    channelsIntent.putExtra("label", server.name);
                    startActivity(channelsIntent);
                }
            }else{
                final AlertDialog alertDialog = new AlertDialog.Builder(ServersIPTVActivity.this).create();
                alertDialog.setTitle("Adult Content");
                alertDialog.setIcon(R.drawable.ic_action_icons8_not_suitable_for_children_under_age_x_100);
                alertDialog.setMessage(getString(R.string.ensure_mature_confirm_msg));

                // Only "yes" opens the channel list; "no" just closes the dialog.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final Intent channelsIntent = new Intent(ServersIPTVActivity.this, ChannelsListActivity.class);
                        channelsIntent.putExtra("is_file", false);
                        channelsIntent.putExtra("url", server.url);
                        channelsIntent.putExtra("type", server.type);
                        channelsIntent.putExtra("label", server.name);
                        startActivity(channelsIntent);
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                try {
                    alertDialog.show();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }else{
            // Ordinary entries open the channel list directly. IsMusicMode is added only when the
            // name is exactly "MUSIC", so "Music" would not get it.
            final Intent intent = new Intent(this, ChannelsListActivity.class);
            intent.putExtra("is_file", false);
            intent.putExtra("url", server.url);
            intent.putExtra("type", server.type);
            intent.putExtra("label", server.name);

            if(server.name.equals("MUSIC"))intent.putExtra("IsMusicMode", true);
                startActivity(intent);
        }
    }

    /**
     * Asks for a four-character code and, on a match with the stored nsfk_passcode, unlocks the
     * session and opens the given server's channel list. The server is captured by the click
     * listener, so it is the entry tapped when the dialog was shown.
     */
    void showPasscodeDialog(final ServerItem server){
        final View mView = LayoutInflater.from(this).inflate(R.layout.dialog_enter_nsfk_passcode, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ServersIPTVActivity.this);
        alertDialogBuilderUserInput.setView(mView);

        final EditText userInputDialogEditText1 = (EditText) mView.findViewById(R.id.userInputDialog1);

        alertDialogBuilderUserInput
                .setCancelable(true)
                .setPositiveButton(R.string.enter_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {

                        final String pass_in = userInputDialogEditText1.getText().toString();

                        // Length is checked before parsing, so a short or long input shows the
                        // error without reaching parseInt.
                        if(pass_in.length() != 4){
                            Toast.makeText(getBaseContext(), R.string.wrong_passcode_label, Toast.LENGTH_LONG).show();
                        }else{
                            // The code is compared as an integer, so leading zeros vanish. For
                            // example, "0042" parses to 42 and matches a stored 42. If no code was
                            // ever saved, the default 0 makes "0000" match.
                            final int pass_saved = App.getInstance().prefs.getInt("nsfk_passcode", 0);
                            final int pass = Integer.parseInt(pass_in);

                            // A mismatch only shows a toast; passcodeUnlocked stays false and
                            // nothing is opened.
                            if(pass != pass_saved){
                                Toast.makeText(getBaseContext(), getString(R.string.wrong_passcode_label), Toast.LENGTH_LONG).show();
                            }else {
                                dialogBox.dismiss();

                                // The flag is set before the launch, so later taps on gated
                                // entries in onServerSelected skip this dialog.
                                passcodeUnlocked = true;

                                final Intent channelsIntent = new Intent(ServersIPTVActivity.this, ChannelsListActivity.class);
                                channelsIntent.putExtra("is_file", false);
                                channelsIntent.putExtra("url", server.url);
                                channelsIntent.putExtra("type", server.type);
                                channelsIntent.putExtra("label", server.name);
                                startActivity(channelsIntent);
                            }
                        }
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(App.getInstance().prefs.getBoolean("parental_control", false)){

                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel_label),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                // Cancelling closes the dialog with no navigation and leaves the
                                // session locked.
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }
}
