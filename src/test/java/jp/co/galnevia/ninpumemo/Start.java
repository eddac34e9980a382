package jp.co.galnevia.ninpumemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as its host would: the launcher activity of the manifest, the
 * splash screen's delay, then the screen that it opens. Saves a PNG of each screen under target/.
 * Run: mvn -q test -Dtest=Start (with -Dmother=yyyyMMdd to start with the mother's data stored).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestSupport {

    @Test
    public void start() throws Exception {
        String mother = System.getProperty("mother");
        if (mother != null && !mother.isEmpty()) {
            storeMother(Integer.parseInt(mother), 50.0);
        }
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = open(launch);
        for (int n = 1; screen != null; n++) {
            idle(1500);
            save(screen, n);
            Intent intent = next(screen);
            screen = intent == null ? null : open(intent);
        }
    }

    private static void save(Activity activity, int n) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        String name = "target/screen-" + n + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(name)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + n + ": " + activity.getClass().getName() + " -> " + name);
    }
}
