package com.lannero.music.download.core;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.download.listener.DownloadListener;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.playassistant.YunOssInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Transfers one DownloadTask over http to savePath/fileName (.mp3 for category 0, .flac
 * otherwise), resuming from the bytes already in the file. It keeps the task row up to date
 * through the manager and tells the task's listeners of each step. An operator runs once: a
 * paused task is resumed by a new operator (DownloadTaskManager.continueDownload).
 * Operators run one at a time, in the order they are started; a waiting task stays INITIALIZE.
 */
public class DownloadOperator {
    private static final String TAG = "DownloadOperator";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final int BUFFER_SIZE = 8192;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final DownloadTaskManager dtm;
    private final DownloadTask task;
    private volatile boolean paused;
    private volatile boolean stopped;
    private volatile boolean cancelled;
    private volatile boolean started;
    private volatile HttpURLConnection connection;

    public DownloadOperator(DownloadTaskManager dtm, DownloadTask task) {
        this.dtm = dtm;
        this.task = task;
    }

    /** Queues the transfer. A second call does nothing. */
    public synchronized void startDownload() {
        if (started) {
            return;
        }
        started = true;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    /** Stops the transfer and keeps the partial file, so a new operator can resume it. */
    public void pauseDownload() {
        if (paused || isFinished()) {
            return;
        }
        synchronized (this) {
            paused = true;
            task.setDownloadState(DownloadState.PAUSE.ordinal());
            saveTask();
        }
        for (DownloadListener listener : dtm.getListeners(task)) {
            listener.onDownloadPause();
        }
    }

    public void stopDownload() {
        if (stopped || isFinished()) {
            return;
        }
        synchronized (this) {
            stopped = true;
            task.setDownloadState(DownloadState.PAUSE.ordinal());
            saveTask();
        }
        for (DownloadListener listener : dtm.getListeners(task)) {
            listener.onDownloadStop();
        }
    }

    /**
     * Drops the transfer for good: the task row may already belong to another task of the same
     * track, so nothing is written or reported from here on.
     */
    public void cancelledDownload() {
        cancel(true);
    }

    /** With mayInterruptIfRunning the connection is closed at once, else the transfer ends at its next read. */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        HttpURLConnection running = connection;
        if (mayInterruptIfRunning && running != null) {
            running.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private boolean isFinished() {
        return task.getDownloadState() != null && task.getDownloadState() == DownloadState.FINISH.ordinal();
    }

    private boolean shouldQuit() {
        return paused || stopped || cancelled;
    }

    private void saveTask() {
        if (!cancelled) {
            dtm.updateDownloadTask(task);
        }
    }

    private File getTargetFile() {
        String extension = task.getCategory() != null && task.getCategory() == 0 ? ".mp3" : ".flac";
        return new File(task.getSavePath(), task.getFileName() + extension);
    }

    private void download() {
        if (shouldQuit()) {
            return;
        }
        for (DownloadListener listener : dtm.getListeners(task)) {
            listener.onDownloadStart();
        }
        File file = getTargetFile();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long start = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(storageUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            // Signed storage downloads carry their signature in the task.
            if (!TextUtils.isEmpty(task.getAuthorization())) {
                connection.setRequestProperty("Authorization", task.getAuthorization());
                connection.setRequestProperty("Date", task.getDate());
                if (!TextUtils.isEmpty(task.getSecuritytoken())) {
                    connection.setRequestProperty("x-oss-security-token", task.getSecuritytoken());
                }
            }
            int code = connection.getResponseCode();
            if (code == 416 && start > 0 && task.getTotalSize() != null && start >= task.getTotalSize()) {
                // The file already holds every byte.
                finish(file);
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                throw new IOException("http " + code + " for " + task.getDownloadUrl());
            }
            if (!append) {
                start = 0;
            }
            long length = connection.getContentLength();
            long total = length >= 0 ? start + length : 0;
            long finished = start;
            task.setTotalSize(total);
            task.setFinishedSize(finished);
            in = connection.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            long begin = System.currentTimeMillis();
            long lastReport = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (shouldQuit()) {
                    break;
                }
                out.write(buffer, 0, read);
                finished += read;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    reportProgress(finished, total, begin, start, now);
                }
            }
            out.flush();
            task.setFinishedSize(finished);
            if (shouldQuit()) {
                // Pause and stop have told the listeners already; the row keeps the bytes done.
                saveTask();
                return;
            }
            if (total > 0 && finished < total) {
                throw new IOException("connection closed at " + finished + " of " + total);
            }
            if (total == 0) {
                task.setTotalSize(finished);
            }
            finish(file);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "download failed: " + task.getFileName(), e);
            if (shouldQuit()) {
                saveTask();
                return;
            }
            task.setDownloadState(DownloadState.FAILED.ordinal());
            task.setSpeed(0);
            saveTask();
            for (DownloadListener listener : dtm.getListeners(task)) {
                listener.onDownloadFail();
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }

    /**
     * Lossless files lie in signed storage: the task's address, signed for the account, answers
     * the file's address and the headers to fetch it with, which the task keeps. MP3 addresses
     * are the file itself.
     */
    private String storageUrl() throws IOException {
        if (task.getCategory() == null || task.getCategory() == 0) {
            return task.getDownloadUrl();
        }
        MusicDetail detail = new MusicDetail();
        detail.setDownloadUrl(task.getDownloadUrl());
        YunOssInfo info = dtm.refreshYunOssInfo(detail);
        if (TextUtils.isEmpty(info.geturl())) {
            throw new IOException("no storage address for " + task.getDownloadUrl());
        }
        task.setDate(info.getdate());
        task.setAuthorization(info.getAuthorization());
        task.setSecuritytoken(info.getXOssSecurity());
        return info.geturl();
    }

    private void reportProgress(long finished, long total, long begin, long start, long now) {
        long elapsed = Math.max(1, now - begin);
        // Average speed of this run, in KB/s.
        int speed = (int) ((finished - start) * 1000 / 1024 / elapsed);
        synchronized (this) {
            if (shouldQuit()) {
                return;
            }
            task.setDownloadState(DownloadState.DOWNLOADING.ordinal());
            task.setFinishedSize(finished);
            task.setSpeed(speed);
            if (total > 0) {
                task.setPercent((int) (finished * 100 / total));
            }
            saveTask();
        }
        // The listeners divide by the total, so an unknown length is not reported.
        if (total > 0) {
            for (DownloadListener listener : dtm.getListeners(task)) {
                listener.onDownloadProgress(finished, total, speed);
            }
        }
    }

    private void finish(File file) {
        task.setFinishedSize(task.getTotalSize());
        task.setPercent(100);
        task.setSpeed(0);
        task.setDownloadState(DownloadState.FINISH.ordinal());
        saveTask();
        dtm.removeDownloadOperator(task);
        for (DownloadListener listener : dtm.getListeners(task)) {
            listener.onDownloadFinish(file.getAbsolutePath());
        }
        // The downloaded lists and the player refresh on these.
        Intent downloaded = new Intent(BroadcastHelper.FILTER_ACTION_UPDATE_FINISH_DOWNLOADED_LIST);
        downloaded.putExtra("musicid", task.getMusicId().longValue());
        BroadcastHelper.sendBroadcast(downloaded);
        Intent music = new Intent(BroadcastHelper.FILTER_ACTION_UPDATE_DOWNLOAD_MUSIC);
        music.putExtra("downloadMusicId", task.getMusicId().longValue());
        BroadcastHelper.sendBroadcast(music);
        BroadcastHelper.sendBroadcast(BroadcastHelper.FILTER_ACTION_UPDATE_LAST_DOWNLOADING_TASK);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DownloadOperator && task.equals(((DownloadOperator) obj).task);
    }

    @Override
    public int hashCode() {
        return task.getMusicId() == null ? 0 : task.getMusicId().hashCode();
    }
}
