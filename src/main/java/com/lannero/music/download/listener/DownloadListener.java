package com.lannero.music.download.listener;

/**
 * Callbacks of one download task, called by its DownloadOperator for every listener registered
 * with DownloadTaskManager.
 */
public interface DownloadListener {

    void onDownloadStart();

    /**
     * @param finishedSize bytes written so far
     * @param totalSize    length of the whole file in bytes
     * @param speed        average speed in KB/s
     */
    void onDownloadProgress(long finishedSize, long totalSize, int speed);

    void onDownloadPause();

    void onDownloadStop();

    /**
     * @param path absolute path of the finished file
     */
    void onDownloadFinish(String path);

    void onDownloadFail();
}
