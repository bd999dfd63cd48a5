/*
 * Loads every video and folder on a background task, then shows the folder list. onCreate stores
 * the screen in a weak static reference and shows the loading bar. Half a second later it starts
 * AsyncLoadVideosAndFolder, which fills the static videos and folders lists that other screens
 * read; folders are sorted by name before they are published. On a first load the task's
 * completion puts a new FoldersFragment in place, while a refresh only renews the lists and hides
 * the bar.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.R;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.fragment.FoldersFragment;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Folder;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Video;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.Constants;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.utils.VideosAndFoldersUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllFoldersActivity extends AppCompatActivity implements Constants {
    /**
     * Each load assigns a new list here instead of changing the old one, so anyone holding the
     * previous list keeps it unchanged.
     */
    public static List<Folder> folders = new ArrayList<>();
    public static List<Video> videos = new ArrayList<>();
    /**
     * The folders screen last created, so that a video list can have it reload both lists after a
     * delete. Weak, so that it never keeps a closed screen alive.
     */
    public static WeakReference<AllFoldersActivity> current = new WeakReference<>(null);
    public ProgressBar loadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_folders);
        current = new WeakReference<>(this);
          Toolbar toolbarHome = findViewById(R.id.toolbar);
          setSupportActionBar(toolbarHome);

          loadingBar = findViewById(R.id.loadingBar);
          this.loadingBar.setVisibility(View.VISIBLE);
          // Posted through the bar's message queue, so the load starts on the main thread 500 ms
          // after onCreate; AsyncTask.execute must be called from there.
          this.loadingBar.postDelayed(new Runnable() {
              public void run() {
                  AllFoldersActivity.this.loadVideosAndFoldersList(false);
              }
          }, 500);


    }

    /**
     * isRefresh false makes the finished task replace the fragment; true only reloads the static
     * lists. Each call builds a new task, and an exception thrown while starting it is printed and
     * dropped.
     */
    public void loadVideosAndFoldersList(boolean isRefresh) {
        try {
              new AsyncLoadVideosAndFolder().execute(isRefresh);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

      public class AsyncLoadVideosAndFolder extends AsyncTask<Boolean, Void, Void> {
           boolean isRefresh;


          public void onPreExecute() {
              super.onPreExecute();
              // The bar is left as it is while FoldersFragment's refresh flag is set.
              if (!FoldersFragment.isrefreshfragment) {
                  AllFoldersActivity.this.loadingBar.setVisibility(View.VISIBLE);
              }
          }

          public Void doInBackground(Boolean... params) {
              try {
                  // Kept on the task because onPostExecute receives no parameters and needs it to
                  // choose between first load and refresh.
                  this.isRefresh = params[0];
                  VideosAndFoldersUtility vfUtil = new VideosAndFoldersUtility(AllFoldersActivity.this);
                  // Videos are published before folders are fetched, so if fetching or sorting
                  // folders throws, videos holds the new list while folders keeps the old one.
                  AllFoldersActivity.videos = vfUtil.fetchAllVideos();
                  List<Folder> fetched = vfUtil.fetchAllFolders();
                  // Ordered with case-sensitive String.compareTo, so uppercase names sort before
                  // lowercase ones: "Zoo" comes before "apple". Sorted before it is published.
                  Collections.sort(fetched, new FolderNameComparator());
                  AllFoldersActivity.folders = fetched;
              } catch (Exception e) {
                  e.printStackTrace();
              }
              return null;
          }

        class FolderNameComparator implements Comparator<Folder> {


            public int compare(Folder folder1, Folder folder2) {
                // A null name throws NullPointerException during the sort; doInBackground catches
                // it, and folders is then left unchanged.
                return folder1.getName().compareTo(folder2.getName());
            }
        }


          public void onPostExecute(Void result) {
              // Hidden in both modes, even when the load failed.
              AllFoldersActivity.this.loadingBar.setVisibility(View.GONE);
              try {
                  if (!this.isRefresh) {
                      // Replaces whatever is in flyt_show_frag with a fresh fragment tagged
                      // "home", using the platform fragment manager.
                      AllFoldersActivity.this.getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, FoldersFragment.newInstance(), "home").commit();
                  }
              } catch (Exception ex) {
                  ex.printStackTrace();
              }





          }
      }


}
