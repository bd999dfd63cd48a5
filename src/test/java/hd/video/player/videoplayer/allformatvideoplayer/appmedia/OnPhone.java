package hd.video.player.videoplayer.allformatvideoplayer.appmedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import phone.Phone;

/**
 * Tests on the simulated phone: the sample videos go onto its storage, "0" as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class OnPhone {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies the sample video ("wide" 64x36 2 s, "tall" 36x64 3 s, "long" 32x32 5 min, "two"
     * 64x36 2 s with two audio tracks) to the path under the storage root.
     */
    File put(String path, String sample) throws IOException {
        File file = new File(tmp.getRoot(), "0/" + path);
        file.getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("/videos/" + sample + ".mp4"), file.toPath());
        return file;
    }

    void boot() {
        Phone.boot(new File(tmp.getRoot(), "0"));
    }

    static void allowModifySystemSettings(boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A finger on the view's middle for the time given, then lifted, as the list receives it.
     */
    static void touch(View list, View view, long holdMs) {
        float x = view.getX() + view.getWidth() / 2f;
        float y = view.getY() + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMs);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }
}
