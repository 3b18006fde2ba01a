package com.telbeza.testzapp.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app, launches QuestionActivity and saves its screen as
 * target/question-screen.png. Run with: mvn -B test -Dtest=QuestionActivityStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionActivityStart {

    @Test
    public void start() throws Exception {
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);
        // Runs posted main-thread work so the layout is done before drawing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Bitmap bitmap = drawScreen(activity);
        // The target folder must already exist, because FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream(new File("target", "question-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Draws the screen into a bitmap. The menu view paints its launcher from its second draw on,
     * and moves it into place while drawing, so the third draw shows the launcher where it stays.
     */
    static Bitmap drawScreen(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view not yet laid out has width 0,
        // and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int pass = 0; pass < 3; pass++) {
            screen.draw(new Canvas(bitmap));
            // Idling between passes runs what each draw posts before the next draw.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return bitmap;
    }
}
