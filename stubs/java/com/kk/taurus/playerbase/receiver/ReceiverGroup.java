// Stand-in for the playerbase video player library (not served by the registry): the receivers of a video view, by key,
// and the values they share. The video view hands them the player's events.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReceiverGroup implements IReceiverGroup {

    private final Map<String, BaseReceiver> receivers = new LinkedHashMap<>();
    private final GroupValue groupValue;
    private final List<OnReceiverGroupChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    public ReceiverGroup() {
        this(null);
    }

    public ReceiverGroup(GroupValue groupValue) {
        this.groupValue = groupValue != null ? groupValue : new GroupValue();
    }

    public void addOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * A receiver under the same key is replaced.
     */
    public void addReceiver(String key, BaseReceiver receiver) {
        removeReceiver(key);
        receiver.bindGroup(this, key);
        synchronized (receivers) {
            receivers.put(key, receiver);
        }
        receiver.onReceiverBind();
        for (OnReceiverGroupChangeListener listener : changeListeners) {
            listener.onReceiverAdded(key, receiver);
        }
    }

    public void removeReceiver(String key) {
        BaseReceiver receiver;
        synchronized (receivers) {
            receiver = receivers.remove(key);
        }
        if (receiver != null) {
            for (OnReceiverGroupChangeListener listener : changeListeners) {
                listener.onReceiverRemoved(key, receiver);
            }
            receiver.onReceiverUnBind();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseReceiver> T getReceiver(String key) {
        synchronized (receivers) {
            return (T) receivers.get(key);
        }
    }

    /**
     * In the order they were added.
     */
    public List<BaseReceiver> getReceivers() {
        synchronized (receivers) {
            return new ArrayList<>(receivers.values());
        }
    }

    public void clearReceivers() {
        for (BaseReceiver receiver : getReceivers()) {
            removeReceiver(receiver.getKey());
        }
    }

    public GroupValue getGroupValue() {
        return groupValue;
    }

    public void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        for (BaseReceiver receiver : getReceivers()) {
            receiver.onPlayerEvent(eventCode, bundle);
        }
    }

    public void dispatchErrorEvent(int eventCode, Bundle bundle) {
        for (BaseReceiver receiver : getReceivers()) {
            receiver.onErrorEvent(eventCode, bundle);
        }
    }

    /**
     * To every receiver but the sender.
     */
    public void dispatchReceiverEvent(BaseReceiver sender, int eventCode, Bundle bundle) {
        for (BaseReceiver receiver : getReceivers()) {
            if (receiver != sender) {
                receiver.onReceiverEvent(eventCode, bundle);
            }
        }
    }
}
