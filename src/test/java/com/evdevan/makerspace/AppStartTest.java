/*
 * Starts the app the way the launcher would, waits for its first screen to fill in, then renders
 * that screen to a PNG at a fixed size. It prints every visible text and checks that the home tab
 * label is among them.
 */
package com.evdevan.makerspace;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start: runs the server stand-in, launches the manifest's launcher activity as Android does,
 * writes a screenshot to target/screenshots/start.png and prints the texts the screen shows.
 * Run alone with: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsTheBuyerHome() throws Exception {
        Activity activity = launchApp();
        final View root = activity.getWindow().getDecorView();
        // Twelve visible texts counts as loaded; waitUntil polls 750 times, 20 ms apart, so the
        // test fails after roughly 15 seconds if fewer show.
        waitUntil(() -> texts(root).size() >= 12);
        List<String> texts = texts(root);
        // Measuring exactly at 720 by 1280 keeps the screenshot size independent of the emulated
        // display; layout has to follow measure before draw can paint anything.
        root.measure(View.MeasureSpec.makeMeasureSpec(360 * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640 * 2, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // mkdirs creates the screenshots folder on a clean build, where FileOutputStream would
        // otherwise fail.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " (" + out + "):");
        for (String t : texts) {
            System.out.println("  " + t);
        }
        assertTrue(texts.contains("首页"));
    }
}
