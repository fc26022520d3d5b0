/*
 * Robolectric tests of the intro screen and, through it, the behaviour it inherits from
 * BaseActivity. They check that its three pages show the seeded pictures and that enter starts the
 * main screen and finishes the intro. They also check that a closeAll broadcast finishes it only
 * for the value 1, and that showDialog and showMsg put up an alert dialog and a toast.
 */
package tt.suc.dexunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tt.suc.dexunapp.TestSupport.idle;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The intro, and BaseActivity through it. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {

    @Test
    public void showsSeededPicturesAndEnterOpensMainScreen() {
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] ids = {R.id.ivpager1, R.id.ivpager2, R.id.ivpager3};
        // Each page's picture is identified by the ARGB colour of its top-left pixel, listed in
        // page order.
        int[] colours = {0xFF1E5AC8, 0xFF28A046, 0xFFF0961E};
        for (int page = 0; page < 3; page++) {
            // Moving to the page without animation and then idling lets the page be created, so
            // its ImageView can be found.
            pager.setCurrentItem(page, false);
            idle();
            ImageView image = intro.findViewById(ids[page]);
            assertEquals(colours[page], ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        }
        intro.findViewById(R.id.btnEnter).performClick();
        assertEquals(DexunXiaomiActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Clicking enter must start the main activity and also finish the intro.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void closeAllBroadcastFinishesOnlyWithOne() {
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        // The receiver listens for this action and reads the closeAll extra. The value 2 leaves
        // the activity running, and only 1 finishes it.
        intro.sendBroadcast(new Intent("tt.suc.dexunapp.baseActivity").putExtra("closeAll", 2));
        // idle() delivers the queued broadcast before isFinishing is read.
        idle();
        assertFalse(intro.isFinishing());
        intro.sendBroadcast(new Intent("tt.suc.dexunapp.baseActivity").putExtra("closeAll", 1));
        idle();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void showDialogAndShowMsgShow() {
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        intro.showDialog("标题", "内容");
        // showDialog puts its second argument in the dialog's message, and the dialog must be
        // showing.
        assertEquals("内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        intro.showMsg("提示");
        assertEquals("提示", ShadowToast.getTextOfLatestToast());
    }
}
