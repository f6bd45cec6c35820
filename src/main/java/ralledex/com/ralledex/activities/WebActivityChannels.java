/*
 * Shows an embedded XWalkView browser with an editable address bar, and turns any download the
 * page starts into a local playlist file for ChannelsListActivity. onCreate wires the address bar
 * and the download listener, then loads the start page. Each download hands the file name from the
 * download header to downloadFile on a background AsyncTask. downloadFile saves the body under the
 * app's external cache "iptv" folder, either opening it directly or passing ".zip" names to
 * decompressFile. A preference flag shows a one-time tip dialog on the first visit.
 */
package ralledex.com.ralledex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkView;

public class WebActivityChannels extends AppCompatActivity {

    XWalkView webView;
    ImageButton sendButton;
    EditText urlEditText;
    /**
     * Start page, also placed in the address bar when the screen opens.
     */
    String defaultUrl = "https://iptv4sat.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_channels);

        sendButton = findViewById(R.id.send_button_web);
        urlEditText = findViewById(R.id.edit_text_url);
        urlEditText.setText(defaultUrl);
        // Puts the cursor after the prefilled address so typing appends to it.
        urlEditText.setSelection(defaultUrl.length());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Addresses of five characters or fewer after trimming are ignored, so "a.com" (5)
                // does nothing while "ab.com" (6) loads.
                if (urlEditText.getText().toString().trim().length() > 5) {
                    webView.loadUrl(urlEditText.getText().toString().trim());
                }
            }
        });

        // Looked up after the click listener is attached; the listener reads this field only when
        // tapped, by which time it is set.
        webView = findViewById(R.id.webview);

        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action loads the typed address, with no length check;
                // returning false for other actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    webView.loadUrl(urlEditText.getText().toString().trim());
                    handled = true;
                }
                return handled;
            }
        });
        webView.loadUrl(defaultUrl);
        webView.setDownloadListener(new XWalkDownloadListener(this) {
            @Override
            public void onDownloadStart(String url, String user_agent, String file_name, String mimeType, long download_id) {
                try {
                    // the file name is taken from the part after "filename="
                    String[] splitedFN = file_name.split("filename=");
                    // Keeps the text after the last "filename=", then strips quotes and spaces:
                    // `attachment; filename="list.m3u"` becomes list.m3u, and a value without
                    // "filename=" is used whole.
                    final String filename = splitedFN[splitedFN.length - 1].trim().replace("\"", "").trim();
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            // The empty String array given to execute is passed through unused;
                            // the URL and name come from the enclosing listener's captured values.
                            return downloadFileInBackground((String[]) params);
                        }

                        protected String downloadFileInBackground(String... params) {
                            try {
                                downloadFile(url, filename);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The flag is cleared before the tip is posted, so the tip appears at most once even if
        // showing the dialog later fails.
        if (App.getInstance().prefs.getBoolean("fist_time_web_iptv", true) == true) {
            App.getInstance().prefs.edit().putBoolean("fist_time_web_iptv", false).apply();
            // The tip is posted to appear four seconds (4000 ms) after the screen is created.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog alertDialog = new AlertDialog.Builder(WebActivityChannels.this).create();
                    alertDialog.setTitle("Tip");
                    alertDialog.setCancelable(false);
                    alertDialog.setIcon(R.drawable.ic_action_live_help);
                    alertDialog.setMessage(getString(R.string.web_browser_iptv_message));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.got_it),
                            new DialogInterface.OnClickListener() {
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
            }, 4000);

        }
    }

    /**
     * Returns true only for an HTTP 200 response; other codes return false with nothing written,
     * and a rejected name or a network or file failure throws IOException to the caller.
     */
    public boolean downloadFile(String fileURL, String fileName) throws IOException {
        String path = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/iptv/";
        File baseDir = new File(path).getCanonicalFile();
        File targetFile = new File(baseDir, fileName).getCanonicalFile();
        // The canonical target must sit directly in the iptv folder, so "../x.m3u" (resolving into
        // the cache folder) or "a/x.m3u" (resolving into iptv/a) is rejected before anything is
        // deleted or fetched.
        if (!baseDir.equals(targetFile.getParentFile())) {
            throw new IOException("Invalid file name: " + fileName);
        }
        String fullPath = path + fileName;
        File extDownloadsDir1 = new File(fullPath);
        // Removes any earlier file saved under the same name before the new one is fetched.
        if (extDownloadsDir1.exists()) {
            try {
                extDownloadsDir1.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            path = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/iptv/";
            File extDownloadsDir = new File(path);
            // mkdir creates only the last folder, relying on the external cache directory itself
            // already existing.
            if (!extDownloadsDir.exists()) {
                extDownloadsDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        URL url = new URL(fileURL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        int responseCode = httpConn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = httpConn.getInputStream();
            String saveFilePath = path + fileName;
            FileOutputStream outputStream = new FileOutputStream(saveFilePath);
            int bytesRead = -1;
            byte[] buffer = new byte[4096];
            // Copies the response in 4096-byte chunks until read reports end of stream with -1.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            inputStream.close();
            System.out.println("File downloaded");

            httpConn.disconnect();
            // Zip-named files are handed to decompressFile, which opens the list itself; any other
            // name opens straight away with is_file set and the saved path as "url".
            if (fileName.endsWith(".zip")) {
                decompressFile(saveFilePath);
            } else {
                Intent i = new Intent(this, ChannelsListActivity.class);
                i.putExtra("is_file", true);
                i.putExtra("url", saveFilePath);
                startActivity(i);
            }
            return true;
        } else {
            System.out.println("No file to download. ServerFFHQ replied HTTP code: " + responseCode);
            httpConn.disconnect();
            return false;
        }
    }

    public void decompressFile(String fileitem) {
        // Every ".zip" in the path becomes ".m3u" and then every space becomes a dot, so ".../my
        // list.zip" is written as ".../my.list.m3u".
        String output = fileitem.replace(".zip", ".m3u");
        byte[] buffer = new byte[1024];
        try {
            output = output.replace(" ", ".");
            FileInputStream fileIn = new FileInputStream(fileitem);
            // The GZIP constructor reads the header and throws IOException when the data is not
            // gzip, which sends control to the zip fallback below before any output file is
            // opened.
            GZIPInputStream gZIPInputStream = new GZIPInputStream(fileIn);
            FileOutputStream fileOutputStream = new FileOutputStream(output);
            int bytes_read;
            while ((bytes_read = gZIPInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytes_read);
            }
            gZIPInputStream.close();
            fileOutputStream.close();
            System.out.println("The file was decompressed successfully!");

            Intent i = new Intent(this, ChannelsListActivity.class);
            i.putExtra("is_file", true);
            i.putExtra("url", output);
            startActivity(i);
        } catch (IOException e) {
            // not gzip data, fall back to a zip archive
            e.printStackTrace();
            // Fallback treats the file as a zip archive and extracts only its first entry into the
            // same output path, overwriting anything a partial gzip attempt wrote.
            try {
                output = output.replace(" ", ".");
                FileInputStream fileIn = new FileInputStream(fileitem);
                ZipInputStream zipStream = new ZipInputStream(fileIn);
                FileOutputStream fileOutputStream = new FileOutputStream(output);
                zipStream.getNextEntry();
                int bytes_read;
                while ((bytes_read = zipStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bytes_read);
                }
                zipStream.close();
                fileOutputStream.close();
                System.out.println("The file was decompressed successfully!");

                Intent i = new Intent(this, ChannelsListActivity.class);
                i.putExtra("is_file", true);
                i.putExtra("url", output);
                startActivity(i);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
