/*
 * Runs against the App that Robolectric builds from the manifest. One test checks that startup
 * registers the instance, opens the database helper, reads the config base address from a string
 * resource and starts SubWebServerService. Another converts a written SRT file to WebVTT, asks the
 * service over EventBus to serve it, and reads it back over local HTTP. The last checks that a
 * missing file converts to null.
 */
package ralledex.com.ralledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ralledex.com.ralledex.helpers.CastAction;
import ralledex.com.ralledex.services.SubWebServerService;

@RunWith(StandInRunner.class)
public class AppTest {

    @Test
    public void appIsCreatedFromTheManifestAndStartsItsSubtitleServer() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertNotNull(app.dbHelper);
        assertEquals(app.getString(R.string.dopeware_com), App.configBaseUrl);
        // Robolectric records the started service intent instead of running the service, so the
        // test checks only which component was asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SubWebServerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void srtSubtitleIsConvertedToWebVttAndServedOnTheAppPort() throws Exception {
        App app = App.getInstance();
        File srt = new File(app.getExternalCacheDir(), "subs/movie.srt");
        srt.getParentFile().mkdirs();
        // CRLF line endings and comma-separated milliseconds, as SRT uses; the assertions expect
        // LF and dots in the output, with the two-line cue kept whole.
        Files.write(srt.toPath(), ("1\r\n00:00:01,500 --> 00:00:03,250\r\nHello there\r\n\r\n"
                + "2\r\n00:01:02,000 --> 00:01:04,000\r\nSecond line\r\nand more\r\n").getBytes(StandardCharsets.UTF_8));

        String vttPath = app.convertSrtToVtt(srt.getPath());
        String vtt = new String(Files.readAllBytes(new File(vttPath).toPath()), StandardCharsets.UTF_8);
        // The output takes the source's base name with a .vtt extension.
        assertTrue(vttPath.endsWith("movie.vtt"));
        assertTrue(vtt.startsWith("WEBVTT"));
        assertTrue(vtt.contains("00:00:01.500 --> 00:00:03.250\nHello there"));
        assertTrue(vtt.contains("00:01:02.000 --> 00:01:04.000\nSecond line\nand more"));

        ServiceController<SubWebServerService> service = Robolectric.buildService(SubWebServerService.class).create();
        try {
            CastAction action = new CastAction();
            action.action = CastAction.Action.SERVE_SUB;
            action.filePath = vttPath;
            // The serve request travels over EventBus; idling the main looper runs any main-thread
            // delivery before the HTTP request is made.
            EventBus.getDefault().post(action);
            shadowOf(Looper.getMainLooper()).idle();

            // App.localPort is the port the service listens on, and /sub must return the file
            // posted just above.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + App.localPort + "/sub").openConnection();
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                String served = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(served.startsWith("WEBVTT"));
                assertTrue(served.contains("Second line"));
            }
        } finally {
            // Destroyed in finally, so a failed assertion still tears the service down.
            service.destroy();
        }
    }

    @Test
    public void unreadableSubtitleGivesNoWebVtt() {
        // A path that was never created must give null, not an empty WebVTT file.
        assertNull(App.getInstance().convertSrtToVtt(new File(App.getInstance().getCacheDir(), "missing.srt").getPath()));
    }
}
