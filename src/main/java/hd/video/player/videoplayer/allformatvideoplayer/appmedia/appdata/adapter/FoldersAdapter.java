/*
 * Binds a list of Folder objects to RecyclerView rows, showing each folder's name and video count
 * and painting a highlight on selected rows. The adapter keeps a reference to the list it is
 * given, so removeItem changes the caller's list too. Selection is a set of adapter positions kept
 * in a SparseBooleanArray. toggleSelection and clearSelections change that set and ask for a
 * rebind, and onBindViewHolder reads it to pick each row's background.
 */
package hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hd.video.player.videoplayer.allformatvideoplayer.appmedia.R;
import hd.video.player.videoplayer.allformatvideoplayer.appmedia.appdata.gettersetter.Folder;

import java.util.ArrayList;
import java.util.List;

public class FoldersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Folder> folders;
    /**
     * Keys are adapter positions. Deselecting deletes the key instead of storing false, so size()
     * equals the number of selected rows.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public FoldersAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        try {
            // The cast holds because onCreateViewHolder only creates FolderViewHolder. Any
            // exception while binding is printed, and the row keeps whatever was already set.
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            Folder folder = folders.get(position);

            // "0" is the name of the internal storage root folder
            if (folder.getName().equals("0")) {
                folderViewHolder.tvFolderName.setText("Internal Storage");
            } else {
                folderViewHolder.tvFolderName.setText(capitalFirstLatter(folder.getName()));
            }

            // Both 0 and 1 get the singular label, so 0 gives "0 Video", 1 gives "1 Video" and 3
            // gives "3 Videos".
            if (folder.getTotalVideos() <= 1) {
                folderViewHolder.tvTotalVideos.setText(folder.getTotalVideos() + " Video");
            } else {
                folderViewHolder.tvTotalVideos.setText(folder.getTotalVideos() + " Videos");
            }

            // Both branches must set a background, because a recycled row view still carries the
            // highlight from its last binding.
            if (selectedItems.get(position, false)) {
                folderViewHolder.setItemActivated();
            } else {
                folderViewHolder.setItemDeactivated();
            }

            if (folder.getNewFolder())
                return;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Removes from the same list object passed to the constructor, then notifies only this
     * position so the rows after it shift up.
     */
    public void removeItem(int position) {
        folders.remove(position);
        notifyItemRemoved(position);
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView tvFolderName, tvTotalVideos;
        RelativeLayout rlytFolderItemLayout;

        FolderViewHolder(View itemView) {
            super(itemView);
            rlytFolderItemLayout = itemView.findViewById(R.id.folder_item_layout);
            tvFolderName = itemView.findViewById(R.id.tv_folder_name);
            tvTotalVideos = itemView.findViewById(R.id.tv_total_videos);
        }

        void setItemActivated() {
            rlytFolderItemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        void setItemDeactivated() {
            rlytFolderItemLayout.setBackgroundResource(R.color.white);
        }

    }

    /**
     * Calling it twice on the same position returns the row to unselected. Only that one row is
     * rebound.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * A full rebind is used because any row may have been highlighted.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the list comes back in ascending
     * position order, for example [1, 4].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Uppercases only the first character, so "movies" becomes "Movies". An empty string is
     * returned as is, and any exception returns the input unchanged.
     */
    private String capitalFirstLatter(String inputStringToUppercase) {
        try {
            if (inputStringToUppercase.length() <= 0) {
                return inputStringToUppercase;
            }
            return inputStringToUppercase.substring(0, 1).toUpperCase() + inputStringToUppercase.substring(1);
        } catch (Exception e) {
            return inputStringToUppercase;
        }
    }

}
