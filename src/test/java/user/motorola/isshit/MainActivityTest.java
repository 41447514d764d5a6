/*
 * Robolectric tests drive MainActivity on a paused choreographer, so its endless animations
 * advance only when a test moves the main looper's clock. Each test calls launch, which sets the
 * activity up, keeps the centre text apart and gathers every other child of the root into
 * banTexts, then runs one frame so the views have sizes and places. The tests then advance time
 * with frames or idleFor and check the layout, the movement and fading, the centre text's pulse,
 * the stop on destroy, and what a tap starts with and without a browser for https links.
 */
package user.motorola.isshit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every background text must show exactly this string.
     */
    private static final String BAN = "BAN THIS SON OF A BITCH!";
    /**
     * The tap must send an ACTION_VIEW intent whose data equals this Uri.
     */
    private static final Uri PROFILE = Uri.parse("https://profile.example/user/000000");

    /**
     * Set by launch; the tests use it both to reach the activity and to drive its lifecycle
     * through destroy.
     */
    private ActivityController<MainActivity> controller;
    private RelativeLayout root;
    private TextView clickable;
    /**
     * JUnit builds a new instance for each test, so the list starts empty and launch fills it
     * once, in child order.
     */
    private final List<TextView> banTexts = new ArrayList<>();

    @Before
    public void pauseChoreographer() {
        // The animations never end: frames run only when the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    private void launch() {
        // setup runs create, start and resume and makes the window visible; it returns only
        // because the paused choreographer holds back the endless animations.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        root = controller.get().findViewById(R.id.rootLayout);
        clickable = controller.get().findViewById(R.id.clickable_text);
        // Any child other than the centre text is cast to TextView, so a child of another kind
        // would throw ClassCastException here.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child != clickable) banTexts.add((TextView) child);
        }
        frames(15); // the first layout
    }

    /** Runs the main looper frame by frame, as a display would; a legacy Animation steps once a call. */
    private static void frames(long millis) {
        // The clock moves in 15 ms slices and millis is rounded up: frames(100) runs 7 slices,
        // which is 105 ms.
        for (long t = 0; t < millis; t += 15) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
    }

    @Test
    public void startShowsCentredTextAndFifteenRandomBanTexts() {
        launch();
        // The manifest must send the package's launch intent to MainActivity.
        Intent launcher = controller.get().getPackageManager().getLaunchIntentForPackage("user.motorola.isshit");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertSame(root, clickable.getParent());
        assertTrue(clickable.getText().length() > 0);
        // The centre of the text must lie within 1 px of the root's centre on each axis.
        assertEquals(root.getWidth() / 2f, clickable.getLeft() + clickable.getWidth() / 2f, 1f);
        assertEquals(root.getHeight() / 2f, clickable.getTop() + clickable.getHeight() / 2f, 1f);
        assertEquals(15, banTexts.size());
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        // This gives the pixels per sp, so dividing a text size by it yields sp: 48 px at 2 px per
        // sp reads as 24 sp.
        float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, metrics);
        for (TextView tv : banTexts) {
            assertEquals(BAN, tv.getText().toString());
            float sp = tv.getTextSize() / scaledDensity;
            assertTrue(sp + " sp", sp >= 20 && sp <= 32);
            assertTrue(tv.getAlpha() >= 0.7f && tv.getAlpha() <= 1f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            // The margins must lie in [0, width − 250) across and [0, height − 100) down, measured
            // in display pixels.
            assertTrue(params.leftMargin >= 0 && params.leftMargin < metrics.widthPixels - 250);
            assertTrue(params.topMargin >= 0 && params.topMargin < metrics.heightPixels - 100);
        }
    }

    @Test
    public void backgroundTextsMoveWithoutJumpsLegAfterLegAndFade() {
        launch();
        float[] x = new float[15], y = new float[15], alpha = new float[15];
        for (int i = 0; i < 15; i++) {
            TextView tv = banTexts.get(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            // getX adds the translation to the left edge, so a match with the margin means nothing
            // has moved the text yet.
            assertEquals(params.leftMargin, tv.getX(), 0.5f);
            assertEquals(params.topMargin, tv.getY(), 0.5f);
            x[i] = tv.getX(); y[i] = tv.getY();
        }
        // A leg covers at most 380 px in at least 1 s, so no frame moves a text far; the first
        // leg lasts under 3 s on this screen, so by 5 s every text is on a later leg.
        for (int frame = 0; frame < 5000 / 15; frame++) {
            // One frame per pass, so a jump between two frames is caught; 333 passes cover 4995
            // ms.
            frames(15);
            for (int i = 0; i < 15; i++) {
                TextView tv = banTexts.get(i);
                // The limit of 10 px leaves room: 380 px over at least 1 s is at most 5.7 px in a
                // 15 ms frame.
                assertTrue("text " + i + " jumped", Math.hypot(tv.getX() - x[i], tv.getY() - y[i]) < 10);
                x[i] = tv.getX(); y[i] = tv.getY();
            }
        }
        // After half a second more, a text still at its place from the last frame counts as
        // stopped.
        frames(500);
        for (int i = 0; i < 15; i++) {
            TextView tv = banTexts.get(i);
            assertTrue("text " + i + " stopped", tv.getX() != x[i] || tv.getY() != y[i]);
            alpha[i] = tv.getAlpha();
        }
        // Each fade picks 1 or 0.1 and the next starts at most 3.6 s later: in 2 minutes every
        // text has faded to both some 30 times over, and never past them.
        float[] min = alpha.clone(), max = alpha.clone();
        for (int step = 0; step < 600; step++) {
            // 600 steps of 200 ms make up the 2 minutes; coarse steps are enough because only the
            // lowest and highest alpha matter.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (int i = 0; i < 15; i++) {
                min[i] = Math.min(min[i], banTexts.get(i).getAlpha());
                max[i] = Math.max(max[i], banTexts.get(i).getAlpha());
            }
        }
        for (int i = 0; i < 15; i++) {
            // Within 0.001, each text must have reached 0.1 and 1 and gone past neither.
            assertEquals("text " + i, 0.1f, min[i], 0.001f);
            assertEquals("text " + i, 1f, max[i], 0.001f);
        }
    }

    @Test
    @Config(qualifiers = "w200dp-h90dp")
    public void onAScreenSmallerThanTheMarginsTextsStillRun() {
        launch(); // every margin and target is 0 here, so legs of zero length follow each other
        // Three seconds of frames must pass without an exception.
        frames(3000);
        assertEquals(15, banTexts.size());
    }

    @Test
    public void centralTextPulsesAndEverythingStopsWhenTheScreenCloses() {
        launch();
        // The centre text runs a legacy Animation, and the first one found after launch is the
        // fade-in.
        Animation fadeIn = clickable.getAnimation();
        assertNotNull(fadeIn);
        // The duration plus 100 ms lets the fade-in end and the next animation start.
        frames(fadeIn.getDuration() + 100);
        Animation fadeOut = clickable.getAnimation();
        assertNotNull(fadeOut);
        assertNotSame(fadeIn, fadeOut);
        frames(fadeOut.getDuration() + 100);
        // The same fade-in object comes back after the fade-out, so the pulse takes turns between
        // two animations.
        assertSame(fadeIn, clickable.getAnimation());
        // After destroy, the centre animation must be gone and no background text may move.
        controller.pause().stop().destroy();
        float[] x = new float[15];
        for (int i = 0; i < 15; i++) x[i] = banTexts.get(i).getX();
        frames(2000);
        assertNull(clickable.getAnimation());
        // The tolerance of zero makes even the smallest movement after destroy fail.
        for (int i = 0; i < 15; i++) assertEquals("text " + i + " moves after destroy", x[i], banTexts.get(i).getX(), 0f);
    }

    @Test
    public void tapOpensTheProfileInABrowser() {
        // This activity, added only to the shadow package manager with a default-category https
        // VIEW filter, gives the tap's intent a target to resolve to.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        launch();
        // It is registered after launch and before the click, so the lookup made by the tap finds
        // it.
        shadowOf(controller.get().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(controller.get().getPackageManager()).addIntentFilterForActivity(browser, filter);

        assertTrue(clickable.performClick());
        // Two seconds let any delayed start or animation clean-up run before the checks.
        frames(2000);

        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(PROFILE, started.getData());
        // With a browser present, no toast may appear, and the tap must have cleared the centre
        // animation.
        assertNull(ShadowToast.getLatestToast());
        assertNull(clickable.getAnimation());
    }

    @Test
    public void tapWithoutABrowserShowsAToastAndStartsNothing() {
        launch();
        assertTrue(clickable.performClick());
        // With no activity for https VIEW, the tap must show this toast text and start nothing.
        assertEquals("Nessun browser disponibile", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
