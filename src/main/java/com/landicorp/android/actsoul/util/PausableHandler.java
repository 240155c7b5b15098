/*
 * Wraps an android.os.Handler so that queued messages and runnables can be held back with pause()
 * and released with resume(), keeping each pending item in a list that outlives the inner
 * handler's queue. Every send or post call goes to the current state object: the running state
 * adds a MessageItem wrapper to the shared list and posts that wrapper to the inner handler, while
 * the paused state only adds it to the list. A wrapper removes itself from the list when it runs,
 * then runs its runnable or dispatches its message through the inner handler, whose callback
 * passes it to handleMessage. pause() empties the inner handler's queue; resume() reposts every
 * listed item relative to the resume time, and the time mode decides how much of each delay is
 * left.
 */
package com.landicorp.android.actsoul.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Printer;

import java.util.LinkedList;
import java.util.List;

/**
 * Every public send, post, pause and resume method is synchronized on this object, so a state
 * switch cannot interleave with adding an item; removal, query, obtain and dispatch methods are
 * not, and rely on the lock on messages alone.
 */
@SuppressWarnings("unused")
public class PausableHandler implements IHandler {

    /**
     * Holds one pending message or runnable with its timing: uptimeMillisOnCreate is a base time
     * and delayedMillis an offset from it, so getWhen() is the uptime at which the item should
     * run. A base and delay of 0 give a when of 0, which marks a front-of-queue item.
     */
    class MessageItem implements Runnable {
        MessageItem(){
            uptimeMillisOnCreate = SystemClock.uptimeMillis();
        }

        MessageItem(Message m) {
            this();
            setMessage(m);
        }

        MessageItem(Message m, long delay) {
            this();
            setMessage(m);
            delayedMillis = delay;
        }

        MessageItem(Runnable r) {
            this();
            setCallback(r);
        }

        MessageItem(Runnable r, long delay) {
            this();
            setCallback(r);
            delayedMillis = delay;
        }

        MessageItem(Runnable r, Object token, long delay){
            this();
            setCallback(r);
            setToken(token);
            delayedMillis = delay;
        }

        Message getMessage() {
            return message;
        }

        void setMessage(Message message) {
            this.message = message;
        }

        public Runnable getCallback() {
            return callback;
        }

        public void setCallback(Runnable callback) {
            this.callback = callback;
        }

        public Object getToken() {
            return token;
        }

        public void setToken(Object token) {
            this.token = token;
        }

        long getWhen(){
            return uptimeMillisOnCreate + delayedMillis;
        }

        public void setUptimeMillis(long uptimeMillis){
            uptimeMillisOnCreate = uptimeMillis;
        }

        /**
         * Shrinks the delay to the time left at curr without moving the base. Example: base 1000,
         * delay 500, curr 1200 gives when 1500 > 1200, so the delay becomes 500 - 200 = 300; at
         * curr 1600 the item is overdue and the delay becomes 0. postAllMessageItems rebases the
         * item afterwards, so only the remaining delay matters.
         */
        void updateDelayedMillis(long curr){
            long when = getWhen();
            if (when > curr){
                delayedMillis -= (curr - uptimeMillisOnCreate);
                if (delayedMillis <0 ) delayedMillis = 0;
            }else{
                delayedMillis = 0;
            }
        }

        private long uptimeMillisOnCreate;
        private long delayedMillis;
        private Message message;
        private Runnable callback;
        private Object token;

        @Override
        public void run() {

            // Removed first, so hasMessages and the removal methods no longer see an item once it
            // has started running.
            synchronized (messages) {
                messages.remove(MessageItem.this);
            }

            if (getCallback() != null) {
                getCallback().run();
            } else{
                // The message itself is never enqueued; it is dispatched straight to the inner
                // handler, so its target need not be set.
                handler.dispatchMessage(message);
            }

        }

    }

    /**
     * The running state: each send or post wraps its argument in a MessageItem, adds it to
     * messages and posts the wrapper, never the message itself, to the inner handler, so the inner
     * queue holds only wrappers that can be found again by identity. The paused state inherits the
     * query, removal, obtain and dispatch methods unchanged.
     */
    class CommonState implements IHandler{

        public CommonState(){
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Runs at once on the caller's thread, in either state: the message goes through the
            // inner handler's callback to handleMessage, or to its own callback if it has one.
            handler.dispatchMessage(msg);
        }

