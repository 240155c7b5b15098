/*
 * Declares the public operations of android.os.Handler as an interface, so that PausableHandler
 * and its running and paused state objects share one contract and each outer call can be forwarded
 * unchanged to whichever state is current.
 */
package com.landicorp.android.actsoul.util;

import android.os.Looper;
import android.os.Message;
import android.util.Printer;

/**
 * Package-private, so callers outside this package use PausableHandler directly. Arguments named
 * uptimeMillis are on the SystemClock.uptimeMillis scale, since the implementations compute delays
 * against that clock.
 */
interface IHandler {
    void dispatchMessage(Message msg);

    Message obtainMessage();

    Message obtainMessage(int what);

    Message obtainMessage(int what, Object obj);

    Message obtainMessage(int what, int arg1, int arg2);

    Message obtainMessage(int what, int arg1, int arg2, Object obj);

    boolean post(Runnable r);

    boolean postAtTime(Runnable r, long uptimeMillis);

    boolean postAtTime(Runnable r, Object token, long uptimeMillis);

    boolean postDelayed(Runnable r, long delayMillis);

    boolean postAtFrontOfQueue(Runnable r);

    void removeCallbacks(Runnable r);

    void removeCallbacks(Runnable r, Object token);

    boolean sendEmptyMessage(int what);

    boolean sendEmptyMessageDelayed(int what, long delayMillis);

    boolean sendEmptyMessageAtTime(int what, long uptimeMillis);

    boolean sendMessageDelayed(Message msg, long delayMillis);

    boolean sendMessageAtTime(Message msg, long uptimeMillis);

    boolean sendMessage(Message msg);

    boolean sendMessageAtFrontOfQueue(Message msg);

    void removeMessages(int what);

    void removeMessages(int what, Object object);

    void removeCallbacksAndMessages(Object token);

    boolean hasMessages(int what);

    boolean hasMessages(int what, Object object);

    Looper getLooper();

    void dump(Printer pw, String prefix);
}
