package net.tordavan.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (README): launches the LAUNCHER with the
 * stand-ins from stubs/, follows start-up to the map screen, prints each activity it reaches and
 * saves the screen as target/map-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("web service stand-in: " + AppHarness.stub().baseUrl());
        Activity activity = AppHarness.launch();
        System.out.println("activity: " + activity.getClass().getName());
        Intent next = AppHarness.nextActivity(activity, 20000);
        while (next != null) {
            activity = AppHarness.start(next);
            System.out.println("activity: " + activity.getClass().getName());
            next = AppHarness.nextActivity(activity, 2000);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/map-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
