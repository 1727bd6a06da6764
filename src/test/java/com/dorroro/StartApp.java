/*
 * Walks the app's launch path with Robolectric's native graphics: the startup provider, the
 * launcher activity and its dialog, the splash activity and the database service it starts, then
 * the activity the splash starts next. open turns a started-activity Intent into a fully set-up
 * activity, and shot draws that activity, plus any dialog, into a PNG and prints what it holds.
 * Each step takes its Intent from the previous activity's shadow, so the steps only work in this
 * order.
 */
package com.dorroro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.InitializationProvider;

import com.eitwze.find.the.differences.games.R;
import com.quaravia.finddiff.game.DbCreateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android would, under Robolectric: the manifest's startup provider, its
 * launcher, the privacy dialog agreed by a tap, the splash with its database service and timers,
 * then MainActivity. Writes a PNG of each screen under target/screens/. Not a test: run it with
 * {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Android creates the manifest's startup provider before the launcher; it starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider.class, "com.eitwze.find.the.differences.games.androidx-startup");
        // The launch Intent is resolved from the manifest's launcher entry, so the first activity
        // is whichever one the manifest names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity privacy = open(launch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shot("1-privacy", privacy, dialog);
        // The tap on confirm is what makes the first activity start the next one, read from its
        // shadow just below.
        dialog.findViewById(R.id.btn_confirm).performClick();

        Activity splash = open(shadowOf(privacy).getNextStartedActivity());
        shot("2-splash", splash, null);
        // Robolectric records started services without running them, so the Intent is taken here
        // and the service is created and given one start command (flags 0, startId 1).
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("service " + service.getComponent().getShortClassName());
        Robolectric.buildService(DbCreateService.class, service).create().startCommand(0, 1);
        // Advances the looper clock one second at a time, ten seconds at most, until the splash
        // has started an activity. peek leaves that Intent in place for getNextStartedActivity
        // below.
        for (int i = 0; i < 10 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        Activity main = open(shadowOf(splash).getNextStartedActivity());
        shot("3-main", main, null);
    }

    static Activity open(Intent intent) throws Exception {
        // The Intent must be explicit: the class is loaded by its component name, and asSubclass
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible; the idle
        // then runs whatever those steps posted to the main looper.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void shot(String name, Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out, which setup and idle have done.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Dims the whole screen with a partly transparent black before the dialog is drawn on
            // top, as a dialog's backdrop looks.
            canvas.drawColor(0x99000000);
            // Centres the dialog: for a 1080-wide screen and a 900-wide dialog, the x offset is
            // (1080 - 900) / 2 = 90.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first shot; on later shots it already exists and nothing
        // changes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The summary names the activity, then the dialog if any, then each fragment with its tag
        // in quotes, which prints as 'null' for an untagged fragment.
        StringBuilder shown = new StringBuilder(activity.getClass().getSimpleName());
        if (dialog != null) shown.append(" + ").append(dialog.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                shown.append(" + ").append(f.getClass().getSimpleName()).append(" '").append(f.getTag()).append("'");
            }
        }
        System.out.println(name + ": " + shown + " -> " + file);
    }
}
