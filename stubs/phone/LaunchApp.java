/*
 * Starts the app's launcher activity directly through Robolectric on the booted simulated phone.
 * It waits until no progress bar is shown, prints each toolbar title and each visible list row
 * with its texts joined by " | ", and saves a PNG of the drawn screen.
 */
package phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on the simulated phone (Robolectric): boots the phone with the folder named by
 * -Dstorage as its storage, starts the launcher activity as the phone's launcher would, lets it
 * load, then prints what the screen shows and saves it as target/screen.png.
 * Run: mvn -q test -Dtest=LaunchApp -Dstorage=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        File storage = new File(System.getProperty("storage", "")).getAbsoluteFile();
        if (!storage.isDirectory()) {
            throw new IllegalArgumentException("-Dstorage must name a folder, not " + storage);
        }
        Phone.boot(storage);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        Phone.waitFor(() -> Phone.find(screen, ProgressBar.class).stream().noneMatch(View::isShown));

        for (Toolbar toolbar : Phone.find(screen, Toolbar.class)) {
            System.out.println(toolbar.getTitle());
        }
        for (RecyclerView list : Phone.find(screen, RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                for (TextView text : Phone.find(list.getChildAt(i), TextView.class)) {
                    texts.add(text.getText().toString());
                }
                System.out.println("  " + String.join(" | ", texts));
            }
        }
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as " + png);
    }
}
