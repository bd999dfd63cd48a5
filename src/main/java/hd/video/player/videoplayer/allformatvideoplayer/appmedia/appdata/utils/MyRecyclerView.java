/*
 * A RecyclerView with nothing added: each constructor passes its arguments straight to the
 * matching RecyclerView one.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView that the list layouts name.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so a layout that names the class needs it.
     */
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
