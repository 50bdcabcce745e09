/*
 * Launches the app's launcher activity twice in one Robolectric test against a ConfigServerStandIn
 * holding three home buttons and a Remote Config properties file. Each launch prints one line
 * naming the activity, the three entries' texts and thumbnails, the top banner and whether the
 * launch interstitial shows. launcher() finds the activity from the manifest and is reused by
 * MainActivityTest. The saved button file links the two launches, carrying what the first start
 * fetched into the second.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.service.BaseServer;
import com.cydelor.service.ConfigServerStandIn;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: `mvn -B test -Dtest=AppStart` opens the app twice as a user would, under
 * Robolectric, with the config server stand-in on this machine and Remote Config's values from a
 * file, and prints what the main page shows each time. The first open fetches the buttons and
 * Remote Config; the second shows what they hold.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The activity that the manifest names for the MAIN/LAUNCHER intent. */
    public static Class<? extends Activity> launcher() throws ClassNotFoundException {
        // get(0) throws when the package has no MAIN/LAUNCHER activity and asSubclass throws when
        // the named class is not an Activity; with several matches the first one the package
        // manager returns wins.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        return Class.forName(name).asSubclass(Activity.class);
    }

    @Test
    public void open() throws Exception {
        // The launcher icon is copied into the app's files dir so the thumbnail paths handed to
        // the server and to Remote Config name a real PNG that can be decoded.
        File thumb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "social.png");
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), thumb.toPath());
        ConfigServerStandIn server = new ConfigServerStandIn();
        server.putButton("992", "1", thumb.getPath(), "Shop", null);
        server.putButton("999", "0", null, null, null);
        server.putButton("991", "1", thumb.getPath(), "Meet people", null);
        server.start();
        // Sends BaseServer's requests to the server just started, on this machine.
        BaseServer.setHost(server.getHost());
        File config = File.createTempFile("remote", ".properties");
        FileWriter writer = new FileWriter(config);
        writer.write("ss_mainpagetopad_switcher_271=1\nss_collage_btn_thumb_271=" + thumb.getPath() + "\n");
        writer.close();
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, config.getPath());

        // The app stores the fetched home buttons under this name, so its appearance marks the
        // first launch's fetch as finished.
        File saved = RuntimeEnvironment.getApplication().getFileStreamPath("homeButtonFileconfig");
        for (int open = 1; open <= 2; open++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher()).setup();
            // Each round sleeps 50 ms of real time for background work, then advances the main
            // looper 50 ms. Ten rounds always run, after that the loop ends as soon as the saved
            // file exists, and it never passes 40 rounds: so a launch waits 0.5 s to 2 s, and on
            // the second launch, with the file already there, exactly 0.5 s.
            for (int i = 0; i < 40 && (i < 10 || !saved.exists()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            Activity page = controller.get();
            StringBuilder shown = new StringBuilder("open " + open + " of " + page.getClass().getName() + ":");
            // Per entry, the label text, with ", thumbnail" added when the thumb view holds a
            // BitmapDrawable, meaning a decoded bitmap is shown.
            for (int id : new int[]{R.id.entry_gallery, R.id.entry_collage, R.id.entry_social}) {
                View entry = page.findViewById(id);
                shown.append(" [").append(((TextView) entry.findViewById(R.id.entry_text)).getText())
                        .append(((ImageView) entry.findViewById(R.id.entry_thumb)).getDrawable() instanceof BitmapDrawable ? ", thumbnail" : "").append("]");
            }
            boolean ad = page.findViewById(R.id.main_native_ad_imageview).getVisibility() == View.VISIBLE;
            shown.append(" banner: ").append(ad ? ((TextView) page.findViewById(R.id.native_title)).getText() : "default image");
            // getLatestDialog may still be a dialog from the first launch, so isShowing is checked
            // as well before it counts as shown.
            Dialog interstitial = ShadowDialog.getLatestDialog();
            shown.append("; launch interstitial ").append(interstitial != null && interstitial.isShowing() ? "shown" : "not shown");
            System.out.println(shown);
            // Skipping the launch overlay stops its countdown before this activity is torn down.
            page.findViewById(R.id.tv_ad_skip).performClick();
            // A full teardown, so the second pass builds a fresh activity that starts from the
            // saved buttons.
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
