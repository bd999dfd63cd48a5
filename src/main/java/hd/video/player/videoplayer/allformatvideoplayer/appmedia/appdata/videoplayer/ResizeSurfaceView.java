package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The video's surface, sized for a screen mode and zoomed by pinching.
 */
public class ResizeSurfaceView extends SurfaceView {

    /**
     * The screen modes in the order the controller steps through them. "Fit Screen" shows the
     * whole video as large as it fits, "Stretch" fills the screen, "Crop" fills it keeping the
     * video's shape and cuts off what overflows, "Original" shows the video at its own size.
     */
    public static final String[] SCREEN_MODES = {"Fit Screen", "Stretch", "Crop", "Original"};
    public static final String ZOOM_IN = "zoom_in";
    public static final String ZOOM_OUT = "zoom_out";

    /** One zoom step, as a part of the mode's size. */
    private static final float ZOOM_STEP = 0.1f;

    private int modeWidth, modeHeight;
    private int surfaceWidth, surfaceHeight;
    private int minWidth, maxWidth;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the surface for the mode on a screen of the given size; zoom starts again at 100%.
     */
    public void adjustSize(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String mode) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        int[] size = sizeFor(surfaceWidth, surfaceHeight, videoWidth, videoHeight, mode);
        modeWidth = size[0];
        modeHeight = size[1];
        resize(modeWidth, modeHeight);
    }

    /**
     * Keeps the bounds that zoom stays within: from half to three times the size the video fits
     * the screen at.
     */
    public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
        int fitWidth = sizeFor(surfaceWidth, surfaceHeight, videoWidth, videoHeight, SCREEN_MODES[0])[0];
        minWidth = fitWidth / 2;
        maxWidth = fitWidth * 3;
    }

    /**
     * Grows (ZOOM_IN) or shrinks (ZOOM_OUT) the picture by a tenth of the mode's size, keeping its
     * shape, from half to three times the size the video fits the screen at, or the mode's size
     * where that lies further out, so that a step never goes against the pinch. Another video,
     * screen or mode than the surface was sized for starts from that mode's size.
     */
    public void zoomVideo(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String mode, String zoomType) {
        int[] size = sizeFor(surfaceWidth, surfaceHeight, videoWidth, videoHeight, mode);
        if (size[0] != modeWidth || size[1] != modeHeight) {
            adjustSize(surfaceWidth, surfaceHeight, videoWidth, videoHeight, mode);
        }
        saveMinMaxVideoSize(videoWidth, videoHeight);
        float step = (ZOOM_IN.equals(zoomType) ? ZOOM_STEP : -ZOOM_STEP) * modeWidth;
        int width = Math.round(Math.max(Math.min(minWidth, modeWidth / 2),
                Math.min(Math.max(maxWidth, modeWidth * 3), getLayoutParams().width + step)));
        resize(width, Math.round((float) width * modeHeight / modeWidth));
    }

    /**
     * The surface's width against the mode's width, in percent.
     */
    public int getZoomPercentage() {
        return modeWidth == 0 ? 100 : Math.round(100f * getLayoutParams().width / modeWidth);
    }

    private static int[] sizeFor(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String mode) {
        if ("Stretch".equals(mode) || videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{surfaceWidth, surfaceHeight};
        }
        if ("Original".equals(mode)) {
            return new int[]{videoWidth, videoHeight};
        }
        float widthScale = (float) surfaceWidth / videoWidth;
        float heightScale = (float) surfaceHeight / videoHeight;
        float scale = "Crop".equals(mode) ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        return new int[]{Math.round(videoWidth * scale), Math.round(videoHeight * scale)};
    }

    private void resize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
