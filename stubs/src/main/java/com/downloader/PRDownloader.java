// Stand-in for PRDownloader: downloads a URL to dirPath/fileName on a background thread, with
// progress, pause, resume (continuing with a Range request) and cancel. Callbacks come on the main
// looper. Ids are ints, counted up from 1.
package com.downloader;

import java.util.HashMap;
import java.util.Map;

public final class PRDownloader {
    private static final Map<Integer, DownloadRequest> REQUESTS = new HashMap<>();
    private static int lastId;

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = get(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    public static void pause(int downloadId) {
        DownloadRequest request = get(downloadId);
        if (request != null) request.pause();
    }

    public static void resume(int downloadId) {
        DownloadRequest request = get(downloadId);
        if (request != null) request.resume();
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = get(downloadId);
        if (request != null) request.cancel();
    }

    static synchronized int add(DownloadRequest request) {
        REQUESTS.put(++lastId, request);
        return lastId;
    }

    static synchronized void remove(int downloadId) {
        REQUESTS.remove(downloadId);
    }

    private static synchronized DownloadRequest get(int downloadId) {
        return REQUESTS.get(downloadId);
    }
}
