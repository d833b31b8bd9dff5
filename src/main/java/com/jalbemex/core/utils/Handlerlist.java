/*
 * Process-wide fan-out for progress messages. register adds each handler once, by equals, and
 * sendMessage builds a separate message for every registered handler, so a single call reaches
 * them all.
 */
package com.jalbemex.core.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers that receive the SDK's progress messages (what 100, arg1 the code, obj the text).
 */
public class Handlerlist {
    private static Handlerlist instance;
    private final List<Handler> handlers = new ArrayList<>();

    private Handlerlist() {
    }

    public static synchronized Handlerlist getInstance() {
        if (instance == null) {
            instance = new Handlerlist();
        }
        return instance;
    }

    public synchronized void register(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void sendMessage(int code, Object obj) {
        for (Handler handler : handlers) {
            // what is always 100 and arg2 always 0. Each handler obtains its own Message because
            // one Message cannot be queued twice.
            handler.sendMessage(handler.obtainMessage(100, code, 0, obj));
        }
    }
}
