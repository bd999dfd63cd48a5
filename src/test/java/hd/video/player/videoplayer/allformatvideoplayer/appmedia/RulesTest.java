/*
 * Checks the app's rules outside of any screen: byte counts and durations as text, which videos
 * and folders the scan reports, and how ResizeSurfaceView sizes, fits, crops and zooms a video on
 * a given display. Only the folder test copies samples and boots the phone; the others call the
 * helpers directly with fixed numbers.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Folder;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Video;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.TheUtility;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.VideosAndFoldersUtility;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.videoplayer.ResizeSurfaceView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class RulesTest extends OnPhone {

    @Test
    public void sizesReadInDecimalOrBinaryUnits() {
        // true divides by 1000 and writes kB, false divides by 1024 and writes KiB; 1000 stays
        // "1000 B" in binary as it is under 1024, 1536/1024 gives 1.5, and 5 << 30 is exactly 5
        // GiB.
        assertEquals(asList("999 B", "1.0 kB", "1000 B", "1.5 KiB", "5.0 GiB"), asList(
                TheUtility.humanReadableByteCount(999, true), TheUtility.humanReadableByteCount(1000, true),
                TheUtility.humanReadableByteCount(1000, false), TheUtility.humanReadableByteCount(1536, false),
                TheUtility.humanReadableByteCount(5L << 30, false)));
    }

    @Test
    public void durationsReadAsClockTimeWithHoursFromAnHourOn() {
        // Duration here is the ninth argument in milliseconds: 59,999 ms shows 0:59, cut down
        // rather than rounded, and 3,723,000 ms is 1 h 2 min 3 s.
        assertEquals("0:59", new Video(1, "", "", "", 0, "", 0, 0, 59_999, 0).getDuration());
        assertEquals("1:02:03", new Video(1, "", "", "", 0, "", 0, 0, 3_723_000, 0).getDuration());
    }

    @Test
    public void aFolderHoldsOnlyTheVideosDirectlyInIt() throws Exception {
        put("Movies/a.mp4", "wide");
        // b is in a subfolder of Movies, so it must count for Old and not for Movies.
        put("Movies/Old/b.mp4", "wide");
        // With a SQL LIKE pattern, "_" would match any one character and Mo_ies would also match
        // Movies; getting only c checks the folder is matched literally.
        put("Mo_ies/c.mp4", "tall");
        boot();
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(RuntimeEnvironment.getApplication());
        String root = tmp.getRoot() + "/0/";
        assertEquals(asList("a"), titles(utility.fetchVideosByFolder(root + "Movies")));
        assertEquals(asList("c"), titles(utility.fetchVideosByFolder(root + "Mo_ies")));
        List<String> folders = new ArrayList<>();
        for (Folder folder : utility.fetchAllFolders()) {
            folders.add(folder.getName() + " " + folder.getTotalVideos());
        }
        // Each folder counts only the videos directly in it.
        assertEquals(asList("Movies 1", "Old 1", "Mo_ies 1"), folders);
    }

    private static List<String> titles(List<Video> videos) {
        List<String> titles = new ArrayList<>();
        for (Video video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @Test
    public void surfaceFitsOrCropsAndZoomStaysFromHalfToThreeTimesTheFit() {
        ResizeSurfaceView surface = new ResizeSurfaceView(RuntimeEnvironment.getApplication());
        surface.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // Crop fills the 1000 width: 1000 × 1080 / 1920 = 562.5, so 563 high.
        surface.adjustSize(1000, 500, 1920, 1080, "Crop");
        assertEquals("1000x563", surface.getLayoutParams().width + "x" + surface.getLayoutParams().height);
        // Fit is limited by the 500 height: 500 × 1920 / 1080 ≈ 888.9, so 889 wide.
        surface.adjustSize(1000, 500, 1920, 1080, "Fit Screen");
        assertEquals("889x500", surface.getLayoutParams().width + "x" + surface.getLayoutParams().height);
        for (int i = 0; i < 30; i++) {
            // Thirty steps are more than enough to reach the cap of 300% of the fit: 889 × 3 =
            // 2667 by 500 × 3 = 1500.
            surface.zoomVideo(1000, 500, 1920, 1080, "Fit Screen", ResizeSurfaceView.ZOOM_IN);
        }
        assertEquals("2667x1500 300", surface.getLayoutParams().width + "x" + surface.getLayoutParams().height
                + " " + surface.getZoomPercentage());
        for (int i = 0; i < 30; i++) {
            surface.zoomVideo(1000, 500, 1920, 1080, "Fit Screen", ResizeSurfaceView.ZOOM_OUT);
        }
        assertEquals(50, surface.getZoomPercentage());
    }

    @Test
    public void zoomFollowsThePinchInAModeOutsideTheFitBounds() {
        ResizeSurfaceView surface = new ResizeSurfaceView(RuntimeEnvironment.getApplication());
        surface.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // One step out from 100% gives 91%: 64 × 0.91 = 58.24 gives 58 and 36 × 0.91 = 32.76 gives
        // 33, even though this is far below half the fitted size.
        surface.zoomVideo(1000, 500, 64, 36, "Original", ResizeSurfaceView.ZOOM_OUT);
        assertEquals("58x33 91", surface.getLayoutParams().width + "x" + surface.getLayoutParams().height
                + " " + surface.getZoomPercentage());
        surface.zoomVideo(1000, 500, 64, 36, "Original", ResizeSurfaceView.ZOOM_IN);
        surface.zoomVideo(1000, 500, 64, 36, "Original", ResizeSurfaceView.ZOOM_IN);
        // Two steps back in reach 109%: 64 × 1.09 = 69.76 gives 70 and 36 × 1.09 = 39.24 gives 39.
        assertEquals("70x39 109", surface.getLayoutParams().width + "x" + surface.getLayoutParams().height
                + " " + surface.getZoomPercentage());
    }
}
