// Stand-in for PRDownloader's DownloadRequest. The bytes go to "<file>.temp", renamed to the file
// once complete, so the file only exists when the download has finished.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Held by the download thread while it writes, so a resumed run waits for the paused one.
    private final Object fileLock = new Object();
    private final String url;
    private final File file;
    private final File tempFile;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int downloadId;
    private volatile Status status = Status.QUEUED;
    // Raised by every run started, so an older run stops.
    private volatile int run;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
        this.tempFile = new File(dirPath, fileName + ".temp");
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids here count up from 1 for each request, unlike PRDownloader, which derives the id
        // from url, dirPath and fileName, so starting the same download again keeps its id.
        downloadId = PRDownloader.add(this);
        startRun();
        return downloadId;
    }

    Status getStatus() {
        return status;
    }

    synchronized void pause() {
        if (status != Status.QUEUED && status != Status.RUNNING) return;
        status = Status.PAUSED;
        if (onPauseListener != null) handler.post(onPauseListener::onPause);
    }

    synchronized void resume() {
        if (status == Status.PAUSED) startRun();
    }

    synchronized void cancel() {
        status = Status.CANCELLED;
        run++;
        PRDownloader.remove(downloadId);
        tempFile.delete();
        if (onCancelListener != null) handler.post(onCancelListener::onCancel);
    }

    private synchronized void startRun() {
        status = Status.QUEUED;
        final int thisRun = ++run;
        new Thread(() -> download(thisRun), "PRDownloader-" + downloadId).start();
    }

    private synchronized boolean moveTo(int thisRun, Status from, Status to) {
        if (thisRun != run || status != from) return false;
        status = to;
        if (to == Status.COMPLETED || to == Status.FAILED) PRDownloader.remove(downloadId);
        return true;
    }

    private void download(int thisRun) {
        synchronized (fileLock) {
            if (!moveTo(thisRun, Status.QUEUED, Status.RUNNING)) return;
            if (onStartOrResumeListener != null) handler.post(onStartOrResumeListener::onStartOrResume);
            boolean failed;
            try {
                failed = transfer(thisRun) && moveTo(thisRun, Status.RUNNING, Status.COMPLETED) && !tempFile.renameTo(file);
            } catch (IOException | RuntimeException e) {
                failed = moveTo(thisRun, Status.RUNNING, Status.FAILED);
            }
            if (failed) {
                status = Status.FAILED;
                // This Error carries no detail, unlike PRDownloader's, which tells a server error
                // from a connection error.
                handler.post(() -> onDownloadListener.onError(new Error()));
            } else if (status == Status.COMPLETED) {
                handler.post(onDownloadListener::onDownloadComplete);
            } else if (status == Status.CANCELLED) {
                tempFile.delete();
            }
        }
    }

    // Returns true when every byte has been written, false when paused or cancelled on the way.
    private boolean transfer(int thisRun) throws IOException {
        long done = tempFile.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                if (code < 200 || code > 299) throw new IOException("Response code " + code + ": " + url);
                done = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(tempFile, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (thisRun != run || status != Status.RUNNING) return false;
                    output.write(buffer, 0, read);
                    done += read;
                    if (onProgressListener != null) {
                        final Progress progress = new Progress(done, total);
                        handler.post(() -> onProgressListener.onProgress(progress));
                    }
                }
                return thisRun == run && status == Status.RUNNING;
            } finally {
                output.close();
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
