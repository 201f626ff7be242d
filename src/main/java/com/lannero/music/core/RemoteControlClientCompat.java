package com.lannero.music.core;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Lock-screen transport controls and track metadata, over the framework RemoteControlClient.
 * The media button PendingIntent given here is what the lock screen fires on its buttons.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {

    private final RemoteControlClient mActualRemoteControlClient;

    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
    }

    /**
     * Edits the metadata shown for the current track. With startEmpty true the values put before
     * are dropped; nothing is shown until apply() is called on the editor.
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
    }

    /** One of RemoteControlClient.PLAYSTATE_*. */
    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    /** A mask of RemoteControlClient.FLAG_KEY_MEDIA_*. */
    public void setTransportControlFlags(int transportControlFlags) {
        mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    public Object getActualRemoteControlClientObject() {
        return mActualRemoteControlClient;
    }

    public class MetadataEditorCompat {

        private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

        private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            mActualMetadataEditor = actualMetadataEditor;
        }

        /** key is a MediaMetadataRetriever.METADATA_KEY_* text key. */
        public MetadataEditorCompat putString(int key, String value) {
            mActualMetadataEditor.putString(key, value);
            return this;
        }

        /** key is one of the numeric keys: track number, disc number or duration. */
        public MetadataEditorCompat putLong(int key, long value) {
            mActualMetadataEditor.putLong(key, value);
            return this;
        }

        /**
         * key 100 is the artwork. The editor gets a copy: apply() recycles the artwork it replaces,
         * and the given bitmap may still be held by Picasso's cache.
         */
        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mActualMetadataEditor.putBitmap(key, bitmap.copy(bitmap.getConfig(), false));
            return this;
        }

        public void apply() {
            mActualMetadataEditor.apply();
        }
    }
}
