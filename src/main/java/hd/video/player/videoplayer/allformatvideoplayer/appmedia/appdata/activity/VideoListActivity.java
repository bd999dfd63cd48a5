/*
 * Shows the videos of one folder as a scrolling list and lets the user play, delete, inspect or
 * share each one. onCreate reads the folder path and name from the launching intent and asks
 * VideosAndFoldersUtility for that folder's videos. It hands the list to VideosAdapter, which
 * binds the rows and edits the same list object from then on. Tapping a row opens
 * VideoPlayerActivity with the whole list and the tapped index. A confirmed delete removes the row
 * at once, then AsyncDeleteVideos deletes by id on a worker thread and calls
 * loadVideosAndFoldersList(true) on the AllFoldersActivity instance.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.R;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Video;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.MyRecyclerView;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.Preferance;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.VideosAndFoldersUtility;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.splashdata.tokendata.Glob;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends AppCompatActivity {

    /**
     * These defaults stay in place when the launching intent lacks the matching extra, because
     * each field is overwritten only if its key is present.
     */
    private int folderposition = 0;
    private String folderPath = "", foldername = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The containsKey checks keep a missing key from replacing the default with the null that
        // getString returns for an absent key.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("folder_path")) {
            folderPath = getIntent().getExtras().getString("folder_path");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("folder_name")) {
            foldername = getIntent().getExtras().getString("folder_name");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("folder_position")) {
            folderposition = getIntent().getExtras().getInt("folder_position");
        }

        VideosAndFoldersUtility vFutility = new VideosAndFoldersUtility(this);
        // The query runs on the main thread before the list is shown, and this list object is the
        // one the adapter later shrinks on delete.
        List<Video> list = vFutility.fetchVideosByFolder(folderPath);

        // An exception anywhere in this block is printed and the rest of the setup is skipped, so
        // a failure while attaching the adapter also leaves the title and up arrow unset.
        try {
            VideosAdapter adapter = new VideosAdapter(VideoListActivity.this, list);
            MyRecyclerView rvVideos = findViewById(R.id.rv_videos);
            rvVideos.setAdapter(adapter);
            rvVideos.setLayoutManager(new LinearLayoutManager(this));
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(foldername);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up arrow goes through onBackPressed, so it closes this screen the same way the
            // system back key does.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds videos to rows and owns the list: deletes remove entries in place, and the same object
     * is handed to the player, so list indexes always match row positions.
     */
    public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context;
        private List<Video> videos;
        /**
         * Looked up for each row on bind; a position that was never stored counts as not selected.
         */
        private SparseBooleanArray selectedItems = new SparseBooleanArray();

        VideosAdapter(Context context, List<Video> videos) {
            this.context = context;
            this.videos = videos;
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the RecyclerView adds the row itself, while passing
            // the parent still gives the row layout params that suit it.
            View v = inflater.inflate(R.layout.row_item_video, parent, false);
            return new VideoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int itemPosition) {
            try {
                VideoViewHolder viewHolder = (VideoViewHolder) holder;

                // itemPosition is fixed at bind time; the click handlers below read
                // holder.getAdapterPosition() when tapped, so they follow positions that later
                // removals shift.
                Video video = videos.get(itemPosition);
                viewHolder.tvTitle.setText(video.getTitle());

                viewHolder.tvDuration.setText(video.getDuration());

                viewHolder.tvResolution.setText(video.getResolution());

                // Glide decodes a bitmap from the file path in getData(); the black placeholder
                // replaces whatever a recycled row showed until the new frame arrives.
                Glide.with(context).asBitmap().load(video.getData())
                        .placeholder(R.color.black)
                        .into(viewHolder.ivVideoThumbnail);

                // Both branches set a background, so a recycled row never keeps the selection look
                // of the row it showed before.
                if (selectedItems.get(itemPosition, false)) {
                    viewHolder.setItemActivated();
                } else {
                    viewHolder.setItemDeactivated();
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row
                        // is being removed, and playClickedVideo ignores negative positions.
                        playClickedVideo(holder.getAdapterPosition());
                    }
                });

                viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Read at the tap, not at the bind, so a row that an earlier delete moved
                        // up acts on its own video.
                        final int clickedPosition = holder.getAdapterPosition();
                        PopupMenu popup = new PopupMenu(context, view);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_delete:
                                        deleteClickedVideo(clickedPosition);
                                        break;
                                    case R.id.menu_details:
                                        showClickedVideoDetails(clickedPosition);
                                        break;
                                    case R.id.menu_share:
                                        // Sharing can throw, for example when FileProvider rejects
                                        // a path outside its configured roots; the exception is
                                        // printed and no chooser appears.
                                        try {
                                            shareClickedVideo(clickedPosition);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                                // Returning false reports the item as unhandled, but the chosen
                                // action has already run by this point.
                                return false;
                            }
                        });

                        popup.inflate(R.menu.menu_more);
                        popup.show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        /**
         * A negative position means the row was gone when tapped, so the tap does nothing.
         */
        private void playClickedVideo(int position) {
            if (position >= 0) {
                try {
                    // Below Android M there is no runtime write-settings grant to check, so the
                    // player opens directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        Video clickedVideo = videos.get(position);
                        // A video with a null path is skipped silently and no screen opens.
                        if (clickedVideo.getData() != null) {
                            Bundle videoInfo = new Bundle();
                            videoInfo.putInt("video_index", position);
                            // The player receives the folder's full list plus the index, for
                            // example index 2 of a five-video list; the cast requires the list
                            // object to be Serializable.
                            videoInfo.putSerializable("video_list", (Serializable) videos);
                            intent.putExtra("video_info", videoInfo);
                            context.startActivity(intent);
                        }
                    } else {
                        // From M on, the player opens only when Settings.System.canWrite is true.
                        // Otherwise the system settings page for this package opens instead, and
                        // the user must tap the video again after granting.
                        if (!Settings.System.canWrite(context)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                            Toast.makeText(context, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, VideoPlayerActivity.class);
                            Video clickedVideo = videos.get(position);
                            if (clickedVideo.getData() != null) {
                                Bundle videoInfo = new Bundle();
                                videoInfo.putInt("video_index", position);
                                videoInfo.putSerializable("video_list", (Serializable) videos);
                                intent.putExtra("video_info", videoInfo);
                                context.startActivity(intent);
                                // The played video's id is stored as a string through Preferance
                                // only on this branch; nothing is recorded on pre-M devices.
                                Preferance.setIsPlayVideo(context, true, videos.get(position).get_ID() + "");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void shareClickedVideo(int position) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");

            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\nCreated By : " + Glob.app_link);
            // The path becomes a content URI from the FileProvider registered under the package
            // name plus ".provider"; a path the provider does not cover throws here, before any
            // chooser is shown.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, getPackageName() + ".provider", new File(videos.get(position).getData())));
            context.startActivity(Intent.createChooser(shareIntent, "Share Video via"));
        }

        /**
         * position was captured when the menu item was chosen. Nothing changes until OK is
         * pressed, and Cancel only closes the dialog.
         */
        private void deleteClickedVideo(final int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.dialog_box_delete, null);

            TextView message = dialogView.findViewById(R.id.message);
            TextView title = dialogView.findViewById(R.id.title_text);
            title.setText(getResources().getString(R.string.delete_video));
            message.setText(getResources().getString(R.string.this_will_delete_video));
            Button okButton = dialogView.findViewById(R.id.btn_ok);
            Button cancelButton = dialogView.findViewById(R.id.btn_cancel);

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(dialogView);
            dialog.show();

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The id is read before the removal, because remove shifts every later
                        // entry down by one.
                        List<Long> delete = new ArrayList<>();
                        delete.add(videos.get(position).get_ID());
                        videos.remove(position);
                        // Example: deleting position 1 of 4 leaves 3 items, so the range call
                        // below rebinds positions 1 and 2 (3 − 1 = 2 rows).
                        notifyItemRemoved(position);
                        // rebind the following rows so their click listeners get the shifted positions
                        notifyItemRangeChanged(position, videos.size() - position);
                        // The row is already gone from the list, so the screen updates at once
                        // whatever the background delete later does; the task always receives a
                        // single-id list from here.
                        new AsyncDeleteVideos().execute(delete);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed even when the removal above threw.
                    dialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Fills a read-only dialog with each field as the Video object formats it, for example
         * getSizeReadable for the size, and closes it on OK.
         */
        private void showClickedVideoDetails(int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.dialog_box_details_video, null);

            TextView video_title = dialogView.findViewById(R.id.video_title);
            TextView video_name = dialogView.findViewById(R.id.video_name);
            TextView video_path = dialogView.findViewById(R.id.video_path);
            TextView video_date_added = dialogView.findViewById(R.id.video_date_added);
            TextView video_mime = dialogView.findViewById(R.id.video_mime);
            TextView video_resolution = dialogView.findViewById(R.id.video_resolution);
            TextView video_duration = dialogView.findViewById(R.id.video_duration);
            TextView video_size = dialogView.findViewById(R.id.video_size);

            video_title.setText(videos.get(position).getTitle());
            video_name.setText(videos.get(position).getName());
            video_path.setText(videos.get(position).getData());
            video_date_added.setText(videos.get(position).getDateAdded());
            video_mime.setText(videos.get(position).getMime());
            video_resolution.setText(videos.get(position).getResolution());
            video_duration.setText(videos.get(position).getDuration());
            video_size.setText(videos.get(position).getSizeReadable());
            View okButton = dialogView.findViewById(R.id.btn_ok);

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(dialogView);
            dialog.show();

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Looks up each row's child views once per inflated row, so binding reuses them instead of
         * calling findViewById again.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvDuration;
            TextView tvResolution;
            ImageView ivVideoThumbnail;
            LinearLayout rlytVideoItemLayout;
            private ImageView ivMore;

            VideoViewHolder(View itemView) {
                super(itemView);
                rlytVideoItemLayout = itemView.findViewById(R.id.video_item);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvDuration = itemView.findViewById(R.id.tv_duration);
                tvResolution = itemView.findViewById(R.id.tv_resolution);
                ivVideoThumbnail = itemView.findViewById(R.id.iv_video_thumb);
                ivMore = itemView.findViewById(R.id.ivMore);
            }

            /**
             * The highlight goes on the inner video_item layout, not on itemView itself.
             */
            void setItemActivated() {
                rlytVideoItemLayout.setBackgroundResource(R.drawable.selected_item);
            }

            void setItemDeactivated() {
                rlytVideoItemLayout.setBackgroundResource(R.color.white);
            }
        }
    }

    /**
     * Calls deleteVideos with the collected ids on a worker thread, then triggers the folder
     * reload back on the main thread; as an inner class it holds a reference to this activity
     * until it ends.
     */
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {

        AsyncDeleteVideos() {
        }

        @SafeVarargs
        @Override
        public final Void doInBackground(List<Long>... params) {
            // A new utility is built for each run instead of reusing the one from onCreate, with
            // this activity as its context.
            VideosAndFoldersUtility vAFutility = new VideosAndFoldersUtility(VideoListActivity.this);
            vAFutility.deleteVideos(params[0]);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            try {
                // Any exception from the reload, including a missing folder-screen instance, is
                // printed and the folder list stays as it was.
                AllFoldersActivity.current.get().loadVideosAndFoldersList(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
        }
    }
}
