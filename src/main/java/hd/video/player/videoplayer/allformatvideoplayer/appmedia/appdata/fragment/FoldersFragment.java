/*
 * Shows the folder list in a RecyclerView backed by AllFoldersActivity's static folders list. A
 * tap opens VideoListActivity for the tapped folder, and a long press starts a contextual action
 * mode for multi-select with delete and details actions. Touches reach a gesture detector through
 * onInterceptTouchEvent, and its single-tap and long-press callbacks drive onClick and the start
 * of the action mode. Delete removes the rows at once and then deletes the paths on
 * AsyncDeleteFolders, whose onPostExecute asks the activity to reload its lists. Swipe-to-refresh
 * re-queries the data and runs the same task with an empty path list only to trigger that reload.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.R;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.AllFoldersActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity.VideoListActivity;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.adapter.FoldersAdapter;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Folder;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.MyRecyclerView;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.TheUtility;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.VideosAndFoldersUtility;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.splashdata.activity.SplashActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FoldersFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener,
        ActionMode.Callback, OnRefreshListener {

    private GestureDetectorCompat gestureDetector;
    private Context context;
    private View view;
    public FoldersAdapter foldersAdapter;
    /**
     * After onCreateView this is the same list object the adapter holds, so removing through the
     * adapter also removes from here.
     */
    public List<Folder> folders = new ArrayList<>();
    /**
     * Non-null only while selection mode is active. onClick and onLongPress use it to choose
     * between opening, toggling and starting selection.
     */
    public ActionMode actionMode;
    public SwipeRefreshLayout swipeRefreshLayout;
    public MyRecyclerView rvFolders;

    /**
     * onRefresh sets this to true, and nothing in this class resets it.
     */
    public static Boolean isrefreshfragment = false;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        view = inflater.inflate(R.layout.fragment_folders, container, false);

        // Points at the activity's static list instead of copying it, so the adapter shows the
        // activity's data directly.
        folders = AllFoldersActivity.folders;

        ((AllFoldersActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        foldersAdapter = new FoldersAdapter(context, folders);
        rvFolders = view.findViewById(R.id.rv_folders);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFolders.setLayoutManager(mLayoutManager);
        rvFolders.setHasFixedSize(true);
        rvFolders.setAdapter(foldersAdapter);
        // The fragment only observes touches. The gesture detector created next is fed from
        // onInterceptTouchEvent.
        rvFolders.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted so it runs once the layout is attached, which starts the refresh spinner hidden.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AllFoldersActivity) getActivity()).setActionBarTitle("All Folders");

    }

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Override
    public void onClick(View v) {
        // A tap on empty space reaches here as null, because findChildViewUnder finds no row.
        if (v == null) {
            return;
        }
        try {
            v.playSoundEffect(SoundEffectConstants.CLICK);
            if (v != null && v.getId() == R.id.folder_item) {
                // If the row is no longer bound the position is -1, and the list access below then
                // throws into the catch.
                int itemPosition = rvFolders.getChildAdapterPosition(v);
                // In selection mode a tap toggles the item instead of opening it
                if (actionMode != null) {
                    myToggleSelection(itemPosition);
                    // Deselecting the last item ends the mode, and onDestroyActionMode then clears
                    // the selection.
                    if (foldersAdapter.getSelectedItemCount() == 0) {
                        actionMode.finish();
                    }
                    return;
                }

                Intent intent = new Intent(getActivity(), VideoListActivity.class);
                intent.putExtra("folder_path", folders.get(itemPosition).getPath());
                intent.putExtra("folder_name", folders.get(itemPosition).getName());
                intent.putExtra("folder_position", itemPosition);
                getActivity().startActivity(intent);

                SplashActivity.showAdmobInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs actionMode to be set, because the title shows the new selected count.
     */
    public void myToggleSelection(int idx) {
        foldersAdapter.toggleSelection(idx);
        String title = getString(R.string.selected_count, foldersAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            try {
                // Single-tap confirmation is reported only after the double-tap timeout passes, so
                // each tap opens or toggles at most once.
                onClick(rvFolders.findChildViewUnder(e.getX(), e.getY()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = rvFolders.findChildViewUnder(e.getX(), e.getY());
            // A long press starts selection only if no mode is active. actionMode is assigned
            // before the toggle so the title can be set on it.
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(FoldersFragment.this);
                myToggleSelection(rvFolders.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Every event goes to the detector, but returning false lets the RecyclerView keep
        // scrolling and handling touches itself.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The status bar turns black while the mode is shown, and onDestroyActionMode restores
        // colorPrimary. Returning false means the menu was not changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        // Positions come in ascending order, which the backward loops below depend on.
        final List selectedItems = foldersAdapter.getSelectedItems();
        switch (item.getItemId()) {
            case R.id.menu_delete:

                final View mDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);

                TextView message = mDialogView.findViewById(R.id.message);
                TextView delete = mDialogView.findViewById(R.id.title_text);

                delete.setText(getResources().getString(R.string.delete_folder));
                message.setText(getResources().getString(R.string.this_will_delete_folder));
                Button ok = mDialogView.findViewById(R.id.btn_ok);
                Button cancel = mDialogView.findViewById(R.id.btn_cancel);

                final android.app.Dialog dialog1 = new android.app.Dialog(getActivity());
                dialog1.setContentView(mDialogView);
                dialog1.show();

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Walk backwards so removing items keeps the remaining indices valid
                        List<String> folderUrls = new ArrayList<>();
                        for (int i = selectedItems.size() - 1; i >= 0; i--) {

                            // Because folders and the adapter share one list, each path is read
                            // before removeItem drops that entry. With selection [1, 4], position
                            // 4 is handled first, so position 1 still names the right folder.
                            int index = (int) selectedItems.get(i);
                            folderUrls.add(folders.get(index).getPath());
                            foldersAdapter.removeItem(index);

                        }

                        try {
                            FoldersFragment.AsyncDeleteFolders asyncDeleteFolders =
                                    new FoldersFragment.AsyncDeleteFolders();
                            // The rows are already gone from the screen before the files are
                            // deleted. Errors from starting the task are ignored.
                            asyncDeleteFolders.execute(folderUrls);
                        } catch (Exception e) {

                        }

                        dialog1.dismiss();
                        // Finishing the mode runs onDestroyActionMode, which clears the now
                        // outdated selection positions.
                        mode.finish();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog1.dismiss();
                    }
                });

                // Delete reports the click as handled. Details breaks out and returns false, and
                // the action mode stays open behind its dialog.
                return true;

            case R.id.menu_details:

                View mDialog;
                Button dialog;

                // With exactly one selection the loop below runs once and fills the single-folder
                // fields.
                if (foldersAdapter.getSelectedItemCount() == 1) {
                    mDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);

                    TextView folder_name = mDialog.findViewById(R.id.folder_name);
                    TextView folder_path = mDialog.findViewById(R.id.folder_path);
                    TextView total_videos = mDialog.findViewById(R.id.total_videos);
                    TextView size = mDialog.findViewById(R.id.size);
                    dialog = mDialog.findViewById(R.id.btn_ok);

                    for (int i = selectedItems.size() - 1; i >= 0; i--) {

                        int index = (int) selectedItems.get(i);

                        folder_name.setText(folders.get(index).getName());
                        folder_path.setText(folders.get(index).getPath());
                        total_videos.setText(String.format(Locale.US, "%d", folders.get(index).getTotalVideos()));
                        size.setText(TheUtility.humanReadableByteCount(folders.get(index).getTotalSize(), false));
                    }
                } else {
                    mDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);

                    TextView total_selected = mDialog.findViewById(R.id.total_selected);
                    TextView videos_size = mDialog.findViewById(R.id.video_size);
                    dialog = mDialog.findViewById(R.id.btn_ok);

                    // Adds up the byte sizes, so folders of 1,500,000 and 2,000,000 bytes give
                    // 3,500,000, which is then formatted for display.
                    long size = 0;
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {

                        int index = (int) selectedItems.get(i);

                        size = size + folders.get(index).getTotalSize();
                    }

                    total_selected.setText("" + foldersAdapter.getSelectedItemCount());
                    videos_size.setText(TheUtility.humanReadableByteCount(size, false));
                }

                final android.app.Dialog dialog2 = new android.app.Dialog(getActivity());
                dialog2.setContentView(mDialog);
                dialog2.show();

                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog2.dismiss();
                    }
                });
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first so that taps open folders again after the mode ends.
        actionMode = null;
        foldersAdapter.clearSelections();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void onRefresh() {
        // Clears the current list, then replaces the activity's static lists with newly fetched
        // ones on the main thread. From here on this fragment's list is a separate object,
        // refilled by copying below.
        folders.clear();
        isrefreshfragment = true;
        VideosAndFoldersUtility videosAndFolders = new VideosAndFoldersUtility(getActivity());
        AllFoldersActivity.videos = videosAndFolders.fetchAllVideos();
        AllFoldersActivity.folders = videosAndFolders.fetchAllFolders();

        // Runs the task with an empty list only to reload the activity's lists afterwards
        List<String> folderUrls = new ArrayList<>();
        AsyncDeleteFolders asyncDeleteFolders =
                new AsyncDeleteFolders();
        asyncDeleteFolders.execute(folderUrls);

        // execute already ran onPreExecute synchronously, which turned the spinner off. Setting it
        // on here keeps it showing until onPostExecute turns it off.
        swipeRefreshLayout.setRefreshing(true);
        folders.addAll(AllFoldersActivity.folders);

        foldersAdapter.notifyDataSetChanged();

        // Sorts by name with String.compareTo, which is case-sensitive, so "Zoo" sorts before
        // "apps".
        Collections.sort(folders, new FolderNameComparator());

    }

    /**
     * Deletes the paths in its first argument off the main thread, then has the activity reload
     * its video and folder lists.
     */
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {

        AsyncDeleteFolders() {
        }

        @Override
        public void onPreExecute() {
            swipeRefreshLayout.setRefreshing(false);
        }

        @SafeVarargs
        @Override
        public final Void doInBackground(List<String>... listStrings) {
            // Only the first list passed to execute is used. An empty list, as onRefresh passes,
            // deletes nothing.
            new VideosAndFoldersUtility(getActivity()).deleteFolders(listStrings[0]);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            try {
                ((AllFoldersActivity) getActivity()).loadVideosAndFoldersList(true);
                swipeRefreshLayout.setRefreshing(false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    class FolderNameComparator implements Comparator<Folder> {
        @Override
        public int compare(Folder s1, Folder s2) {
            // A folder with a null name would throw while sorting.
            return s1.getName().compareTo(s2.getName());
        }
    }

}
