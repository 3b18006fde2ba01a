/*
 * Runs QuestionActivity under Robolectric and drives its elastic menu with real touch events,
 * reading the menu's private item list by reflection to find where each item sits. The helpers
 * share the activity, the menu container and the menu view set up by start. touch dispatches one
 * event at screen coordinates and then redraws, because the menu moves and paints during drawing.
 * The tests cover dragging across items and releasing, fit on a high-density screen, the delayed
 * More item, the name label, each item action, relayout on rotation and the tablet flag.
 */
package com.telbeza.testzapp.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.elasticmenu.menuitem.MenuItem;
import com.library.elasticmenu.menuview.ElasticMenuView;
import com.library.elasticmenu.util.ElasticMenuLauncher;
import com.library.elasticmenu.util.LayoutDimensions;
import com.telbeza.testzapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the real elastic menu of QuestionActivity on the default 320x470 phone screen. */
@RunWith(RobolectricTestRunner.class)
public class QuestionMenuTest {

    private QuestionActivity activity;
    /**
     * The menu's RelativeLayout box; item origins are relative to it, so its x turns them into
     * screen x.
     */
    private ViewGroup container;
    /**
     * Replaced in the More test by a menu built by hand, so the helpers follow the new view.
     */
    private ElasticMenuView menu;

