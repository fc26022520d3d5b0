/*
 * Starts the app the way a phone would, under Robolectric with native graphics on a 360x640 dp
 * xhdpi screen. It resolves the launcher intent and builds each activity fully. For each screen it
 * runs the main looper for half a second, draws the window into a PNG under target/ and prints its
 * name. It pages through the intro's ViewPager and clicks enter. It then builds the activity the
 * intro started and prints the URL its WebView last loaded.
 */
package tt.suc.dexunapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a phone would (not a test): the Application from the
 * manifest, then the launcher activity; prints each screen that comes up and writes a PNG of it
 * under target/. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity intro = show(start(launch), "-page1");

        ViewPager pager = intro.findViewById(R.id.viewPager);
        // Starts at 1 because page 0 was already saved as -page1, so the file suffixes are
        // one-based.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            show(intro, "-page" + (page + 1));
        }
        Button enter = intro.findViewById(R.id.btnEnter);
        System.out.println("press: " + enter.getText());
        enter.performClick();

        // The click only records the intent under Robolectric, so the next activity must be built
        // here.
        Intent next = shadowOf(intro).getNextStartedActivity();
        Activity main = show(start(next), "");
        WebView web = main.findViewById(R.id.webManager);
        System.out.println("loaded URL: " + shadowOf(web).getLastLoadedUrl());
    }

    private static Activity start(Intent intent) throws Exception {
        // Loads the class named in the intent's component and passes the intent along. setup()
        // runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static Activity show(Activity activity, String suffix) throws Exception {
        // Runs tasks due within 500 ms of fake time, such as posted layout or loading work, so the
        // drawing reflects them. The relative PNG path needs a target directory under the working
        // directory.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = "target/screen-" + activity.getClass().getSimpleName() + suffix + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen up: " + activity.getClass().getSimpleName() + " (" + png + ")");
        return activity;
    }
}
