package com.lannero.music.download.bean;

/**
 * State of a download task. DownloadTask stores the ordinal, so the order of the constants is the
 * stored value: 0 INITIALIZE (waiting), 1 DOWNLOADING, 2 FAILED, 3 FINISH, 4 PAUSE.
 */
public enum DownloadState {
    INITIALIZE, DOWNLOADING, FAILED, FINISH, PAUSE
}
