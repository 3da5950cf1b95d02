package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: starts the backend stand-in on a loopback port, points the app at it
 * (system property obsarix.server), launches the activity the manifest names MAIN/LAUNCHER under
 * Robolectric, lets it settle, saves a PNG of the screen to target/screen.png and prints the texts
 * on it. Run it with: mvn -B test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("obsarix.server", server.url());
        // Frames follow the clock, so endless view animations take turns with everything else.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0).get(0);
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen of " + cls.getSimpleName() + " saved to " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
