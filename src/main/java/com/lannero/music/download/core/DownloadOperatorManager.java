/*
 * Queues and starts downloads for one DownloadOperator, with at most one running at a time. The
 * wait list and the running list only ever hold that same operator, and the lock on the wait list
 * guards changes to both. downloadNextInQue queues the operator if it is absent, removes it from
 * the running list, then moves it from waiting to running and calls startDownload.
 */
package com.lannero.music.download.core;

import java.util.ArrayList;
import java.util.List;

public class DownloadOperatorManager {

    /**
     * With 1, downloadNext starts a download only when the running list is empty.
     */
    private static final int DOWNLOAD_MAX_COUNT = 1;

    private DownloadOperator downloadOperator;
    private List<DownloadOperator> downloadingList = new ArrayList<>();
    private List<DownloadOperator> downloadWaitingList = new ArrayList<>();

    public DownloadOperatorManager(DownloadOperator downloadOperator) {
        this.downloadOperator = downloadOperator;
    }

    /**
     * Adds the operator only if equals finds it in neither list, so a repeat call leaves both
     * lists unchanged.
     */
    public void addTaskToDownloadQue() {
        synchronized (downloadWaitingList) {
            boolean isAlreadyWaiting = false;
            for (DownloadOperator d : downloadWaitingList) {
                if (d.equals(downloadOperator)) {
                    isAlreadyWaiting = true;
                    break;
                }
            }
            // 既不在等待列表也不在下载列表
            boolean isAlreadyDownloading = false;
            for (DownloadOperator d : downloadingList) {
                if (d.equals(downloadOperator)) {
                    isAlreadyDownloading = true;
                    break;
                }
            }
            if (isAlreadyWaiting || isAlreadyDownloading){
                return;
            }
            downloadWaitingList.add(downloadOperator);
        }
    }

    /**
     * 启动下一个下载
     */
    private void downloadNext() {
        if (!downloadWaitingList.isEmpty() && downloadingList.size() < DOWNLOAD_MAX_COUNT) {
            downloadingList.add(downloadOperator);
            downloadWaitingList.remove(downloadOperator);
            downloadOperator.startDownload();
        }
    }

    /**
     * 下载下一个Download Que里头的下载item
     */
    public void downloadNextInQue() {
        // Example: an operator in neither list is queued here, then moved to running and started;
        // one already running is not queued and is only removed.
        addTaskToDownloadQue();
        synchronized (downloadWaitingList) {
            removeCurrentDownloadItem();
            downloadNext();
        }
    }

    /**
     * Frees the single running slot that downloadNext checks.
     */
    public void removeCurrentDownloadItem(){
        if (downloadingList.contains(downloadOperator)) {
            downloadingList.remove(downloadOperator);
        }
    }
}
