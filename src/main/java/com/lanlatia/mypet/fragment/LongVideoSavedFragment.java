/*
 * Lists the video files found in the MyPet/Downloaded folder of external storage, twenty at a
 * time, and lets the user open, rename, share, delete or inspect each one. An AsyncTask waits one
 * second and then, on the main thread, calls loadData. loadData scans the folder once into
 * arrAllVideo and appends the next page to arrVideoSaved, which the adapter shares. Scrolling to
 * the last loaded row starts another task while more files remain, and isLoadMore blocks
 * overlapping loads until the result is shown. The adapter's item and menu callbacks report
 * positions in arrVideoSaved.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class LongVideoSavedFragment extends Fragment implements OnClickMenuItem, OnClickItem {
    private RecyclerView rcvVideo;
    private RelativeLayout rlLoading;
    private RelativeLayout rlNoFile;
    /**
     * The loaded prefix of arrAllVideo, shared by reference with the adapter, so positions passed
     * back by callbacks index into this list.
     */
    private List<VideoSaved> arrVideoSaved=new ArrayList<>();
    /**
     * Every file from the folder scan; it is filled once and shrinks only through deleteFile.
     */
    private List<VideoSaved> arrAllVideo=new ArrayList<>();
    private VideoSavedAdapter adapter;
    private CardView cvLoadingMore;
    private LoadDataTask dataTask;
    private LinearLayoutManager layoutManager;
    private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The number of rows the adapter has been told about, so the next notifyItemRangeInserted
     * starts where the previous load ended.
     */
    private int currentSize = 0;
    /**
     * True while a page load is pending; it is cleared at the end of onPostExecute.
     */
    private boolean isLoadMore=false;

    /**
     * Creates the fragment with an empty argument bundle; nothing here reads arguments.
     */
    public static LongVideoSavedFragment newInstance() {
        Bundle args = new Bundle();
        LongVideoSavedFragment fragment = new LongVideoSavedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_long_video_saved, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rcvVideo=view.findViewById(R.id.rcv_long_video_saved);
        rlLoading=view.findViewById(R.id.rl_loading);
        rlNoFile=view.findViewById(R.id.rl_no_file);
        cvLoadingMore=view.findViewById(R.id.cv_loading_more);
        layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rcvVideo.setLayoutManager(layoutManager);

        rcvVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reacts only once the final loaded row is fully on screen, not while it is partly
                // hidden.
                if(layoutManager.findLastCompletelyVisibleItemPosition()==arrVideoSaved.size()-1){
                    if(!isLoadMore&&arrAllVideo.size()>arrVideoSaved.size()){
                        // Set before the task starts, so scroll events during the one-second wait
                        // cannot start a second task.
                        isLoadMore=true;
                        cvLoadingMore.setVisibility(View.VISIBLE);

                        dataTask = new LoadDataTask();
                        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        // The first load for this view; when it finishes it also hides the full-screen loading
        // layout.
        dataTask = new LoadDataTask();
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadData(){
        // Scans the folder only while the full list is empty, so later pages reuse the first scan;
        // an empty folder is scanned again on each call.
        if(arrAllVideo.size()==0){
            File viePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator);
            if (viePath.exists()) {
                for (File file : viePath.listFiles()) {
                    // Subdirectories are skipped, files keep the order listFiles returns, and
                    // their extension is not checked.
                    if (!file.isDirectory()) {
                        VideoSaved video=new VideoSaved();
                        video.setName(file.getName());
                        video.setPath(file.getAbsolutePath());
                        arrAllVideo.add(video);

                    }

                }
            }
        }

        int maxSize=arrAllVideo.size();

        Log.e("bvh","maxSize: "+maxSize);

        // Append the next page of up to 20 videos
        if(maxSize>arrVideoSaved.size()) {
            // Example with 45 files: successive calls append ranges 0–20 and 20–40, then maxnum 60
            // is clamped to 45 for 40–45; a fourth call adds nothing because maxSize no longer
            // exceeds the loaded size.
            int maxnum=arrVideoSaved.size()+20;
            if(maxSize<maxnum) {
                maxnum=maxSize;
            }

            // subList's end index is exclusive, so exactly maxnum minus the current size entries
            // are appended.
            arrVideoSaved.addAll(arrAllVideo.subList(arrVideoSaved.size(),maxnum));
        }

    }

    @Override
    public void onClickRename(int pos) {
        showDialogRename(pos);
    }

    @Override
    public void onClickDetail(int pos) {
        showDetail(pos);
    }

    @Override
    public void onClickShare(int pos) {
        shareFile(arrVideoSaved.get(pos).getPath(), "video");
    }

    @Override
    public void onClickDelete(int pos) {
        deleteFile(pos);
    }

    public void showDialogRename(int pos){
        final Dialog dialog=new Dialog(getContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText edtName=dialog.findViewById(R.id.edt_name);
        TextView tvCancel=dialog.findViewById(R.id.tv_cancel);
        TextView tvOk=dialog.findViewById(R.id.tv_ok);

        // Shows the name without its extension; replace removes every ".mp4" occurrence, not only
        // the suffix.
        edtName.setText(arrVideoSaved.get(pos).getName().replace(".mp4", ""));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPath=arrVideoSaved.get(pos).getPath();
                // Example: "/storage/emulated/0/MyPet/Downloaded/a.mp4" splits into pieces
                // starting with an empty string. Rejoining all but the last piece with separators
                // rebuilds "/storage/emulated/0/MyPet/Downloaded/" before the new name and ".mp4"
                // are added.
                String[]arrTemp=oldPath.split(File.separator);
                String newPath="";
                for (int i=0;i<arrTemp.length-1;i++){
                    newPath+=arrTemp[i]+File.separator;
                }
                newPath+=edtName.getText()+".mp4";

                // The list entry and the row change only after the file itself was renamed; on
                // failure the dialog just closes.
                if(renameFile(oldPath, newPath)){
                    arrVideoSaved.get(pos).setName(edtName.getText()+".mp4");
                    arrVideoSaved.get(pos).setPath(newPath);
                    adapter.notifyItemChanged(pos);
                    Toast.makeText(getContext(), "Rename success!", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns false without touching the disk when the target exists, so an existing file is never
     * overwritten; otherwise it returns File.renameTo's result.
     */
    public boolean renameFile(String oldFileName, String newFileName) {
        File oldFile = new File(oldFileName);
        File newFile = new File(newFileName);

        if (newFile.exists()) {
            Toast.makeText(getContext(), "File already exists", Toast.LENGTH_SHORT).show();

            return false;
        } else {
            return oldFile.renameTo(newFile);
        }
    }

    public void shareFile(String path, String type){
        Intent share=new Intent(Intent.ACTION_SEND);
        File file=new File(path);
        if (file.exists()) {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                share.setType(type+"/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                share.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                share.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

                getContext().startActivity(Intent.createChooser(share, "Share File"));

            }
            else{
                // The authority, package name plus ".provider", must match a FileProvider declared
                // in the app manifest, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(
                        getContext(), getContext().getApplicationContext()
                                .getPackageName() + ".provider", file);

                share.setType(type + "/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);

                share.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                share.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

                // Lets the chosen receiving app read the content Uri without needing its own
                // storage permission.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().startActivity(Intent.createChooser(share, "Share File"));

            }

        }
    }

    public void deleteFile(int pos){
        File file=new File(arrVideoSaved.get(pos).getPath());
        // The lists change only when the file is actually gone; a failed delete leaves the row in
        // place and shows no message.
        if(file.delete()){
            Toast.makeText(getContext(), "Delete success!", Toast.LENGTH_SHORT).show();
            // Removing the entry from the full list as well keeps later pages in loadData from
            // appending it again.
            arrAllVideo.remove(arrVideoSaved.get(pos));
            arrVideoSaved.remove(pos);
            // A full refresh is used because every later position shifts down by one.
            adapter.notifyDataSetChanged();
        }
    }

    public void showDetail(int pos){
        final BottomSheetDialog dialog=new BottomSheetDialog(getContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_detail_video);

        ImageView imgAvatar=dialog.findViewById(R.id.img_avatar);
        TextView tvName=dialog.findViewById(R.id.tv_name);
        TextView tvPath=dialog.findViewById(R.id.tv_path);
        TextView tvSize=dialog.findViewById(R.id.tv_size);
        TextView tvDate=dialog.findViewById(R.id.tv_date);

        File file=new File(arrVideoSaved.get(pos).getPath());
        tvName.setText(file.getName());
        tvPath.setText(file.getAbsolutePath());

        // Integer division truncates, so 1,536,000 bytes shows "1500 KB" and 5,000,000 bytes shows
        // "4 MB".
        long size=file.length();
        if(size<1024){
            tvSize.setText(size+" byte");
        }else if(size>=1024&&size<1024*1024){
            tvSize.setText(size/1024+" KB");
        }else{
            tvSize.setText(size/1024/1024+" MB");
        }

        // lastModified is milliseconds since the epoch, shown through format with minutes but no
        // seconds.
        tvDate.setText(format.format(file.lastModified()));
        // Glide loads a still image from the local video file into the preview.
        Glide.with(getContext())
                .load(file.getAbsolutePath())
                .into(imgAvatar);

        dialog.show();
    }

    @Override
    public void onClickItem(int pos) {
        Intent video=new Intent(getContext(), OpenVideoSavedActivity.class);
        // The player activity receives only the file path, under the "path" extra.
        video.putExtra("path", arrVideoSaved.get(pos).getPath());
        getContext().startActivity(video);
    }

    @Override
    public void onLongClickItem(int pos, View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending task from reaching onPostExecute, which would otherwise touch
        // views after the fragment is destroyed.
        if (dataTask != null) {
            dataTask.cancel(true);
        }
    }

    /**
     * loadData fills both lists in onPostExecute, on the main thread, where the adapter reads them
     * and is told of the change.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The background step only waits one second and loads nothing; the actual scan
                // happens in onPostExecute.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadData();
            // The first result on this view creates the adapter over arrVideoSaved itself, so later
            // appends to that list reach it through notifications alone.
            if (rcvVideo.getAdapter() == null) {
                adapter = new VideoSavedAdapter(arrVideoSaved, getContext(), LongVideoSavedFragment.this,LongVideoSavedFragment.this);
                rcvVideo.setAdapter(adapter);
                currentSize = arrVideoSaved.size();
            } else {
                // Announces only the rows this load appended, so when 20 rows grow to 40, items 20
                // to 39 are inserted.
                adapter.notifyItemRangeInserted(currentSize, arrVideoSaved.size() - currentSize);
                currentSize = arrVideoSaved.size();

            }
            rlLoading.setVisibility(View.GONE);
            // The empty-state layout shows when the loaded list is empty, which after the first
            // load means the folder held no files.
            if (arrVideoSaved.size() > 0) {
                rlNoFile.setVisibility(View.GONE);
            } else {
                rlNoFile.setVisibility(View.VISIBLE);
            }
            cvLoadingMore.setVisibility(View.GONE);

            // Reset last, so the scroll listener can request the next page only after this one is
            // displayed.
            isLoadMore = false;
        }
    }


}
