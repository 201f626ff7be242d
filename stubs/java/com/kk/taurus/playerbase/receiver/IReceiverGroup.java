// Stand-in for the playerbase video player library (not served by the registry): a group of receivers sharing values.
package com.kk.taurus.playerbase.receiver;

public interface IReceiverGroup {

    void addReceiver(String key, BaseReceiver receiver);

    void removeReceiver(String key);

    <T extends BaseReceiver> T getReceiver(String key);

    void clearReceivers();

    GroupValue getGroupValue();

    interface OnReceiverGroupChangeListener {
        void onReceiverAdded(String key, BaseReceiver receiver);

        void onReceiverRemoved(String key, BaseReceiver receiver);
    }

    interface OnGroupValueUpdateListener {
        /**
         * The keys this listener hears of.
         */
        String[] filterKeys();

        void onValueUpdate(String key, Object value);
    }
}
