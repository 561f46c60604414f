/*
 * Launches the app through AppHost until the top live activity shows a RecyclerView with items,
 * lets background work run another 300 ms, then prints the decor view's tree and renders that view
 * into a PNG file.
 */
package com.brarelia.today.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as Android would (README), until the home screen shows the cover feed,
 * then prints the screen's view tree and writes a PNG screenshot.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        final AppHost host = new AppHost();
        System.out.println("content service stand-in: " + System.getProperty("content.service.base"));
        // Checked after each host step; a null current activity counts as not yet, and after 20
        // seconds the host throws.
        Activity activity = host.launch(() -> Views.filledList(host.current()) != null);
        System.out.println("application: " + host.app.getClass().getName() + ", activity: " + activity.getClass().getName());
        host.runFor(300);
        View root = activity.getWindow().getDecorView();
        System.out.println(AppHost.tree(root));
        // The start.screenshot property overrides the path; mkdirs uses the absolute parent so a
        // relative default still has one.
        File png = new File(System.getProperty("start.screenshot", "target/home-screen.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
