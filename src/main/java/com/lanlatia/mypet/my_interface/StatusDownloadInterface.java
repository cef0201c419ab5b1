/*
 * Callback with no arguments that signals a download has finished.
 */
package com.lanlatia.mypet.my_interface;

public interface StatusDownloadInterface {
    void onDownloadComplete();
}
