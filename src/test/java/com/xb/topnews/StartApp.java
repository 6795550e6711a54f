/*
 * Walks the app from a launcher intent through each activity it starts until the main screen is
 * reached, and renders and prints every screen along the way. The loop in start builds one
 * activity at a time with Robolectric and shows it. It then clicks a skip button if the layout has
 * one, waits in 100 ms clock steps for the activity to start another, and builds that one from the
 * recorded intent. Once a MainActivity appears, it waits for the first tab's list to hold more
 * than one item, lets two more seconds pass, shows it and stops. The shared counter screens
 * numbers the saved files in the order the screens were visited.
 */
package com.xb.topnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.views.MainActivity;
import com.xb.topnews.views.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README, "Start"): runs the app under Robolectric against the news server of
 * stubs/, from the launcher's intent to the main screen with its news, printing each screen (its
 * activity and visible texts) and saving it as target/screen-N-Activity.png. Not a test: run it
 * with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * The rule's server answers the app's requests during the run, and its static await and runFor
     * are what the walk uses to let app time pass.
     */
    @Rule
    public NewsServerRule server = new NewsServerRule();

    /**
     * Count of screens saved so far; show increments it before naming each file, so the first file
     * is numbered 1.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // The same action, category and target that a launcher tap produces, so the splash screen
        // gets a normal start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup takes the activity through create, start and resume before it is shown.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        while (true) {
            // A final copy is needed because the lambdas below cannot capture activity, which the
            // loop reassigns.
            final Activity shown = activity;
            if (shown instanceof MainActivity) {
                // The home page refreshes itself once it shows.
                final MainActivity main = (MainActivity) shown;
                // Each check first moves the clock 100 ms, because advance always returns true,
                // and then reads the item count of the RecyclerView in fragment 0 of the view
                // pager; more than one item means news has arrived.
                NewsServerRule.await(() -> advance() && ((RecyclerView) main.tabAdapter.getFragment(main.viewPager, 0)
                        .getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 1);
                // The pull header closes and the count toast goes.
                NewsServerRule.runFor(Duration.ofMillis(2000));
                // The main screen is the last one, so saving it ends the walk.
                show(shown);
                return;
            }
            // Each other screen is saved before any click, so the image shows it as it arrived.
            show(shown);
            // The guide is left with its skip button, as a user would; the splash moves on alone.
            View skip = shown.findViewById(R.id.btn_skip);
            if (skip != null) {
                // Only layouts containing btn_skip get a click; any other screen is expected to
                // start the next activity on its own timers.
                skip.performClick();
            }
            // A one-element array lets the lambda hand the started intent back out.
            final Intent[] next = new Intent[1];
            // getNextStartedActivity consumes the recorded intent, so the assignment inside the
            // condition keeps the one it returned.
            NewsServerRule.await(() -> advance() && (next[0] = shadowOf(shown).getNextStartedActivity()) != null);
            // The next class is loaded by the name in the intent's component and built with that
            // same intent, so its extras reach the new activity.
            activity = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
        }
    }

    /**
     * Lets the app's clock run on, so its delayed steps (splash time, auto refresh) come due.
     */
    private static boolean advance() {
        // Returning true lets the call open an && chain and run before the real check.
        NewsServerRule.runFor(Duration.ofMillis(100));
        return true;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured to the exact display size from the qualifiers, 360 by 640 dp
        // at xhdpi, which is 720 by 1280 pixels, and laid out at the origin, so the bitmap has a
        // known size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels,
                        View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the first file is target/screen-1-SplashActivity.png; the target directory
        // must already exist, or FileOutputStream throws.
        File png = new File("target", "screen-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The screen header is printed with the full class name and the file path, and each
        // visible text follows on its own indented line.
        System.out.println("== " + activity.getClass().getName() + " (" + png + ")");
        for (String text : visibleTexts(root)) {
            System.out.println("   " + text);
        }
    }

    /**
     * Collects texts depth first, in child order.
     */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE cuts off its whole subtree, since the children of a hidden
        // view are not shown either.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A view off the screen (a closed drawer, a page beside the current one) is not shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        // A view's own text comes before its descendants' texts, so the output reads from the top
        // of the tree down.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