        @Override
        public Message obtainMessage() {
            // Messages obtained here target the inner handler, so sending one through its target
            // bypasses the messages list; pass it to this class's send methods to have it tracked
            // and held by pause().
            return handler.obtainMessage();
        }

        @Override
        public Message obtainMessage(int what) {
            return handler.obtainMessage(what);
        }

        @Override
        public Message obtainMessage(int what, Object obj) {
            return handler.obtainMessage(what, obj);
        }

        @Override
        public Message obtainMessage(int what, int arg1, int arg2) {
            return handler.obtainMessage(what, arg1, arg2);
        }

        @Override
        public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
            return handler.obtainMessage(what, arg1, arg2, obj);
        }

        @Override
        public boolean post(Runnable r) {
            synchronized (messages) {
                MessageItem mi = new MessageItem(r);
                messages.add(mi);
                return handler.post(mi);
            }
        }

        @Override
        public boolean postAtTime(Runnable r, long uptimeMillis) {
            synchronized (messages) {
                // The absolute time is stored as a delay from now, the form that resume() rebases;
                // getWhen() turns it back into an absolute time for the inner handler.
                MessageItem mi = new MessageItem(r, uptimeMillis - SystemClock.uptimeMillis());
                messages.add(mi);
                return handler.postAtTime(mi, mi.getWhen());
            }
        }

