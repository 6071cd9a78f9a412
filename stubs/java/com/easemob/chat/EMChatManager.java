// Stand-in for the Easemob 2.x SDK (a messaging service), written for this app.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered listeners. No server pushes here: the host side hands a push in with
 * deliverEvent, which runs the listeners on the calling thread.
 */
public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners =
            new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
    private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** A new init is a new app process: nothing from an earlier one stays registered. */
    void reset() {
        connectionListeners.clear();
        eventListeners.clear();
        messages.clear();
    }

    /** Any user and password are taken: there is no account store behind this service. */
    public void login(String username, String password, EMCallBack callback) {
        // Runs onSuccess at once on the caller's thread; the Easemob SDK calls back later from its
        // own thread.
        callback.onSuccess();
    }

    public void addConnectionListener(EMConnectionListener listener) {
        // Only stored: nothing here calls these listeners, which the Easemob SDK notifies as its
        // server link changes.
        connectionListeners.add(listener);
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        eventListeners.put(listener, events == null ? null : Arrays.asList(events));
    }

    public EMMessage getMessage(String msgId) {
        return messages.get(msgId);
    }

    /** Host side only: a message event arrives, as a push from the server would. */
    public void deliverEvent(EMNotifierEvent event) {
        if (event.getData() instanceof EMMessage) {
            EMMessage m = (EMMessage) event.getData();
            messages.put(m.getMsgId(), m);
        }
        for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e
                : new ArrayList<Map.Entry<EMEventListener, List<EMNotifierEvent.Event>>>(eventListeners.entrySet())) {
            if (e.getValue() == null || e.getValue().contains(event.getEvent())) {
                e.getKey().onEvent(event);
            }
        }
    }
}
