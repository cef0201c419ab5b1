// Stand-in for PRDownloader's Error: what a failed download reports.
package com.downloader;

public class Error {
}
