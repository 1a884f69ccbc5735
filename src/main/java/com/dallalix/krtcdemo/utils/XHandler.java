/*
 * Handler on the main looper that passes plain messages to its callback only while the weakly held
 * context is alive. With the no-argument constructor both are null, so only posted runnables run.
 */
package com.dallalix.krtcdemo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler的简单的工具类
 */
public class XHandler extends Handler {
    private final WeakReference<Context> mReference;
    private final Callback mCallback;

    public XHandler() {
        this(null, null);
    }

    public <T extends Context> XHandler(T context, Callback callback) {
        super(Looper.getMainLooper());
        mReference = new WeakReference<>(context);
        mCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mReference.get() != null && mCallback != null) {
            mCallback.handleMessage(msg);
        }
    }

    /**
     * A null token matches everything, so every pending runnable and message is dropped.
     */
    public void removeMessage() {
        removeCallbacksAndMessages(null);
    }
}
