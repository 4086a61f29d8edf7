/*
 * Boots the app as a home-screen launcher would, from the package manager's launch intent for the
 * app's own package. Any activity that finishes at once is followed into the activity it started,
 * for up to five hops. The last activity's window is then drawn into target/start.png. NATIVE
 * graphics mode is what lets that draw render real pixels.
 */
package amat.juragankontrakan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app from its manifest's launcher activity, as a phone's launcher would, and saves what it shows to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        // A finishing activity is treated as a router; the hop limit ends a chain of activities
        // that keep handing off to one another.
        for (int hop = 0; hop < 5 && activity.isFinishing(); hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A finishing activity that started nothing is captured as it is.
            if (next == null) break;
            activity = launch(next);
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view has its size only because setup has already laid it out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shown: " + png);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent's component class is loaded and checked to be an Activity, and setup takes it
        // through create, start and resume. Idling the main looper then runs any posted work, so
        // the screen and any started intent are settled.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
