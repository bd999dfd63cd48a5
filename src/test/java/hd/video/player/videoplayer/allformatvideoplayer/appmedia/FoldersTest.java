/*
 * Robolectric tests of the folder list of AllFoldersActivity. start() lays out four video files in
 * three directories, calls boot() and waits for the folders to load. The tests then drive the
 * FoldersFragment through row taps and long presses, its action-mode menu and its dialogs, and
 * check the rows, the started intent, the dialog texts and the files on disk. Rows are read from
 * the RecyclerView's attached children, so each test sees the order the adapter shows.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.AllFoldersActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.VideoListActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.fragment.FoldersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

public class FoldersTest extends OnPhone {

    private AllFoldersActivity activity;
    /**
     * The loading bar's visibility right after setup, before the wait, so a test can check that it
     * showed during the load.
     */
    private int loadingAtStart;

    /**
     * As tapOpensTheFoldersVideoList shows, files land under tmp's "0" directory, so d.mp4 sits in
     * that directory itself and is listed as "Internal Storage".
     */
    private FoldersFragment start() throws Exception {
        put("Zoo/a.mp4", "wide");
        put("apple/b.mp4", "wide");
        put("apple/c.mp4", "tall");
        put("d.mp4", "tall");
        boot();
        activity = Robolectric.buildActivity(AllFoldersActivity.class).setup().get();
        loadingAtStart = activity.loadingBar.getVisibility();
        // Rows are only read after the bar is GONE, which marks the end of the load.
        Phone.waitFor(() -> activity.loadingBar.getVisibility() == View.GONE);
        idle(0);
        return (FoldersFragment) activity.getFragmentManager().findFragmentByTag("home");
    }

    /**
     * Only attached child views count, so rows scrolled off screen would be missing.
     */
    private static List<String> rows(FoldersFragment fragment) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fragment.rvFolders.getChildCount(); i++) {
            View row = fragment.rvFolders.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_folder_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_total_videos)).getText());
        }
        return rows;
    }

    /**
     * A 700 ms hold acts as a long press, as the selection test shows; the 0 in tap acts as a
     * plain tap.
     */
    private void longPress(FoldersFragment fragment, int row) {
        touch(fragment.rvFolders, fragment.rvFolders.getChildAt(row), 700);
    }

    private void tap(FoldersFragment fragment, int row) {
        touch(fragment.rvFolders, fragment.rvFolders.getChildAt(row), 0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startLoadsTheFoldersSortedByName() throws Exception {
        FoldersFragment fragment = start();
        assertEquals(View.VISIBLE, loadingAtStart);
        assertEquals("All Folders", activity.getSupportActionBar().getTitle());
        // Names compare by character code: "0" (the root, shown as Internal Storage) before "Zoo"
        // before "apple", whose first letter shows capitalized; one video reads "Video", two read
        // "Videos".
        assertEquals(asList("Internal Storage | 1 Video", "Zoo | 1 Video", "Apple | 2 Videos"), rows(fragment));
    }

    @Test
    public void pullToRefreshReloadsTheFolders() throws Exception {
        FoldersFragment fragment = start();
        // Removes Zoo's media-store row only; its file stays on disk.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + " LIKE ?", new String[]{"%/Zoo/%"});
        // What the layout calls when a pull ends (the pull's own animation needs a drawn screen).
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(fragment.swipeRefreshLayout, "mListener")).onRefresh();
        // The refresh is done once the layout stops showing it as refreshing.
        Phone.waitFor(() -> !fragment.swipeRefreshLayout.isRefreshing());
        assertEquals(asList("Internal Storage | 1 Video", "Apple | 2 Videos"), rows(fragment));
    }

    @Test
    public void tapOpensTheFoldersVideoList() throws Exception {
        FoldersFragment fragment = start();
        // Row 2 is apple; the extras carry its absolute path and its name as on disk, not
        // capitalized.
        tap(fragment, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(tmp.getRoot(), "0/apple").getPath(), intent.getStringExtra("folder_path"));
        assertEquals("apple", intent.getStringExtra("folder_name"));
    }

    @Test
    public void longPressSelectsAndTapsToggleUntilNoneIsLeft() throws Exception {
        FoldersFragment fragment = start();
        // Row 0 is Internal Storage; taps toggle folders in and out of the selection, and while
        // the action mode is open a tap starts no activity.
        longPress(fragment, 0);
        assertEquals("1 selected", fragment.actionMode.getTitle());
        tap(fragment, 2);
        assertEquals("2 selected", fragment.actionMode.getTitle());
        tap(fragment, 0);
        assertEquals("1 selected", fragment.actionMode.getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(fragment, 2);
        // Deselecting the last folder ends the action mode.
        assertNull(fragment.actionMode);
    }

    @Test
    public void deleteRemovesTheFoldersAndTheirVideosOnOk() throws Exception {
        FoldersFragment fragment = start();
        File zoo = new File(tmp.getRoot(), "0/Zoo/a.mp4");
        longPress(fragment, 1);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // Cancel leaves the three rows and keeps the action mode, which the next delete reuses.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        idle(0);
        assertEquals(3, fragment.rvFolders.getChildCount());

        fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Waits until Zoo's file is gone and AllFoldersActivity.videos holds the three other
        // videos.
        Phone.waitFor(() -> !zoo.exists() && AllFoldersActivity.videos.size() == 3);
        assertEquals(asList("Internal Storage | 1 Video", "Apple | 2 Videos"), rows(fragment));
        assertNull(fragment.actionMode);
        // Only the selected folder's files go.
        assertTrue(new File(tmp.getRoot(), "0/apple/b.mp4").exists());
    }

    @Test
    public void detailsShowOneFolderOrTheSelectionsTotal() throws Exception {
        FoldersFragment fragment = start();
        File apple = new File(tmp.getRoot(), "0/apple");
        long appleSize = new File(apple, "b.mp4").length() + new File(apple, "c.mp4").length();
        longPress(fragment, 2);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_details, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected KiB text holds only while apple's total is from 1024 bytes up to under 1
        // MiB, the range humanReadableByteCount writes in KiB.
        assertEquals(asList("apple", apple.getPath(), "2", String.format("%.1f KiB", appleSize / 1024.0)), asList(text(dialog, R.id.folder_name),
                text(dialog, R.id.folder_path), text(dialog, R.id.total_videos), text(dialog, R.id.size)));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        // With apple still selected, tapping row 1 adds Zoo; details then switch to the
        // selection's count and summed size.
        tap(fragment, 1);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_details, 0);
        dialog = ShadowDialog.getLatestDialog();
        long zooSize = new File(tmp.getRoot(), "0/Zoo/a.mp4").length();
        assertEquals("2", text(dialog, R.id.total_selected));
        assertEquals(String.format("%.1f KiB", (appleSize + zooSize) / 1024.0), text(dialog, R.id.video_size));
    }
}
