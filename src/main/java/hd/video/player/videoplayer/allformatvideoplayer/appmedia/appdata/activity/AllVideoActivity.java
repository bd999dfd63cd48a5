/*
 * Lists every video on the device in a RecyclerView and lets the user play, delete, inspect or
 * share each one. onCreate fetches the videos on the main thread and hands the list to
 * VideosAdapter. The adapter binds each row and opens a popup menu from the row's more button.
 * Playing starts VideoPlayerActivity with the whole list and the tapped index. Deleting removes
 * the row at once, runs AsyncDeleteVideos in the background, and then asks the folders screen,
 * through AllFoldersActivity.current, to reload its shared lists. The adapter works on the list it
 * was given, so every position read from a holder indexes straight into that list.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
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

public class AllVideoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_video);
        // Any exception during setup is swallowed, which can leave the screen without a list.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final ActionBar ab = getSupportActionBar();
            ab.setTitle("All Videos");
            ab.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            VideosAndFoldersUtility vfUtil = new VideosAndFoldersUtility(this);
            // Runs on the main thread before the first frame is drawn, so a large library delays
            // the screen.
            List<Video> videoList = vfUtil.fetchAllVideos();

            VideosAdapter videosAdapter = new VideosAdapter(AllVideoActivity.this, videoList);
            MyRecyclerView rvVideos = findViewById(R.id.rv_videos);
            rvVideos.setAdapter(videosAdapter);
            rvVideos.setLayoutManager(new LinearLayoutManager(AllVideoActivity.this));
        } catch (Exception e) {
        }

     }



    /**
     * Deletes videos off the main thread and then refreshes the folders screen; the ids arrive as
     * the first element of the varargs.
     */
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {

        @Override
        public void onPreExecute() {


        }

        @Override
        @SafeVarargs
        public final Void doInBackground(List<Long>... params) {
            VideosAndFoldersUtility vfUtil = new VideosAndFoldersUtility(AllVideoActivity.this);
            // Only params[0] is read; any further lists passed to execute are ignored.
            vfUtil.deleteVideos(params[0]);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // If the folders screen was never created or has been collected, get() returns
                // null and the NullPointerException is caught, so no reload happens. Passing true
                // reloads the lists without replacing its fragment.
                AllFoldersActivity.current.get().loadVideosAndFoldersList(true);
            } catch (Exception e) {

            }
        }

    }

    public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        private List<Video> videos;
        /**
         * Maps a row position to its selected state; a position with no entry reads as false.
         */
        private SparseBooleanArray selectedItems;

        VideosAdapter(Context context, List<Video> videos) {
            this.selectedItems = new SparseBooleanArray();
            this.context = context;
            this.videos = videos;
        }

        public int getItemCount() {
            return this.videos.size();
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_video, parent, false));
        }

        /**
         * Sets every view on each bind, including the background, so a recycled row never keeps
         * what its previous video showed.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder vHolder, final int position) {
            try {
                VideoViewHolder holder = (VideoViewHolder) vHolder;
                Video video = videos.get(position);
                holder.tvTitle.setText(video.getTitle());
                holder.tvDuration.setText(video.getDuration());
                holder.tvResolution.setText(video.getResolution());
                // Glide loads a bitmap frame from the file path and shows black until it arrives.
                Glide.with(this.context).asBitmap().load(video.getData()).placeholder(R.color.black).into(holder.ivVideoThumbnail);
                if (this.selectedItems.get(position, false)) {
                    holder.setItemActivated();
                } else {
                    holder.setItemDeactivated();
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The position is read at tap time. During a removal it can be
                        // RecyclerView.NO_POSITION (-1), which playClickedVideo rejects through
                        // its >= 0 check.
                        VideosAdapter.this.playClickedVideo(vHolder.getAdapterPosition());
                    }
                });
                holder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // Read at the tap, not at the bind, so a row that an earlier delete moved
                        // up acts on its own video.
                        final int clickedPosition = vHolder.getAdapterPosition();
                        PopupMenu popup = new PopupMenu(context, v);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.menu_delete:
                                        deleteClickedVideo(clickedPosition);
                                        break;

                                    case R.id.menu_details:
                                        showClickedVideoDetails(clickedPosition);
                                        break;
                                    case R.id.menu_share:
                                        try {
                                            shareClickedVideo(clickedPosition);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    default:
                                        break;
                                }


                                return false;
                            }
                        });
                        MenuInflater inflater = popup.getMenuInflater();
                        // Builds the popup from menu_more; the switch above handles only the
                        // delete, details and share ids.
                        inflater.inflate(R.menu.menu_more, popup.getMenu());

                        popup.show();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        /**
         * Below API 23 it launches the player directly. From API 23 on it first requires the
         * write-settings grant (Settings.System.canWrite); without it, it opens the system screen
         * for that grant and does not play. A row whose path is null does nothing. For example,
         * tapping row 3 on API 28 with the grant sends video_index 3 and the full list, then
         * records that video's id through Preferance.
         */
        private void playClickedVideo(int selectedItemPosition) {
             if (selectedItemPosition >= 0) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Intent activityIntent = new Intent(this.context, VideoPlayerActivity.class);
                        if (this.videos.get(selectedItemPosition).getData() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("video_index", selectedItemPosition);
                            // The cast needs the list's runtime class to be Serializable; a
                            // ClassCastException is caught below and nothing starts.
                            bundle.putSerializable("video_list", (Serializable) this.videos);
                            activityIntent.putExtra("video_info", bundle);
                            this.context.startActivity(activityIntent);
                        }
                    } else if (Settings.System.canWrite(this.context)) {
                        Intent activityIntent2 = new Intent(this.context, VideoPlayerActivity.class);
                        if (this.videos.get(selectedItemPosition).getData() != null) {
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("video_index", selectedItemPosition);
                            bundle2.putSerializable("video_list", (Serializable) this.videos);
                            activityIntent2.putExtra("video_info", bundle2);
                            this.context.startActivity(activityIntent2);
                            long videoId = this.videos.get(selectedItemPosition).get_ID();
                            // The id is turned into a String by concatenation. This happens only
                            // in the API 23+ branch; the older branch records nothing.
                            Preferance.setIsPlayVideo(this.context, true, "" + videoId);
                        }
                    } else {
                        // Opens the platform's write-settings page for this package. The video is
                        // not played, so the user has to tap again after granting.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + this.context.getPackageName()));
                        this.context.startActivity(intent);
                        Toast.makeText(this.context, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
             }
            }



        /**
         * FileProvider.getUriForFile throws IllegalArgumentException when no provider with
         * authority package name + ".provider" covers the file's path. The menu handler catches
         * that exception, so nothing is shared.
         */
        private void shareClickedVideo(int selectedItemPosition) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n" + "Created By : " + Glob.app_link);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.context, getPackageName() + ".provider", new File(this.videos.get(selectedItemPosition).getData())));
            this.context.startActivity(Intent.createChooser(intent, "Share Video via"));
        }

        /**
         * The position is fixed when the dialog opens. Cancel only closes the dialog; OK removes
         * the video from the list and the screen first, then starts the delete in the background.
         */
        private void deleteClickedVideo(final int selectedItemPosition) {
            View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_box_delete, null);
            final TextView dialogMessage = dialogView.findViewById(R.id.message);
            ((TextView) dialogView.findViewById(R.id.title_text)).setText(getResources().getString(R.string.delete_video));
            dialogMessage.setText(getResources().getString(R.string.this_will_delete_video));
            Button btnOk = dialogView.findViewById(R.id.btn_ok);
            Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
            final Dialog dialog = new Dialog(this.context);
            dialog.setContentView(dialogView);
            dialog.show();
            btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        List<Long> videoIdsList = new ArrayList<>();
                        // The id is read before remove(), because removal shifts every later video
                        // down by one.
                        videoIdsList.add(VideosAdapter.this.videos.get(selectedItemPosition).get_ID());
                        VideosAdapter.this.videos.remove(selectedItemPosition);
                        VideosAdapter.this.notifyItemRemoved(selectedItemPosition);
                        // Rebinds the rows after it, so their click listeners get the shifted
                        // positions.
                        VideosAdapter.this.notifyItemRangeChanged(selectedItemPosition, VideosAdapter.this.videos.size() - selectedItemPosition);
                        // The ids are passed as a new list, so the background delete never touches
                        // the adapter's list.
                        new AsyncDeleteVideos().execute(videoIdsList);
                    } catch (Exception e) {
                    }
                    // Closes the dialog even when an exception was swallowed above.
                    dialog.dismiss();
                }

            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Fills eight fields of a details dialog, all read from the same position; OK only closes
         * it.
         */
        private void showClickedVideoDetails(int selectedItemPosition) {
            View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_box_details_video, null);
            TextView tvTitle = dialogView.findViewById(R.id.video_title);
            TextView tvName = dialogView.findViewById(R.id.video_name);
            TextView tvPath = dialogView.findViewById(R.id.video_path);
            TextView tvDateAdded = dialogView.findViewById(R.id.video_date_added);
            TextView tvMime = dialogView.findViewById(R.id.video_mime);
            TextView tvResolution = dialogView.findViewById(R.id.video_resolution);
            TextView tvDuration = dialogView.findViewById(R.id.video_duration);
            TextView tvSize = dialogView.findViewById(R.id.video_size);
            tvTitle.setText(this.videos.get(selectedItemPosition).getTitle());
            tvName.setText(this.videos.get(selectedItemPosition).getName());
            tvPath.setText(this.videos.get(selectedItemPosition).getData());
            tvDateAdded.setText(this.videos.get(selectedItemPosition).getDateAdded());
            tvMime.setText(this.videos.get(selectedItemPosition).getMime());
            tvResolution.setText(this.videos.get(selectedItemPosition).getResolution());
            tvDuration.setText(this.videos.get(selectedItemPosition).getDuration());
            tvSize.setText(this.videos.get(selectedItemPosition).getSizeReadable());
            final Dialog dialog = new Dialog(this.context);
            dialog.setContentView(dialogView);
            dialog.show();
            dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Looks up each row's views once and keeps them, so binding never searches the layout
         * again.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {
            LinearLayout rlytVideoItemLayout;
            TextView tvTitle;
            TextView tvDuration;
            TextView tvResolution;
            ImageView ivVideoThumbnail;
            private ImageView ivMore;

            VideoViewHolder(View itemView) {
                super(itemView);
                this.rlytVideoItemLayout = itemView.findViewById(R.id.video_item);
                this.tvTitle = itemView.findViewById(R.id.tv_title);
                this.tvDuration = itemView.findViewById(R.id.tv_duration);
                this.tvResolution = itemView.findViewById(R.id.tv_resolution);
                this.ivVideoThumbnail = itemView.findViewById(R.id.iv_video_thumb);
                this.ivMore = itemView.findViewById(R.id.ivMore);
            }

            /**
             * Gives the row the selected_item drawable; setItemDeactivated puts back the plain
             * white background, and onBindViewHolder always calls one of the two.
             */
            void setItemActivated() {
                this.rlytVideoItemLayout.setBackgroundResource(R.drawable.selected_item);
            }

            void setItemDeactivated() {
                this.rlytVideoItemLayout.setBackgroundResource(R.color.white);
            }
        }
    }
}
