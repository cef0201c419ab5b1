/*
 * Lists the files in a fixed "MyPet/Downloaded/ShortVideo" folder on external storage, twenty at a
 * time, and lets the user open, rename, inspect, share or delete each one. onViewCreated starts a
 * LoadDataTask, which waits about a second off the main thread and then, back on the main thread,
 * calls loadData to scan the folder into arrAllVideo and copy the next page into arrVideoSaved.
 * The adapter reads arrVideoSaved directly, so each change to that list is followed by an adapter
 * notify call. Scrolling to the last fully visible row starts another task while unshown files
 * remain, and isLoadMore stops loads from overlapping.
 */
package com.lanlatia.mypet.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.activity.OpenVideoSavedActivity;
import com.lanlatia.mypet.adapter.VideoSavedAdapter;
import com.lanlatia.mypet.model.VideoSaved;
import com.lanlatia.mypet.my_interface.OnClickItem;
import com.lanlatia.mypet.my_interface.OnClickMenuItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ShortVideoSavedFragment extends Fragment implements OnClickMenuItem, OnClickItem {
    private RelativeLayout rlLoading, rlNoFile;
    private RecyclerView rcvVideo;
    /**
     * The page on screen and the list the adapter reads; it holds leading entries of arrAllVideo
     * as the same instances, in the same order.
     */
    private List<VideoSaved> arrVideoSaved = new ArrayList<>();
    /**
     * Every file found in the folder; filled by loadData only while it is empty.
     */
    private List<VideoSaved> arrAllVideo = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private LoadDataTask dataTask;
    /**
     * Set when a scroll-triggered load starts and cleared in onPostExecute, so only one load-more
     * runs at a time.
     */
    private boolean isLoadMore = false;
    private CardView cvLoadingMore;
    private VideoSavedAdapter adapter;
    /**
     * Size of arrVideoSaved at the last adapter update, used as the start index for the next range
     * insert.
     */
    private int currentSize = 0;
    /**
     * "HH" is the 24-hour clock, so the pattern needs no AM/PM marker.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ShortVideoSavedFragment() {
    }

    public static ShortVideoSavedFragment newInstance() {
        Bundle args = new Bundle();
        ShortVideoSavedFragment fragment = new ShortVideoSavedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_short_video_saved, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rcvVideo = view.findViewById(R.id.rcv_short_video_saved);
        rlLoading = view.findViewById(R.id.rl_loading);
        rlNoFile = view.findViewById(R.id.rl_no_file);
        cvLoadingMore = view.findViewById(R.id.cv_loading_more);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvVideo.setLayoutManager(layoutManager);
        rcvVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires on every scroll event that leaves the final loaded row fully visible,
                // unless a load is already running.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == arrVideoSaved.size() - 1
                        && !isLoadMore) {
                    //load more
                    if (arrAllVideo.size() > arrVideoSaved.size()) {
                        isLoadMore = true;
                        cvLoadingMore.setVisibility(View.VISIBLE);
                        dataTask = new LoadDataTask();
                        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        // Initial load; its onPostExecute builds the adapter and hides the loading view.
        dataTask = new LoadDataTask();
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread from onPostExecute. listFiles returns null when the folder is
     * missing or unreadable, which leaves both lists empty. A list emptied by deletes is rescanned
     * on the next call.
     */
    public void loadData() {
        if (arrAllVideo.size() == 0) {
            String myDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator + "ShortVideo" + File.separator;
            File myDir = new File(myDirPath);
            File[] files = myDir.listFiles();
            if (files !=null) {
                for (File file: files) {
                    VideoSaved video = new VideoSaved();
                    video.setName(file.getName());
                    video.setPath(file.getAbsolutePath());
                    arrAllVideo.add(video);
                }
            }
        }

        int maxSize = arrAllVideo.size();
        Log.e("bvh","maxSize: " + maxSize);
        if (maxSize > arrVideoSaved.size()) {
            // Pages grow by 20 and are clamped to the total, e.g. 45 files with 40 shown gives
            // loadSize 60, clamped to 45, so entries 40 to 44 are appended.
            int loadSize = arrVideoSaved.size() + 20;
            if (maxSize < loadSize) {
                loadSize = maxSize;
            }
            arrVideoSaved.addAll(arrAllVideo.subList(arrVideoSaved.size(), loadSize));
        }
    }

    @Override
    public void onClickRename(int position) {
        showDialogRename(position);
    }

    @Override
    public void onClickDetail(int position) {
        showDetail(position);
    }

    @Override
    public void onClickShare(int position) {
        shareFile(arrVideoSaved.get(position).getPath(), "video");
    }

    @Override
    public void onClickDelete(int position) {
        deleteFile(position);
    }

    public void showDialogRename(final int position) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText edtName = dialog.findViewById(R.id.edt_name);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        TextView tvOk = dialog.findViewById(R.id.tv_ok);

        // The ".mp4" text is removed for editing because the OK handler always appends it again.
        edtName.setText(arrVideoSaved.get(position).getName().replace(".mp4",""));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String path = arrVideoSaved.get(position).getPath();
                // Rebuilds the parent directory with a trailing separator, e.g. "/a/b/c.mp4"
                // splits into "", "a", "b", "c.mp4", and the loop yields "/a/b/" before the new
                // name and ".mp4" are added.
                String[] arrPath = path.split(File.separator);
                String newPath = "";
                for (int i = 0;i<arrPath.length-1;i++){
                    newPath += arrPath[i] + File.separator;
                }
                newPath += edtName.getText() + ".mp4";
                // The model and row change only when the rename succeeds; the dialog closes either
                // way.
                if (renameFile(path, newPath)) {
                    arrVideoSaved.get(position).setName(edtName.getText() + ".mp4");
                    arrVideoSaved.get(position).setPath(newPath);
                    adapter.notifyItemChanged(position);
                    Toast.makeText(getContext(), "Rename success!", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * @param fromPath    fromPath - is the name of the file to rename
     * @param destination destination - is new name of the file to rename
     * @return false if the destination already exists or the rename failed
     */
    public boolean renameFile(String fromPath, String destination) {
        File from = new File(fromPath);
        File to = new File(destination);
        // An existing destination is refused with a toast rather than passed to renameTo.
        if (to.exists()) {
            Toast.makeText(getContext(), "File already exists", Toast.LENGTH_SHORT).show();
            return false;
        }
        return from.renameTo(to);
    }

    public void shareFile(String filePath, String type) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        File fileWithinMyDir = new File(filePath);

        if (fileWithinMyDir.exists()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intentShareFile.setType(type + "/*");
                intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileWithinMyDir));
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                intentShareFile.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                getContext().startActivity(Intent.createChooser(intentShareFile, "Share File"));
            } else {
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", fileWithinMyDir);
                intentShareFile.setType(type + "/*");
                intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                intentShareFile.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().startActivity(Intent.createChooser(intentShareFile, "Share File"));
            }
        }
    }

    public void deleteFile(int position) {
        File file = new File(arrVideoSaved.get(position).getPath());
        // Lists change only when the file is really deleted.
        if (file.delete()) {
            Toast.makeText(getContext(), "Delete success!", Toast.LENGTH_SHORT).show();
            // Removing the same instance from the full list stops a later page from bringing the
            // deleted entry back.
            arrAllVideo.remove(arrVideoSaved.get(position));
            arrVideoSaved.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
    public void showDetail(int position){
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_detail_video);

        ImageView imgAvatar = dialog.findViewById(R.id.img_avatar);
        TextView tvName = dialog.findViewById(R.id.tv_name);
        TextView tvPath = dialog.findViewById(R.id.tv_path);
        TextView tvSize = dialog.findViewById(R.id.tv_size);
        TextView tvDate = dialog.findViewById(R.id.tv_date);
        final File file = new File(arrVideoSaved.get(position).getPath());
        tvName.setText(file.getName());
        tvPath.setText(file.getAbsolutePath());
        long fileSize = file.length();
        // Integer division truncates, e.g. 1536 bytes shows "1 KB" and 5,000,000 bytes shows "4
        // MB".
        if (fileSize < 1024){
            tvSize.setText(fileSize + " byte");
        }else if (fileSize >= 1024 && fileSize < 1024*1024){
            tvSize.setText(fileSize / 1024 + " KB");
        }else {
            tvSize.setText(fileSize/1024/1024 + " MB");
        }
        tvDate.setText(format.format(file.lastModified()));

        // Glide loads the file at this path into the dialog's image view.
        Glide.with(getContext()).load(file.getAbsolutePath()).into(imgAvatar);
        dialog.show();
    }

    @Override
    public void onClickItem(int position) {
        // The opened activity receives the file location under the "path" extra.
        Intent intent = new Intent(getContext(), OpenVideoSavedActivity.class);
        intent.putExtra("path", arrVideoSaved.get(position).getPath());
        getContext().startActivity(intent);
    }

    @Override
    public void onLongClickItem(int position, View v) {

    }

    /**
     * Inner (non-static) task, so it reaches the fragment's lists and views. It does no file work
     * in the background; the folder scan and all list changes happen in onPostExecute on the main
     * thread.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Only a delay before loading; an interrupt from cancel(true) ends it early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadData();
            // The first completed task on this view creates the adapter over the shared list; later
            // tasks only notify it of growth.
            if (rcvVideo.getAdapter() == null) {
                adapter = new VideoSavedAdapter(arrVideoSaved, getContext(), ShortVideoSavedFragment.this,ShortVideoSavedFragment.this);
                rcvVideo.setAdapter(adapter);
                currentSize = arrVideoSaved.size();
            } else {
                // Reports just the appended rows, e.g. currentSize 20 and a new size of 40 insert
                // 20 rows starting at 20.
                adapter.notifyItemRangeInserted(currentSize, arrVideoSaved.size() - currentSize);
                currentSize = arrVideoSaved.size();
            }
            // Hides the first-load view and chooses between the list and the empty-folder view.
            rlLoading.setVisibility(View.GONE);
            if (arrVideoSaved.size() > 0) {
                rlNoFile.setVisibility(View.GONE);
            } else {
                rlNoFile.setVisibility(View.VISIBLE);
            }
            cvLoadingMore.setVisibility(View.GONE);
            // Cleared last so the next scroll to the end can start another page.
            isLoadMore = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onPostExecute from running, so the task does not touch views after the
        // fragment is destroyed.
        if (dataTask != null) {
            dataTask.cancel(true);
        }
    }
}