    private void start(ActivityController<QuestionActivity> controller) {
        // setup runs create, start and resume and makes the activity visible, so the views have
        // their sizes.
        activity = controller.setup().get();
        container = activity.findViewById(R.id.menuLayoutContainer);
        // The menu view is taken as the first child of menuLayout.
        menu = (ElasticMenuView) ((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(0);
        // A first draw lets the menu paint and place its launcher before any touch.
        draw();
    }

    /** The menu paints from its second draw and moves its container while drawing; idle lays it out. */
    private Bitmap draw() {
        return QuestionActivityStart.drawScreen(activity);
    }

    /** Sends the touch at these screen coordinates and returns the screen drawn after it. */
    private Bitmap touch(int action, int x, int y) {
        // Uses downTime, eventTime and metaState of 0; the asserts confirm that the event's raw
        // coordinates equal the given screen position.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        assertEquals(x, event.getRawX(), 0f);
        assertEquals(y, event.getRawY(), 0f);
        activity.dispatchTouchEvent(event);
        // recycle returns the event to its pool, so it must not be used afterwards.
        event.recycle();
        return draw();
    }

    private void pressLauncher() {
        int[] launcher = new int[2];
        menu.getLocationOnScreen(launcher);
        // Presses 24px right of and below the menu view's on-screen corner.
        touch(MotionEvent.ACTION_DOWN, launcher[0] + 24, launcher[1] + 24);
    }

    private List<MenuItem> items() {
        // Reads the private menuItemList field by reflection, so the items' live selection state
        // and positions can be checked.
        return ReflectionHelpers.getField(menu, "menuItemList");
    }

    private MenuItem item(String name) {
        for (MenuItem item : items()) if (item.getMenuItemName().equals(name)) return item;
        // Fails the test with the missing item's name as the message.
        throw new AssertionError(name);
    }

    private int centreX(MenuItem item) {
        // Adds the container's x to the item's origin and half its image width; for example, a
        // container at 48 and an item at 100 with a 48px image give 172.
        return (int) container.getX() + item.getXOrigin() + item.getImageWidth() / 2;
    }

    private int rootColor() {
        // Expects the root's background to be a ColorDrawable; the cast fails otherwise.
        return ((ColorDrawable) activity.findViewById(R.id.questionRoot).getBackground()).getColor();
    }

    @Test
    public void dragOverItemsHighlightsOnlyTheOneUnderTheFingerAndReleaseRunsIt() {
        start(Robolectric.buildActivity(QuestionActivity.class));
        // Kept so the release can be checked to restore this very drawable, not just an equal
        // colour.
        Drawable original = activity.findViewById(R.id.questionRoot).getBackground();
        int originalColor = rootColor();
        TextView name = activity.findViewById(R.id.tvMenuItemName);

        pressLauncher();
        // Pressing the launcher opens the container to 300px tall.
        assertEquals(300, container.getHeight());
        for (MenuItem item : items()) {
            int left = (int) container.getX() + item.getXOrigin();
            // Every item must lie fully inside the 320px screen width.
            assertTrue(item.getMenuItemName(), left >= 0 && left + item.getImageWidth() <= 320);
        }

        // Up out of the bottom band, then left from the rightmost item over several to Search.
        String[] sweep = {"Backup", "Annotate", "Smaller text", "Larger text", "Search"};
        // Each move lands at the centre of one item, so the sweep passes over the items in turn
        // and any highlight left behind would show.
        for (String over : sweep) touch(MotionEvent.ACTION_MOVE, centreX(item(over)), 400);
        // While an item is highlighted, the screen root is dimmed to rgb(97, 97, 97).
        assertEquals(Color.rgb(97, 97, 97), rootColor());
        for (MenuItem item : items()) {
            // Only Search may be selected; a highlight left on any item passed over fails here.
            assertEquals(item.getMenuItemName(), item.getMenuItemName().equals("Search"), item.isItemSelected());
        }
        // The name label shows the item under the finger.
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Search", name.getText().toString());

        // Releasing over Search runs its action, which reveals the search field.
        touch(MotionEvent.ACTION_UP, centreX(item("Search")), 400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etSearch).getVisibility());
        assertEquals(View.GONE, name.getVisibility());
        // After release the container goes back to its closed height of 48px.
        assertEquals(48, container.getHeight());
        // assertSame proves the original background object is put back, not a new drawable of the
        // same colour.
        assertSame(original, activity.findViewById(R.id.questionRoot).getBackground());
        assertEquals(originalColor, rootColor());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theOpenMenuEndsAtTheRightEdgeOfAHighDensityScreen() {
        // xhdpi doubles the pixels per dp, so a layout sized in dp must still end within the wider
        // pixel width.
        start(Robolectric.buildActivity(QuestionActivity.class));
        pressLauncher();
        MenuItem last = items().get(items().size() - 1);
        int right = (int) container.getX() + last.getXOrigin() + last.getImageWidth();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The last item's right edge must fall within 20px inside the screen's right edge: not
        // past it, and without a wide gap.
        assertTrue(right + " of " + width, right <= width && right >= width - 20);
    }

    @Test
    public void restingOnMoreOpensTheMoreMenuASecondLaterWithoutHoldingUpTheTouch() {
        start(Robolectric.buildActivity(QuestionActivity.class));
        // The library's "More" item, last in place of Backup, in a menu built as the activity builds its own.
        ArrayList<MenuItem> withMore = new ArrayList<>(items());
        // The More item reuses the Backup icons, and its action only returns true.
        MenuItem more = new MenuItem(activity, R.drawable.menu_backup, R.drawable.menu_backup_highlighted, "More");
        more.addAction(() -> true);
        // Replaces the last item, Backup, and keeps the other items in their order.
        withMore.set(withMore.size() - 1, more);
        ViewGroup menuLayout = activity.findViewById(R.id.menuLayout);
        // The old menu view is removed, so only the new one takes touches.
        menuLayout.removeAllViews();
        RelativeLayout box = (RelativeLayout) container;
        menu = new ElasticMenuView(activity, box, activity.findViewById(R.id.tvMenuItemName), withMore,
                new ElasticMenuLauncher(activity, R.drawable.launcher), new LayoutDimensions(activity, box), activity);
        menuLayout.addView(menu);
        // A draw lets the new menu paint and place its launcher.
        draw();
        TextView name = activity.findViewById(R.id.tvMenuItemName);

        pressLauncher();
        // The finger rests over More without lifting.
        touch(MotionEvent.ACTION_MOVE, centreX(more), 400);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("More", name.getText().toString());
        // Advances the main looper's clock by one second and runs the delayed message; no touch
        // event is sent in the meantime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw();
        assertEquals(View.GONE, name.getVisibility());
        // The name label is hidden, and the container stays open at 300px.
        assertEquals(300, container.getHeight());
    }

    /**
     * Native graphics mode makes the bitmap hold real rendered pixels that can be counted.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNameOfTheItemUnderTheFingerIsDrawnBelowTheItemRow() {
        start(Robolectric.buildActivity(QuestionActivity.class));
        pressLauncher();
        // Keeps the bitmap drawn after the move, with Search under the finger.
        Bitmap screen = touch(MotionEvent.ACTION_MOVE, centreX(item("Search")), 400);

        TextView name = activity.findViewById(R.id.tvMenuItemName);
        // The label's top must be at or below the bottom of the item row, measured here from
        // Search.
        assertTrue(name.getTop() >= item("Search").getYOrigin() + item("Search").getImageHeight());
        int[] at = new int[2];
        name.getLocationOnScreen(at);
        int dark = 0;
        // Counts the pixels in the label's screen rectangle whose brightest channel is under 100,
        // so the pixel is dark in all three channels.
        for (int x = at[0]; x < at[0] + name.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + name.getHeight(); y++) {
                int pixel = screen.getPixel(x, y);
                if (Math.max(Color.red(pixel), Math.max(Color.green(pixel), Color.blue(pixel))) < 100) dark++;
            }
        }
        // More than 20 dark pixels shows the text was actually painted, not just an empty label
        // made visible.
        assertTrue("dark text pixels: " + dark, dark > 20);
    }

    @Test
    public void eachItemActionOfTheLiveMenuHasItsEffect() {
        start(Robolectric.buildActivity(QuestionActivity.class));
        TextView question = activity.findViewById(R.id.tvQuestion);
        float size = question.getTextSize();
        // The actions are invoked directly, not by touch; Larger text returns true.
        assertTrue(item("Larger text").getMenuItemAction().invoke());
        assertTrue(question.getTextSize() > size);
        size = question.getTextSize();
        item("Smaller text").getMenuItemAction().invoke();
        assertTrue(question.getTextSize() < size);
        item("Notes").getMenuItemAction().invoke();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etNotes).getVisibility());
        item("Search").getMenuItemAction().invoke();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etSearch).getVisibility());
        item("Voice Notes").getMenuItemAction().invoke();
        // Voice Notes starts an activity with the record-sound action, which Robolectric records
        // instead of launching.
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(item("Annotate").getMenuItemAction().invoke());
        // Annotate returns true but does not finish the activity; Back does.
        assertFalse(activity.isFinishing());
        item("Back").getMenuItemAction().invoke();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationRelaysTheMenuOutForTheLandscapeWidth() {
        ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class);
        start(controller);
        // In portrait the container is the 320px screen width less 48px.
        assertEquals(320 - 48, container.getLayoutParams().width);
        // +land keeps the current qualifiers and adds landscape, so the width becomes 470.
        RuntimeEnvironment.setQualifiers("+land");
        // Delivers the rotated configuration to the running activity; the width is then read from
        // the container found before the change.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        // The same 48px is taken off the landscape width.
        assertEquals(470 - 48, container.getLayoutParams().width);
    }

    @Test
    public void isTabletOnlyOnSw600dp() {
        start(Robolectric.buildActivity(QuestionActivity.class));
        // isTablet is a library resource, and it is false under the default qualifiers.
        assertFalse(activity.getResources().getBoolean(com.library.elasticmenu.R.bool.isTablet));
        RuntimeEnvironment.setQualifiers("+sw600dp");
        // A new activity is started after adding sw600dp, so its resources load with the new
        // qualifier.
        start(Robolectric.buildActivity(QuestionActivity.class));
        assertTrue(activity.getResources().getBoolean(com.library.elasticmenu.R.bool.isTablet));
    }
}
