/*
 * Exercises the video list screens on the simulated phone: one folder's list, the all-videos list,
 * and the per-row popup menu for delete, details and share. bootWithMovies puts three videos
 * directly in Movies and one in Movies/Old and boots the phone; openMovies then opens that
 * folder's list and runs the looper so rows are bound. The helpers rows, title and menu read or
 * drive the RecyclerView's laid-out children, so a row number means a child on screen. Tests check
 * started intents, dialogs, toasts, preferences, files and the media store.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.AllFoldersActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.AllVideoActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.VideoListActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.VideoPlayerActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Video;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.splashdata.tokendata.Glob;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

public class VideoListsTest extends OnPhone {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by bootWithMovies; openMovies and the delete checks read it, so bootWithMovies must
     * run first or movies.getPath() throws a NullPointerException.
     */
    private File movies;

    private void bootWithMovies() throws Exception {
        put("Movies/a.mp4", "wide");
        put("Movies/b.mp4", "tall");
        put("Movies/c.mp4", "wide");
        put("Movies/Old/d.mp4", "wide");
        movies = new File(tmp.getRoot(), "0/Movies");
        boot();
    }

    private AppCompatActivity openMovies() {
        Intent intent = new Intent(context, VideoListActivity.class)
                .putExtra("folder_path", movies.getPath()).putExtra("folder_name", "Movies");
        AppCompatActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        // Runs pending main-looper work so the rows exist when the test looks for them.
        idle(0);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rv_videos);
    }

    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            View row = list(activity).getChildAt(i);
            // One string per row, title, duration and resolution, such as "a 0:02 64x36".
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_duration)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_resolution)).getText());
        }
        return rows;
    }

    /**
     * Opens the row's menu and picks the item at that place in it.
     */
    private static void menu(Activity activity, int row, int item) {
        // The row's more button opens a popup; its first ListView holds the menu items.
        list(activity).getChildAt(row).findViewById(R.id.ivMore).performClick();
        idle(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = Phone.find(popup.getContentView(), ListView.class).get(0);
        // As the tests use them, item 0 is delete, 1 details and 2 share.
        items.performItemClick(null, item, item);
        idle(0);
    }

    @Test
    public void folderListShowsItsOwnVideosUnderItsName() throws Exception {
        bootWithMovies();
        AppCompatActivity activity = openMovies();
        assertEquals("Movies", activity.getSupportActionBar().getTitle());
        // d is in Movies/Old, so the Movies list is expected to show only a, b and c.
        assertEquals(asList("a 0:02 64x36", "b 0:03 36x64", "c 0:02 64x36"), rows(activity));
        assertNotNull(((ImageView) list(activity).getChildAt(0).findViewById(R.id.iv_video_thumb)).getDrawable());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allVideosHasItsOwnLauncherEntryAndListsEveryVideo() throws Exception {
        bootWithMovies();
        // Launcher activities of this package only, each recorded as label and class name.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(entry.loadLabel(context.getPackageManager()) + " " + entry.activityInfo.name);
        }
        assertTrue(entries.toString(), entries.contains("All Videos " + AllVideoActivity.class.getName()));

        AppCompatActivity activity = Robolectric.buildActivity(AllVideoActivity.class).setup().get();
        idle(0);
        assertEquals("All Videos", activity.getSupportActionBar().getTitle());
        // The all-videos list includes d from the subfolder, after the three in Movies.
        assertEquals(asList("a 0:02 64x36", "b 0:03 36x64", "c 0:02 64x36", "d 0:02 64x36"), rows(activity));
    }

    @Test
    public void tapPlaysWithTheSettingsPermissionAndAsksForItWithout() throws Exception {
        bootWithMovies();
        // The same checks run on the folder list and on the all-videos list; row 1 is b on both.
        for (Activity activity : asList(openMovies(), Robolectric.buildActivity(AllVideoActivity.class).setup().get())) {
            idle(0);
            allowModifySystemSettings(false);
            // Without the permission a tap opens this app's page of the write-settings screen and
            // shows a toast instead of playing.
            list(activity).getChildAt(1).performClick();
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
            assertEquals("package:" + context.getPackageName(), settings.getDataString());
            assertEquals("Please allow this permission after access video player", ShadowToast.getTextOfLatestToast());

            allowModifySystemSettings(true);
            list(activity).getChildAt(1).performClick();
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
            // The player gets the whole list and the tapped index in one bundle.
            Bundle info = play.getBundleExtra("video_info");
            assertEquals(1, info.getInt("video_index"));
            Video video = ((List<Video>) info.getSerializable("video_list")).get(1);
            assertEquals("b", video.getTitle());
            // Playing also records a played_ flag for the video's id in the video_player
            // preferences.
            assertTrue(context.getSharedPreferences("video_player", 0).getBoolean("played_" + video.get_ID(), false));
        }
    }

    @Test
    public void deleteRemovesTheRowTheFileAndTheStoreRowRefreshesTheFolderCountsAndLaterRowsKeepTheirOwnVideo() throws Exception {
        // These two join Movies before boot, giving it five videos directly in it, so two rows can
        // be deleted and a third still checked.
        put("Movies/c2.mp4", "tall");
        put("Movies/c3.mp4", "wide");
        bootWithMovies();
        allowModifySystemSettings(true);
        // The folders screen is started so AllFoldersActivity.folders is filled; the wait below
        // reads its Movies count.
        AllFoldersActivity home = Robolectric.buildActivity(AllFoldersActivity.class).setup().get();
        Phone.waitFor(() -> home.loadingBar.getVisibility() == View.GONE);
        for (int screen = 0; screen < 2; screen++) {
            Activity activity = screen == 0 ? openMovies() : Robolectric.buildActivity(AllVideoActivity.class).setup().get();
            idle(0);
            // Titles are read before deleting, as rows shift once the first two are gone.
            File first = new File(movies, title(activity, 0) + ".mp4");
            File below = new File(movies, title(activity, 1) + ".mp4");
            String next = title(activity, 2);
            int rows = list(activity).getChildCount();
            menu(activity, 0, 0);
            // Cancelling the delete dialog must leave every row in place.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
            idle(0);
            assertEquals(rows, list(activity).getChildCount());

            menu(activity, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            menu(activity, 1, 0); // the row below, before the list is laid out again
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            // Waits until both files and their media store rows are gone and the Movies count
            // matches the files left directly in Movies.
            Phone.waitFor(() -> !first.exists() && stored(first) == 0 && !below.exists() && stored(below) == 0
                    && AllFoldersActivity.folders.stream().filter(folder -> folder.getName().equals("Movies"))
                    .findFirst().get().getTotalVideos() == movies.listFiles(File::isFile).length);
            idle(1000);
            assertEquals(rows - 2, list(activity).getChildCount());

            // After two deletions, row 0 must open the video that was third, so the list sent to
            // the player matches the rows on screen.
            list(activity).getChildAt(0).performClick();
            Bundle info = shadowOf(activity).getNextStartedActivity().getBundleExtra("video_info");
            assertEquals(next, ((List<Video>) info.getSerializable("video_list")).get(info.getInt("video_index")).getTitle());
        }
    }

    private static String title(Activity activity, int row) {
        return ((TextView) list(activity).getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    private int stored(File video) {
        // Counts media store video rows whose DATA column is exactly this file's path; 0 means the
        // row was removed.
        Cursor store = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + " = ?", new String[]{video.getPath()}, null);
        int count = store.getCount();
        store.close();
        return count;
    }

    @Test
    public void detailsShowTheVideosData() throws Exception {
        bootWithMovies();
        Activity activity = openMovies();
        // Details of row 1, which is b.
        menu(activity, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.video_title, R.id.video_name, R.id.video_path, R.id.video_mime,
                R.id.video_resolution, R.id.video_duration, R.id.video_size}) {
            texts.add(((TextView) dialog.findViewById(id)).getText().toString());
        }
        File b = new File(movies, "b.mp4");
        // Size is the file length in KiB to one decimal; the date added is only checked to be
        // non-empty.
        assertEquals(asList("b", "b.mp4", b.getPath(), "video/mp4", "36x64", "0:03", String.format("%.1f KiB", b.length() / 1024.0)), texts);
        assertFalse(((TextView) dialog.findViewById(R.id.video_date_added)).getText().toString().isEmpty());
    }

    @Test
    public void shareSendsTheVideosContentUriWithTheAppsNameAndLink() throws Exception {
        bootWithMovies();
        Activity activity = openMovies();
        // Share for row 2, which is c.
        menu(activity, 2, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals("Video Player\nCreated By : " + Glob.app_link, send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a content URI from the app's provider, under external_files, with the path
        // relative to the storage root.
        assertEquals(Uri.parse("content://" + context.getPackageName() + ".provider/external_files/Movies/c.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
