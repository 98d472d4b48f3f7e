/*
 * Sends one event stream to several EventChannels and merges their replies into a single stream
 * for one EventManager listener. sendEvent forwards each event to every channel in list order.
 * setEventListener points every channel at a private inner listener, which passes ordinary events
 * through EventMessagePool and reduces the terminal events to one. Only the first finish reaches
 * the outer listener; if no finish arrives, the last error is sent once every channel has
 * reported. After that, other events are dropped. The merge state lives in the inner listener for
 * the proxy's whole lifetime and nothing in this class resets it.
 */
package com.baidu.speech;

import android.util.Log;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventManagerProxy implements EventChannel {
    private static final String TAG = "EventManagerDecProxy";
    private static final Logger LOGGER = Logger.getLogger("EventManagerDecProxy");
    private EventManager listener;
    private String prefix;
    private String suffix;
    /**
     * Filled by copying the constructor argument, so later changes to the caller's list do not
     * change which channels receive events.
     */
    ArrayList<EventChannel> managers = new ArrayList<EventChannel>();

    public EventManagerProxy(ArrayList<EventChannel> managers) {
        this("dec", managers);
    }

    public EventManagerProxy(String prefix, ArrayList<EventChannel> managers) {
        this(prefix, prefix, managers);
    }

    public EventManagerProxy(String prefix, String suffix, ArrayList<EventChannel> managers) {
        this.prefix = prefix;
        this.suffix = suffix;
        for (EventChannel em : managers) {
            this.managers.add(em);
        }
    }

    @Override
    public void setEventListener(EventManager listener) {
        // Must be called before events flow: every channel reports to innerListener, and replies
        // posted while listener is still null are dropped by EventMessagePool.
        this.listener = listener;
        for (EventChannel em : managers) {
            em.setEventListener(innerListener);
        }
    }

    /**
     * Holds a terminal event so the merge logic can choose later which one to forward.
     */
    private final class QueuedMessage {
        final String name;
        final String params;
        final byte[] data;
        final int offset;
        final int length;
        final long timestamp = System.currentTimeMillis();
        public QueuedMessage(String name, String params, byte[] data, int offset, int length) {
            this.name = name; this.params = params; this.data = data; this.offset = offset; this.length = length;
        }
    }
    private final EventManager innerListener = new EventManager() {
        // Set once a terminal event has been forwarded; from then on, other events are logged and
        // dropped.
        boolean finished;
        ArrayList<QueuedMessage> finishMessages = new ArrayList<QueuedMessage>();
        ArrayList<QueuedMessage> errorMessages = new ArrayList<QueuedMessage>();

        int cancelCallingCount;
        int cancelCalledCount;

        @Override
        public void sendEvent(String name, String params, byte[] data, int offset, int length) {
            // Events whose names contain neither ".finish" nor ".error" pass straight through, but
            // only until a terminal event has been forwarded.
            if (!name.contains(".finish") && !name.contains(".error")) {
                if (!finished) {
                    EventMessagePool.post(listener, name, params, data, offset, length);
                } else {
                    if (android.util.Log.isLoggable(TAG, Log.DEBUG) || LOGGER.isLoggable(Level.ALL)) {
                        LOGGER.warning(" ignore message, cause by: called finish or error, " + name + ", " + params);
                    }
                }
            } else {
                if (name.endsWith(".cancel-calling")) {
                    cancelCallingCount++;
                    if (cancelCallingCount == 1) {
                        EventMessagePool.post(listener, name, params, data, offset, length);

                    }
                } else if (name.endsWith(".cancel-called")) {
                    cancelCalledCount++;
                    if (cancelCalledCount == managers.size()) {
                        EventMessagePool.post(listener, name, params, data, offset, length);
                    }
                } else {
                    if (name.contains(".finish")) {
                        finishMessages.add(new QueuedMessage(name, params, data, offset, length));
                    } else if (name.contains(".error")) {
                        errorMessages.add(new QueuedMessage(name, params, data, offset, length));
                    }

                    // Any finish wins, even if errors arrived first. For example, with three
                    // channels, the sequence error then finish forwards the finish at once.
                    if (!finished && finishMessages.size() > 0) {
                        QueuedMessage item = finishMessages.get(0);
                        EventMessagePool.post(listener, item.name, item.params, item.data, item.offset, item.length);
                        finished = true;
                    }

                    // When there is no finish, the proxy waits until the number of stored terminal
                    // events equals the number of channels. For example, three channels that each
                    // send an error forward only the third error.
                    if (!finished && (finishMessages.size() + errorMessages.size() == managers.size())) {
                        QueuedMessage item = errorMessages.get((errorMessages.size() - 1));
                        EventMessagePool.post(listener, item.name, item.params, item.data, item.offset, item.length);
                        finished = true;
                    }
                }
            }
        }

        @Override
        public void addListener(EventListener listener) {
            // not implemented
        }

        @Override
        public void removeListener(EventListener listener) {
            // not implemented
        }
    };

    /**
     * Registering an EventListener has no effect here; output goes only to the EventManager given
     * to setEventListener.
     */
    @Override
    public void addListener(EventListener listener) {

    }

    @Override
    public void removeListener(EventListener listener) {

    }

    @Override
    public void sendEvent(String name, String params, byte[] data, int offset, int length) {
        // Forwards on the caller's thread in list order; the channels' replies come back
        // asynchronously through innerListener.
        for (EventChannel em : managers) {
            em.sendEvent(name, params, data, offset, length);
        }
    }
}
