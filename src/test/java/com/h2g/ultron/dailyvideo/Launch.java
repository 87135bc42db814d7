/*
 * Launches the app as Android would, prints the tile names and saves the drawn screen as a PNG for
 * inspection.
 */
package com.h2g.ultron.dailyvideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app under Robolectric (README: mvn -q test -Dtest=Launch): prints the tiles, saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity activity = Screens.launch();
        System.out.println("Tiles: " + String.join(", ", Screens.tiles(activity)));
        View screen = activity.getWindow().getDecorView();
        // The decor view has its size after launch's setup, and ARGB_8888 keeps full colour.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target/ is Maven's build folder. PNG is lossless, so the quality value 100 has no
        // effect, and try-with-resources closes the file.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