        @Override
        public boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
            synchronized (messages) {
                MessageItem mi = new MessageItem(r, token, uptimeMillis - SystemClock.uptimeMillis());
                messages.add(mi);
                // The token is kept in the wrapper and also attached in the inner queue, so
                // removeCallbacks(r, token) and removeCallbacksAndMessages(token) can match it in
                // both places.
                return handler.postAtTime(mi, token, mi.getWhen());
            }
        }

        @Override
        public boolean postDelayed(Runnable r, long delayMillis) {
            synchronized (messages) {
                MessageItem mi = new MessageItem(r, delayMillis);
                messages.add(mi);
                return handler.postAtTime(mi, mi.getWhen());
            }
        }

        @Override
        public boolean postAtFrontOfQueue(Runnable r) {
            synchronized (messages){
                MessageItem mi = new MessageItem(r);
                // A base of 0 with no delay gives a when of 0, which postAllMessageItems leaves
                // unchanged, so after a pause and resume the item is reposted at time 0 and again
                // goes to the front of the inner queue.
                mi.setUptimeMillis(0);
                messages.add(mi);
                return handler.postAtFrontOfQueue(mi);
            }
        }

        @Override
        public void removeCallbacks(Runnable r) {
            synchronized (messages) {
                for(int i =0;i<messages.size();) {
                    MessageItem m = messages.get(i);
                    // Compared by identity with the wrapped runnable; the inner handler only knows
                    // the wrapper, so m itself is what gets removed there. The index advances only
                    // when nothing is removed, because removal shifts the next item into slot i.
                    if (m.getCallback() == r){
                        messages.remove(i);
                        handler.removeCallbacks(m);
                    }else i++;
                }
            }
        }

        @Override
        public void removeCallbacks(Runnable r, Object token) {
            synchronized (messages) {
                for(int i=0;i<messages.size();) {
                    MessageItem m = messages.get(i);
                    // Runnable and token are both compared by identity; a null token matches only
                    // items posted without one.
                    if (m.getCallback() == r && m.getToken() == token){
                        messages.remove(i);
                        handler.removeCallbacks(m,token);
                    }else i++;
                }
            }

        }

        @Override
        public boolean sendMessage(Message msg) {
            synchronized (messages) {
                MessageItem mi = new MessageItem(msg);
                messages.add(mi);
                // The message is posted as a wrapper runnable rather than enqueued itself, so the
                // inner handler's own removeMessages and hasMessages never see it; this class
                // answers those from the list instead.
                return handler.post(mi);
            }
        }

        @Override
        public boolean sendEmptyMessage(int what) {
            synchronized (messages) {
                MessageItem mi = new MessageItem(handler.obtainMessage(what));
                messages.add(mi);
                return handler.post(mi);
            }
        }

        @Override
        public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
            synchronized (messages) {
                MessageItem mi = new MessageItem(handler.obtainMessage(what), delayMillis);
                messages.add(mi);
                return handler.postAtTime(mi, mi.getWhen());
            }
        }

        @Override
        public boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
            synchronized (messages) {
                MessageItem mi = new MessageItem(handler.obtainMessage(what), uptimeMillis - SystemClock.uptimeMillis());
                messages.add(mi);
                return handler.postAtTime(mi, mi.getWhen());
            }
        }

        @Override
        public boolean sendMessageDelayed(Message msg, long delayMillis) {
            synchronized (messages) {
                MessageItem mi = new MessageItem(msg, delayMillis);
                messages.add(mi);
                return handler.postAtTime(mi, mi.getWhen());
            }
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            synchronized (messages) {
                MessageItem mi = new MessageItem(msg, uptimeMillis - SystemClock.uptimeMillis());
                messages.add(mi);
                return handler.postAtTime(mi, mi.getWhen());
            }
        }

        @Override
        public boolean sendMessageAtFrontOfQueue(Message msg) {
            synchronized (messages){
                MessageItem mi = new MessageItem(msg);
                mi.setUptimeMillis(0);
                messages.add(mi);
                return handler.postAtFrontOfQueue(mi);
            }
        }

        @Override
        public void removeMessages(int what) {
            synchronized (messages) {
                for (int i=0;i<messages.size();) {
                    MessageItem mi = messages.get(i);
                    Message msg = mi.getMessage();
                    if (msg != null && msg.what == what) {
                        messages.remove(i);
                        // Messages sit in the inner queue only as wrappers, so they are taken out
                        // with removeCallbacks on the wrapper.
                        handler.removeCallbacks(mi);
                    }else i++;
                }
            }

        }

        @Override
        public void removeMessages(int what, Object object) {
            synchronized (messages) {
                for(int i=0;i<messages.size();) {
                    MessageItem mi = messages.get(i);
                    Message msg = mi.getMessage();
                    // object is compared by identity with the message's obj; a null object
                    // matches every message.
                    if (msg != null && msg.what == what && (object == null || msg.obj == object)) {
                        messages.remove(i);
                        handler.removeCallbacks(mi);
                    }else i++;
                }
            }

        }

        @Override
        public void removeCallbacksAndMessages(Object token) {
            synchronized (messages){
                for(int i=0;i<messages.size();) {
                    MessageItem mi = messages.get(i);
                    // Tokens are compared by identity; a null token matches every item.
                    if (mi != null && (token == null || mi.getToken() == token)){
                        messages.remove(i);
                    }else{
                        i++;
                    }
                }
                // Clears the inner queue for the same token. Only items posted with postAtTime(r,
                // token, time) carry a token, so a message whose obj equals the token is matched
                // by neither step.
                handler.removeCallbacksAndMessages(token);
            }
        }

        @Override
        public boolean hasMessages(int what) {
            synchronized (messages) {
                // Answered from the list alone, which holds every item not yet started in either
                // state; runnable items have no message and never match.
                for (MessageItem mi : messages) {
                    Message msg = mi.getMessage();
                    if (msg != null && msg.what == what) {
                        return true;
                    }
                }
                return false;
            }
        }

        @Override
        public boolean hasMessages(int what, Object object) {
            synchronized (messages){
                for(MessageItem mi: messages){
                    Message msg = mi.getMessage();
                    if (msg != null && msg.what == what && (object == null || msg.obj == object)){
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Called by resume() after pause() has emptied the inner queue. Each item is rebased to
         * now and posted at now plus its stored delay, in list order, so equal delays keep their
         * posting order; items whose when is 0 keep it and go to the front. Example: a delay of
         * 300 resumed at 5000 is posted for 5300.
         */
        public void postAllMessageItems(){
            synchronized (messages) {
                long currentTimeMillis = SystemClock.uptimeMillis();
                for (MessageItem mi: messages) {
                    long when = mi.getWhen();
                    if (when != 0) {
                        mi.setUptimeMillis(currentTimeMillis);
                    }
                    handler.postAtTime(mi, mi.getToken(), mi.getWhen());
                }
            }
        }

        public void updateDelayedMillis(){
            synchronized (messages) {
                long curr = SystemClock.uptimeMillis();
                for (MessageItem mi : messages) {
                    mi.updateDelayedMillis(curr);
                }
            }
        }

        @Override
        public Looper getLooper() {
            return handler.getLooper();
        }

        @Override
        public void dump(Printer pw, String prefix) {
            handler.dump(pw, prefix);
        }

    }

    // While paused, items are only queued; they are posted on resume()
    class PauseState extends PausableHandler.CommonState {
        PauseState() {
        }

        @Override
        public boolean sendEmptyMessage(int what) {
            synchronized (messages) {
                // Returns true although nothing reaches the inner handler yet; the item waits in
                // the list until resume() posts it.
                messages.add(new MessageItem(obtainMessage(what)));
                return true;
            }
        }

        @Override
        public boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
            synchronized (messages) {
                messages.add(new MessageItem(obtainMessage(what), uptimeMillis - SystemClock.uptimeMillis()));
                return true;
            }
        }

        @Override
        public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
            synchronized (messages) {
                messages.add(new MessageItem(obtainMessage(what), delayMillis));
                return true;
            }
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            synchronized (messages) {
                messages.add(new MessageItem(msg, uptimeMillis - SystemClock.uptimeMillis()));
                return true;
            }
        }

        @Override
        public boolean sendMessageDelayed(Message msg, long delayMillis) {
            synchronized (messages) {
                messages.add(new MessageItem(msg, delayMillis));
                return true;
            }
        }

        @Override
        public boolean sendMessage(Message msg) {
            synchronized (messages) {
                messages.add(new MessageItem(msg));
                return true;
            }
        }

        @Override
        public boolean sendMessageAtFrontOfQueue(Message msg) {
            synchronized (messages){
                MessageItem mi = new MessageItem(msg);
                // Same front-of-queue marker as in the running state, so resume() posts it at time
                // 0.
                mi.setUptimeMillis(0);
                messages.add(mi);
                return true;
            }
        }

        @Override
        public boolean post(Runnable r) {
            synchronized (messages){
                MessageItem mi = new MessageItem(r);
                // The base is the posting time, so on resume this item is rebased like the others
                // and keeps its place after earlier items.
                mi.setUptimeMillis(SystemClock.uptimeMillis());
                messages.add(mi);
                return true;
            }
        }

        @Override
        public boolean postAtTime(Runnable r, long uptimeMillis) {
            synchronized (messages){
                messages.add(new MessageItem(r, uptimeMillis - SystemClock.uptimeMillis()));
                return true;
            }
        }

        @Override
        public boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
            synchronized (messages){
                messages.add(new MessageItem(r, token, uptimeMillis - SystemClock.uptimeMillis()));
                return true;
            }
        }

        @Override
        public boolean postDelayed(Runnable r, long delayMillis) {
            synchronized (messages){
                messages.add(new MessageItem(r, delayMillis));
                return true;
            }
        }

        @Override
        public boolean postAtFrontOfQueue(Runnable r) {
            synchronized (messages){
                MessageItem mi = new MessageItem(r);
                mi.setUptimeMillis(0);
                messages.add(mi);
                return true;
            }
        }
    }

    private CommonState commonState;
    private PauseState pauseState;
    /**
     * Always one of the two states above; pause() and resume() switch it, and every IHandler call
     * is forwarded to it.
     */
    private IHandler currentState;

    /**
     * Every item not yet started, in posting order; shared by both states and the wrappers, and
     * guarded by its own monitor.
     */
    private List<MessageItem> messages;

    private Handler handler;
    /**
     * Returning true stops the inner handler from calling its own handleMessage, so each message
     * without a callback ends in PausableHandler.handleMessage.
     */
    private Handler.Callback callback = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            PausableHandler.this.handleMessage(msg);
            return true;
        }
    };

    private int timeMode = TIMEMODE_PAUSE;

    public boolean isPaused() {
        return currentState == pauseState;
    }

    /**
     * The inner queue is emptied, but every item stays in the list for resume() to repost. A
     * second pause() while paused does nothing, so remaining times are recorded only once.
     */
    public synchronized void pause(){
        if (currentState != pauseState){
            handler.removeCallbacksAndMessages(null);

            switch (timeMode){
                case TIMEMODE_PAUSE:
                    commonState.updateDelayedMillis();
                    break;
                case TIMEMODE_IN_BACKGROUND:
                    break;
            }
            currentState = pauseState;
        }
    }

    /**
     * A call while already running does nothing, so items are never posted twice. In
     * TIMEMODE_IN_BACKGROUND the remaining time is computed only now, so the paused interval
     * counts against each delay.
     */
    public synchronized void resume() {
        if (currentState != commonState){
            switch (timeMode){
                case TIMEMODE_PAUSE:
                    break;
                case TIMEMODE_IN_BACKGROUND:
                    commonState.updateDelayedMillis();
                    break;
            }

            commonState.postAllMessageItems();
            currentState = commonState;
        }
    }

    /**
     * For an item posted at 1000 with delay 500, paused at 1200 and resumed at 5000:
     * TIMEMODE_PAUSE stores 300 left at the pause and runs it at 5300; TIMEMODE_RECOUNT changes no
     * delay, so the full 500 restarts and it runs at 5500; TIMEMODE_IN_BACKGROUND finds it overdue
     * at resume and runs it at once, while a resume at 1400 keeps the original 1500.
     */
    public static  final int TIMEMODE_PAUSE = 0;
    public static  final int TIMEMODE_RECOUNT = 1;
    public static  final int TIMEMODE_IN_BACKGROUND = 2;

    /**
     * Uses the main looper and TIMEMODE_PAUSE, so items run on the main thread.
     */
    public PausableHandler(){
        this(Looper.getMainLooper(), TIMEMODE_PAUSE);
    }

    public PausableHandler(int mode){
        this(Looper.getMainLooper(), mode);
    }

    /**
     * The inner handler is bound to loop, so queued items run on that looper's thread. A mode
     * matching none of the constants behaves like TIMEMODE_RECOUNT, since neither switch acts on
     * it.
     */
    public PausableHandler(Looper loop, int mode){

        timeMode = mode;

        handler = new Handler(loop, callback);
        messages = new LinkedList<>();

        commonState = new CommonState();
        currentState = commonState;

        pauseState = new PauseState();
    }

    @Override
    public synchronized boolean sendEmptyMessage(int what) {
        return currentState.sendEmptyMessage(what);
    }

    @Override
    public synchronized boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return currentState.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    @Override
    public synchronized boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return currentState.sendEmptyMessageDelayed(what, delayMillis);
    }

    @Override
    public synchronized boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return currentState.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public synchronized boolean sendMessageDelayed(Message msg, long delayMillis) {
        return currentState.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public synchronized boolean sendMessage(Message msg) {
        return currentState.sendMessage(msg);
    }

    @Override
    public synchronized boolean sendMessageAtFrontOfQueue(Message msg) {
        return currentState.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * Hook for subclasses: receives each dispatched message that has no callback of its own, on
     * the looper's thread for queued items or on the caller's thread for dispatchMessage. Does
     * nothing here.
     */
    public void handleMessage(Message msg){

    }

    @Override
    public void dispatchMessage(Message msg) {
        currentState.dispatchMessage(msg);
    }

    @Override
    public Message obtainMessage() {
        return currentState.obtainMessage();
    }

    @Override
    public Message obtainMessage(int what) {
        return currentState.obtainMessage(what);
    }

    @Override
    public Message obtainMessage(int what, Object obj) {
        return currentState.obtainMessage(what, obj);
    }

    @Override
    public Message obtainMessage(int what, int arg1, int arg2) {
        return currentState.obtainMessage(what, arg1, arg2);
    }

    @Override
    public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        return currentState.obtainMessage(what, arg1, arg2, obj);
    }

    @Override
    public synchronized boolean post(Runnable r) {
        return currentState.post(r);
    }

    @Override
    public synchronized boolean postAtTime(Runnable r, long uptimeMillis) {
        return currentState.postAtTime(r, uptimeMillis);
    }

    @Override
    public synchronized boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
        return currentState.postAtTime(r, token, uptimeMillis);
    }

    @Override
    public synchronized boolean postDelayed(Runnable r, long delayMillis) {
        return currentState.postDelayed(r, delayMillis);
    }

    @Override
    public synchronized boolean postAtFrontOfQueue(Runnable r) {
        return currentState.postAtFrontOfQueue(r);
    }

    /**
     * Not synchronized on this object; the state methods lock the list, and while paused the inner
     * handler has nothing of this instance's left to remove.
     */
    @Override
    public void removeCallbacks(Runnable r) {
        currentState.removeCallbacks(r);
    }

    @Override
    public void removeCallbacks(Runnable r, Object token) {
        currentState.removeCallbacks(r, token);
    }

    @Override
    public void removeMessages(int what) {
        currentState.removeMessages(what);
    }

    @Override
    public void removeMessages(int what, Object object) {
        currentState.removeMessages(what, object);
    }

    @Override
    public void removeCallbacksAndMessages(Object token) {
        currentState.removeCallbacksAndMessages(token);
    }

    @Override
    public boolean hasMessages(int what) {
        return currentState.hasMessages(what);
    }

    @Override
    public boolean hasMessages(int what, Object object) {
        return currentState.hasMessages(what, object);
    }

    @Override
    public Looper getLooper() {
        return currentState.getLooper();
    }

    @Override
    public void dump(Printer pw, String prefix) {
        currentState.dump(pw, prefix);
    }
}
