package com.landicorp.android.actsoul;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.actsoul.controller.ActivityController;
import com.landicorp.android.actsoul.controller.BinderWrapper;
import com.landicorp.android.actsoul.controller.ControllerBroadcastReceiver;
import com.landicorp.android.actsoul.controller.aidl.IActivityController;
import com.landicorp.android.actsoul.controller.aidl.IControllerService;
import com.landicorp.android.actsoul.controller.aidl.IRemoteActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 标准协助者parent-side
 *
 */
@SuppressLint("NewApi")
public abstract class ActivitySoulEngine extends ControllerServiceManager {
    /**
     * When a child returns this code for the request code this Activity was started with,
     * handleActivityResult passes it up and finishes, so the whole stack of flow Activities
     * unwinds.
     */
    public static final int RESULT_FINISH_ALL = 0xff02;
    /**
     * Set by backByName: each parent whose ctl/act_name differs from the ctl/back_to extra
     * re-forwards it and finishes, until the named Activity is reached.
     */
    public static final int RESULT_GO_BACK = 0xff03;

    private Activity activity;

    /**
     * Non-null only when the launching Intent carried ctl/controller_id; isInControllerProcess
     * tests exactly this.
     */
    private ControllerInfo controllerInfo;
    /**
     * Holds the wrapper built by setOnControllerResultListener; while null, results of started
     * flows are neither delivered nor removed.
     */
    private OnControllerResultListener onResultListener;
    /**
     * Non-null exactly while the finish receiver is registered, which makes setup and removal
     * idempotent.
     */
    private BroadcastReceiver onFinishReceiver;
    /**
     * Action under which flows started here publish results; a child rebuilds the same string from
     * its first task id, package and layer level minus one.
     */
    private String resultAction;
    /**
     * Recovery bookkeeping that survives Activity recreation through onSaveInstanceState and init.
     */
    private State state = new State();
    private GlobalDataPool globalDataPool;
    /**
     * Registered only between resume and pause, for this controller id's state_changed action;
     * forwards each event to the abstract onStateChanged.
     */
    private OnStateChangedReceiver onStateChangedReceiver = new OnStateChangedReceiver() {
        // Accepts every source; the registered action already carries the controller id.
        protected boolean doFilter(String sourceService, String sourceId, String what) {
            return true;
        }

        @Override
        public void onStateChanged(String sourceId, int astState, boolean isFinalState, Intent intent) {
            ActivitySoulEngine.this.onStateChanged(astState, isFinalState, intent);
        }

        // Returns null when no controller is bound, or when the remote call fails after the
        // failure goes through handleRemoteException.
        public Intent getCurrentState() {
            try {
                if (controllerInfo.getController() != null)
                    return controllerInfo.getController().getState();
            } catch (RemoteException e) {
                handleRemoteException(ASEMotion.GET_STATE, e);
            }
            return null;
        }
    };

    /**
     * Step fields fall back to defaults when an extra is absent: request code 0, step id -1,
     * process id -1, first task id -1, layer 1, auto finish true.
     */
    public ActivitySoulEngine(Activity activity, Intent controllerServiceIntent) {
        super(activity, controllerServiceIntent);
        this.activity = activity;
        // Stays paused until resume; initConnectionInner syncs state immediately only when the
        // handler is not paused, so during creation the sync waits for resume.
        getHandler().pause();
        Intent intent = activity.getIntent();

        // 初始化Intent中的ClassLoader
        onInitIntentClassLoader(intent);

        // ctl/binder holds both the service and this step's controller binder.
        BinderWrapper controllerWrapper = intent.getParcelableExtra("ctl/binder");
        if (null != controllerWrapper) {
            setControllerService(controllerWrapper.getControllerService());
        }

        // First task id stays -1 when the launcher had no result listener or had already queued
        // its own finish, and onControllerFinish then publishes no sticky result.
        if (intent.hasExtra("ctl/controller_id")) {
            controllerInfo = new ControllerInfo(activity);
            controllerInfo.setRequestCode(intent.getIntExtra("ctl/request_code", 0));
            controllerInfo.setStepId(intent.getIntExtra("ctl/step_id", -1));
            controllerInfo.setActivityName(intent.getStringExtra("ctl/act_name"));
            controllerInfo.setActivityPackage(intent.getStringExtra("ctl/act_package"));
            controllerInfo.setControllerName(intent.getStringExtra("ctl/controller_name"));
            controllerInfo.setControllerId(intent.getStringExtra("ctl/controller_id"));
            controllerInfo.setProcessId(intent.getIntExtra("ctl/process_id", -1));
            controllerInfo.setFirstTaskId(intent.getIntExtra("ctl/first_task_id", -1));
            controllerInfo.setLayerLevel(intent.getIntExtra("ctl/layer_level", 1));
            controllerInfo.setAutoFinish(intent.getBooleanExtra("ctl/auto_finish", true));
            if (null != controllerWrapper) {
                controllerInfo.setController(controllerWrapper.getController());
            }
        }

        // Must follow the ControllerInfo setup, because getLayerLevel reads it.
        resultAction = makeResultAction(activity.getTaskId(), activity.getPackageName(), getLayerLevel());
    }

    /**
     * Returns false when the Activity is already finishing or the flow was judged dead, so the
     * caller can stop further setup.
     */
    public boolean init(Bundle savedInstanceState) {
        boolean notFinishYet = true;

        // A restored record of an earlier service death drops the stale binders; on a fresh start
        // inside a flow, the Intent's process id becomes the baseline that initConnectionInner
        // compares after a restart.
        if (savedInstanceState != null) {
            state.onRestore(savedInstanceState);

            if (state.isShutdownBefore()) {
                controllerInfo.setController(null);
                setControllerService(null);
            }
        } else if (isInControllerProcess()) {
            // 重要：does something for preparing process restart
            state.setLastServiceProcessId(controllerInfo.getProcessId());
        }

        // Without a service from the Intent or the restore, nothing is checked and true is
        // returned.
        if (getControllerService() != null) {
            try {
                notFinishYet = initConnectionInner(getControllerService());
            } catch (RemoteException e) {
                // A failed check counts as a lost flow: a dead service runs the shutdown check,
                // and init returns false.
                handleRemoteException(ASEMotion.CHECK_CONNECTION, e, true);
                notFinishYet = false;
            }
        }

        return notFinishYet;
    }

    public void onSaveInstanceState(Bundle outState) {
        state.onSave(outState);
    }

    /**
     * Re-checks only when some started flow was still awaiting its result at save time, since that
     * result may have been posted while this Activity was gone.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (state.isNewProcessStarted()) {// 在runnable还未执行完毕就被杀死
            detectResultFromStartedController();
        }
    }

    public boolean isInControllerProcess() {
        return controllerInfo != null;
    }

    /**
     * Inside a flow, the controller binder must also be alive; outside a flow only the base
     * condition applies.
     */
    @Override
    protected boolean isControllerStateRight() {
        return (!isInControllerProcess() || (controllerInfo.getController() != null && controllerInfo.getController().asBinder().isBinderAlive()))
                && super.isControllerStateRight();
    }

    /**
     * Reads this step's own result broadcast to tell a completed flow from a dead service. A
     * broadcast with a result extra means the flow ended, so the Activity finishes and true is
     * returned. Otherwise the death is recorded and reported once, until connect resets the
     * notified flag.
     */
    private boolean detectServiceShutdown() {
        boolean isImmediateFinished = false;
        Intent hasQuitBefore = getControllerResult(makeCurrentProcessResultAction());

        // 判断service是出于已经产生结果，还是异常退出，并得出结论
        if (hasQuitBefore != null && hasQuitBefore.hasExtra("result")) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            isImmediateFinished = true;
        } else {
            // Persisted through onSave, so a recreated Activity discards its binders in init.
            state.setShutdownBefore(true);
            if (!state.isShutdownNotified()) {
                state.setShutdownNotified(true);
                Log.e("ActivitySoulEngine", new StringBuilder().append("detect service shutdown before! hasQuitBefore = ").append(hasQuitBefore != null).append(" from : ").append(activity).toString());
                disconnect();
                // The argument is true when a result event existed but lacked the result extra, as
                // forceQuit posts it.
                onDetectServiceShutdown(hasQuitBefore != null);
            }
        }

        return isImmediateFinished;
    }

    /**
     * Peeks the sticky result of a flow started here and delivers it as a finish with result code
     * and data, or as an exception when the result extra is missing. The listener wrapper removes
     * the broadcast, so it is not delivered twice, and processCount drops by one.
     */
    private void detectResultFromStartedController() {
        Intent resultIntent = getControllerResult(resultAction);

        // With no listener, the broadcast stays and processCount is unchanged.
        if (resultIntent != null && onResultListener != null) {
            if (resultIntent.hasExtra("result")) {
                int resultCode = resultIntent.getIntExtra("result", -1);
                int requestCode = resultIntent.getIntExtra("requestCode", -1);
                Intent data = resultIntent.getParcelableExtra("data");
                String ctrlName = resultIntent.getStringExtra("name");
                onResultListener.onControllerFinish(ctrlName, requestCode, resultCode, data);
            } else {
                int requestCode = resultIntent.getIntExtra("requestCode", -1);
                String ctrlName = resultIntent.getStringExtra("name");
                onResultListener.onControllerException(ctrlName, requestCode);
            }

            state.decreaseProcessCount();
        }
    }

    /**
     * registerReceiver returns the current sticky Intent matching the filter, or null.
     * Unregistering the empty receiver at once turns this into a synchronous peek that waits for
     * no new broadcast.
     */
    private Intent getControllerResult(String receiverAction) {
        BroadcastReceiver tmpReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent i) {
            }
        };
        Intent result = activity.registerReceiver(tmpReceiver, new IntentFilter(receiverAction));
        activity.unregisterReceiver(tmpReceiver);
        return result;
    }

    /**
     * Registers at most once, and only for flow steps with auto finish on; onControllerFinish
     * sends the matching broadcast.
     */
    private void setupFinishListener() {
        if (onFinishReceiver == null && isInControllerProcess() && controllerInfo.isAutoFinish()) {
            onFinishReceiver = new OnFinishReceiver();
            activity.registerReceiver(onFinishReceiver, new IntentFilter(ControllerBroadcastReceiver.getFilterAction("finish", controllerInfo.getControllerId())));
        }
    }

    /**
     * Clearing the field lets a later connect register again.
     */
    private void removeFinishListener() {
        if (onFinishReceiver != null) {
            activity.unregisterReceiver(onFinishReceiver);
            onFinishReceiver = null;
        }
    }

    /**
     * Activities outside any flow count as layer 1, so flows they start run at layer 2.
     */
    private int getLayerLevel() {
        return controllerInfo == null ? 1 : controllerInfo.getLayerLevel();
    }

    /**
     * Resets shutdownNotified so a later service death is reported again.
     */
    @Override
    public void connect() {
        super.connect();
        setupFinishListener();
        state.setShutdownNotified(false);
    }

    @Override
    public void disconnect() {
        super.disconnect();
        removeFinishListener();
    }

    /**
     * Inside a flow, a dropped connection clears the controller and classifies the loss; outside a
     * flow, the subclass is told the service ended without a result event.
     */
    @Override
    protected void onDisconnected() {
        super.onDisconnected();
        if (isInControllerProcess()) {
            controllerInfo.setController(null);
            detectServiceShutdown();
        } else {
            onDetectServiceShutdown(false);
        }
    }

    /**
     * Hook the base class calls with a service; it runs the same check as init.
     */
    @Override
    protected boolean initConnection(IControllerService controllerService) throws RemoteException {
        return initConnectionInner(controllerService);
    }

    /**
     * Asks the service for this step's controller by id, name and request code. With no
     * controller, a changed service process id means the service restarted and lost the flow; the
     * same id means the flow ended, so the Activity finishes. Outside a flow it returns true.
     */
    private boolean initConnectionInner(IControllerService controllerService) throws RemoteException {
        boolean notFinishYet = false;
        if (isInControllerProcess()) {

            int processId = controllerService.getProcessId();
            IBinder binder = controllerService.getOrRecreateActivityController(controllerInfo.getControllerId(), controllerInfo.getControllerName(), controllerInfo.getRequestCode());

            if (binder != null) {
                ControllerInfo ctlInfo = controllerInfo;
                // After a recorded death, the service counts as killed only if its process id
                // differs from the recorded one, and the recorded one differs from the Intent's.
                // Example: Intent 100, recorded 150, service 200 gives true; recorded 100 gives
                // false.
                if (state.isShutdownBefore()) {
                    /*
                     * 若状态为已经通知服务异常结束，则：
                     * 		若上次通知服务异常结束时对应的服务进程Id已经记录，
                     * 		且与当前的服务进程Id不同，
                     * 则此时确实认为服务被杀
                     */
                    boolean isShutdown = state.getLastServiceProcessId() != ctlInfo.getProcessId()  && processId != state.getLastServiceProcessId();
                    // Stored before the decision, so the next check compares against the current
                    // service process.
                    state.setLastServiceProcessId(processId);

                    if (isShutdown) {
                        detectServiceShutdown();
                        return notFinishYet;
                    }
                }

                // Kept so a later missing controller can be told apart by a process change.
                ctlInfo.setProcessId(processId);
                // Takes the id from the live controller; syncs now only when resumed, otherwise
                // resume does it.
                ctlInfo.init(IActivityController.Stub.asInterface(binder), !getHandler().isPaused());
                notFinishYet = true;
            } else {
                // 由于不存在Activity控制器，activity应当退出
                if (processId != controllerInfo.getProcessId()) {
                    detectServiceShutdown();
                } else if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        } else {
            notFinishYet = true;
        }
        return notFinishYet;
    }

    /**
     * On a null binder the subclass is told the service is not ready, and null is returned. The
     * new controller's id is appended to the caller's builder as a second output.
     */
    private IActivityController createControllerInner(String name, StringBuilder controllerId) throws RemoteException {
        IBinder newControllerBinder = getControllerService().createActivityController(name);
        IActivityController newController = null;
        if (newControllerBinder == null) {
            onServiceNotPrepared(ASEMotion.GET_CONTROLLER);
        } else {
            newController = IActivityController.Stub.asInterface(newControllerBinder);
            controllerId.append(newController.getId());
        }
        return newController;
    }

    public void startNewProcess(Class<? extends ActivityController> controllerTyper, int requestCode) {
        startNewProcess(controllerTyper, requestCode, null);
    }

    /**
     * Resolves the class name to a registered controller name through the service; a null name
     * starts nothing and reports nothing.
     */
    public void startNewProcess(Class<? extends ActivityController> controllerTyper, int requestCode, Intent data) {
        if (getControllerService() == null) {
            onServiceNotPrepared(ASEMotion.START_NEW_PROCESS);
        } else {
            try {
                String controllerName = getControllerService().queryControllerName(controllerTyper.getName());
                if (controllerName != null) {
                    startNewProcess(controllerName, requestCode, data);
                }
            } catch (RemoteException e) {
                handleRemoteException(ASEMotion.START_NEW_PROCESS, e);
            }
        }
    }

    /**
     * Creates a controller, lets its onStart queue actions on a proxy, then runs them here. Each
     * launched Intent gets the new controller's id and binder, the step id, the service process id
     * and this layer plus one.
     */
    public void startNewProcess(final String controllerName, final int requestCode, final Intent extras) {
        if (getControllerService() == null) {
            onServiceNotPrepared(ASEMotion.START_NEW_PROCESS);
        } else {
            try {
                StringBuilder controllerIdBuilder = new StringBuilder();
                final int processId = getControllerService().getProcessId();
                final IActivityController newController = createControllerInner(controllerName, controllerIdBuilder);
                if (newController == null) {
                    return;
                }
                final String controllerId = controllerIdBuilder.toString();
                // Captured as a final value the proxy reads in appendControlData.
                final boolean autoFinish = newController.isAutoFinish();

                RemoteActivityProxy proxy = new RemoteActivityProxy() {

                    @Override
                    public void appendControlData(Intent intent) {
                        if (!hasFinish() && onResultListener != null) {
                            intent.putExtra("ctl/first_task_id", activity.getTaskId());
                        }
                        intent.putExtra("ctl/request_code", requestCode).putExtra("ctl/controller_name", controllerName)
                                .putExtra("ctl/controller_id", controllerId).putExtra("ctl/step_id", getNewStepId())
                                .putExtra("ctl/process_id", processId).putExtra("ctl/act_package", activity.getPackageName())
                                .putExtra("ctl/binder", new BinderWrapper(getControllerService(), newController))
                                .putExtra("ctl/layer_level", getLayerLevel() + 1)
                                .putExtra("ctl/auto_finish", autoFinish);
                    }

                    @Override
                    public Intent getExtraData() throws RemoteException {
                        return extras;
                    }
                };

                // The step id must be set before executeAll: queued launches add ctl extras only
                // when it is zero or more, and stamp it as ctl/step_id.
                int stepId = newController.onStart(proxy, requestCode, extras);
                proxy.setNewStepId(stepId);

                proxy.executeAll();

                // A negative step id means the controller finished inside onStart, so its result
                // goes straight to the listener with no sticky broadcast. Otherwise processCount
                // rises unless the proxy queued finish of this Activity, so a recreated Activity
                // will look for the result.
                if (stepId < 0) {// 不需要使用子进程，就立即返回结果
                    newController.onStop();
                    if (onResultListener != null) {
                        int resultCode = newController.getResultCode();
                        Intent resultData = newController.getResultIntent();
                        onResultListener.onControllerFinish(controllerName, requestCode, resultCode, resultData);
                    }
                } else if (!proxy.hasFinish()) {
                    // 进入了子进程，则不能单纯作为独立进程，需要标记该进程数量
                    state.increaseProcessCount();
                }
            } catch (RemoteException e) {
                handleRemoteException(ASEMotion.START_NEW_PROCESS, e);
            }
        }
    }

    public void startNewProcess(String controllerName, int requestCode) {
        startNewProcess(controllerName, requestCode, null);
    }

    /**
     * 返回状态
     * 
     * @param stateCode
     * @param extras
     */
    public void doNext(int stateCode, final Intent extras) {
        // Reports stateCode for the current step to this step's controller. The next launched
        // Activity inherits every ctl field except a new step id, plus ctl/prev_step_id. Reads
        // controllerInfo, so it only applies inside a flow.
        if (getControllerService() == null) {
            onServiceNotPrepared(ASEMotion.ACTIVITY_DONE);
        } else {
            try {
                RemoteActivityProxy proxy = new RemoteActivityProxy() {
                    @Override
                    public void appendControlData(Intent intent) {
                        intent.putExtra("ctl/step_id", getNewStepId()).putExtra("ctl/prev_step_id", controllerInfo.getStepId())
                                .putExtra("ctl/request_code", controllerInfo.getRequestCode())
                                .putExtra("ctl/controller_id", controllerInfo.getControllerId())
                                .putExtra("ctl/controller_name", controllerInfo.getControllerName())
                                .putExtra("ctl/process_id", controllerInfo.getProcessId())
                                .putExtra("ctl/first_task_id", controllerInfo.getFirstTaskId())
                                .putExtra("ctl/act_package", controllerInfo.getActivityPackage())
                                .putExtra("ctl/auto_finish", controllerInfo.isAutoFinish())
                                .putExtra("ctl/binder", new BinderWrapper(getControllerService(), controllerInfo == null? null : controllerInfo.getController()))
                                .putExtra("ctl/layer_level", getLayerLevel());
                    }

                    @Override
                    public Intent getExtraData() throws RemoteException {
                        return extras;
                    }
                };

                // onDone gets this step's id and returns the id for the next step.
                int stepId = controllerInfo.getController().onDone(proxy, controllerInfo.getStepId(), stateCode);
                proxy.setNewStepId(stepId);
                proxy.executeAll();

                // A negative step id ends the flow: stop the controller, publish its result and
                // finish broadcast, then finish this Activity.
                if (stepId < 0) {// 需要结束该Activity
                    IActivityController ctl = controllerInfo.getController();
                    ctl.onStop();
                    onControllerFinish(false);

                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }

            } catch (RemoteException e) {
                handleRemoteException(ASEMotion.ACTIVITY_DONE, e);
            }
        }
    }

    /**
     * 强制结束Activity所属进程（整个进程的所有任务都结束）
     */
    public void forceQuit() {
        // Publishes a result event without the result extra, so the launcher's listener receives
        // onControllerException; auto-finish steps also get the finish broadcast.
        if (controllerInfo == null) {
            throw new IllegalStateException("the activity is not in the controller process!");
        } else {
            try {
                onControllerFinish(true);

                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any step whose first task id is not -1 posts the sticky event under the launcher's result
     * action; leaving out the result extra on exception makes readers treat it as failed. Example:
     * a launcher in package p at task 12 and layer 1, and its step at layer 2, both build
     * p_controller_result_12_lv_1.
     */
    private void onControllerFinish(boolean isExcecption) throws RemoteException {
        IActivityController ctl = controllerInfo.getController();
        if (controllerInfo.getFirstTaskId() != -1) {// 表明为控制器Activity，而非中途的activity
            Intent resultEvent = new Intent(makeCurrentProcessResultAction()).putExtra("name", controllerInfo.getControllerName())
                    .putExtra("requestCode", controllerInfo.getRequestCode());

            if (!isExcecption) {
                int resultCode = ctl.getResultCode();
                Intent resultData = ctl.getResultIntent();

                resultEvent.putExtra("result", resultCode);
                if (resultData != null) {
                    resultEvent.putExtra("data", resultData);
                }
            }

            activity.sendStickyBroadcast(resultEvent);
        }

        // Reaches every Activity of this controller id that registered OnFinishReceiver, this one
        // included.
        if (controllerInfo.isAutoFinish()) {
            activity.sendBroadcast(new Intent(ControllerBroadcastReceiver.getFilterAction("finish", controllerInfo.getControllerId())));
        }
    }

    private class OnFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            autoFinishActivity();
        }
    }

    /**
     * Checks auto finish again and skips an Activity that is already finishing.
     */
    private void autoFinishActivity() {
        if (isInControllerProcess() && controllerInfo.isAutoFinish() && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Rebuilds the launcher's resultAction from the task id and package in the Intent, one layer
     * below this one.
     */
    private String makeCurrentProcessResultAction() {
        return makeResultAction(controllerInfo.getFirstTaskId(), controllerInfo.getActivityPackage(), getLayerLevel() - 1);
    }

    /**
     * Builds package, "_controller_result_", task id, "_lv_", layer; for example p, 12 and 1 give
     * p_controller_result_12_lv_1.
     */
    private String makeResultAction(int firstTaskId, String packageName, int layerLevel) {
        return new StringBuilder().append(packageName).append("_controller_result_").append(firstTaskId).append("_lv_").append(layerLevel).toString();
    }

    /**
     * Binder stub the remote controller calls during onStart or onDone. Each call only queues a
     * runnable; executeAll later runs them in call order, after the step id is known.
     */
    abstract class RemoteActivityProxy extends IRemoteActivity.Stub {
        private int newStepId;
        private List<Runnable> runnables = new ArrayList<Runnable>();
        private Intent lastIntent;
        private boolean hasFinish;

        public RemoteActivityProxy() {
            // Captures the current Intent, which launched Intents can inherit extras from through
            // onPutIntentExtras.
            lastIntent = activity.getIntent();
        }

        @Override
        public void startActivityForResult(final Intent intent, final int requestCode) throws RemoteException {
            runnables.add(new Runnable() {
                @Override
                public void run() {
                    // Order: class loader, inherited extras, class loader again, subclass hook,
                    // then ctl extras last, so they overwrite same-named keys. With a negative
                    // step id the Intent launches without any ctl extras.
                    if (newStepId >= 0) {
                        onInitIntentClassLoader(intent);
                        onPutIntentExtras(intent, lastIntent, requestCode);
                        onInitIntentClassLoader(intent);
                        onBeforeStartActivity(intent, requestCode);
                        appendControlData(intent);
                    }
                    activity.startActivityForResult(intent, requestCode);
                }
            });
        }

        @Override
        public void startActivity(final Intent intent) throws RemoteException {
            runnables.add(new Runnable() {
                @Override
                public void run() {
                    if (newStepId >= 0) {
                        onInitIntentClassLoader(intent);
                        // Plain starts pass -1 as the request code to the hooks.
                        onPutIntentExtras(intent, lastIntent, -1);
                        onInitIntentClassLoader(intent);
                        onBeforeStartActivity(intent, -1);
                        appendControlData(intent);
                    }
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        public void overridePendingTransition(final int enterAnim, final int exitAnim) throws RemoteException {
            runnables.add(new Runnable() {

                @Override
                public void run() {
                    activity.overridePendingTransition(enterAnim, exitAnim);
                }
            });

        }

        @Override
        public void finish() throws RemoteException {
            // Set when called, not when run, so appendControlData during executeAll sees it even
            // for launches queued earlier.
            hasFinish = true;
            runnables.add(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }

        @Override
        public void setResult(final int resultCode, final Intent data) throws RemoteException {
            runnables.add(new Runnable() {

                @Override
                public void run() {
                    activity.setResult(resultCode, data);
                }
            });
        }

        public void back() {

        }

        @Override
        public void backByName(final String name, final Intent data) throws RemoteException {
            // data must be non-null, since it carries ctl/back_to; each parent's
            // handleActivityResult keeps finishing until the named Activity.
            runnables.add(new Runnable() {

                @Override
                public void run() {
                    onInitIntentClassLoader(data);
                    data.putExtra("ctl/back_to", name);
                    activity.setResult(RESULT_GO_BACK, data);
                    activity.finish();
                }
            });
        }

        @Override
        public Intent getIntent() throws RemoteException {
            return lastIntent;
        }

        public boolean hasFinish() {
            return hasFinish;
        }

        public abstract void appendControlData(Intent intent);

        /**
         * Runs the actions in request order and leaves the list intact.
         */
        public void executeAll() {
            for (Runnable runnable : runnables) {
                runnable.run();
            }
        }

        public int getNewStepId() {
            return newStepId;
        }

        public void setNewStepId(int newStepId) {
            this.newStepId = newStepId;
        }
    }

    /**
     * Hook to set a class loader on an Intent before its extras are read; it does nothing by
     * default.
     */
    protected void onInitIntentClassLoader(Intent intent) {

    }

    protected abstract void onBeforeStartActivity(Intent intent, int requestCode);

    /**
     * hasEnd is true when a result event existed without a result extra.
     */
    protected abstract void onDetectServiceShutdown(boolean hasEnd);

    /**
     * Hook to copy extras from the current Intent into a launched one; requestCode is -1 for
     * startActivity.
     */
    protected void onPutIntentExtras(Intent newIntent, Intent lastIntent, int requestCode) {
    }

    /**
     * Returns null after a failure goes through handleRemoteException.
     */
    @Override
    public IBinder getExtendService() {
        try {
            return super.getExtendService();
        } catch (RemoteException e) {
            handleRemoteException(ASEMotion.GET_EXTEND_SERVICE, e);
            return null;
        }
    }

    /**
     * Each delivery first removes this Activity's sticky result, so
     * detectResultFromStartedController does not deliver it again on the next resume.
     */
    public void setOnControllerResultListener(final OnControllerResultListener listener) {

        this.onResultListener = new OnControllerResultListener() {

            @Override
            public void onControllerFinish(String controllerName, int requestCode, int resultCode, Intent data) {
                activity.removeStickyBroadcast(new Intent(resultAction));
                listener.onControllerFinish(controllerName, requestCode, resultCode, data);
            }

            @Override
            public void onControllerException(String controllerName, int requestCode) {
                activity.removeStickyBroadcast(new Intent(resultAction));
                listener.onControllerException(controllerName, requestCode);

            }
        };
    }

    /**
     * Creates one pool lazily; each call uses the service current at call time and throws
     * RemoteException when none is set.
     */
    public GlobalDataPool getGlobalDataPool() {
        if (globalDataPool != null) {
            return globalDataPool;
        } else {
            globalDataPool = new GlobalDataPool() {

                @Override
                public String getValue(String name) throws RemoteException {
                    IControllerService ctlSvr = getControllerService();
                    if (ctlSvr == null) {
                        throw new RemoteException("service not prepared");
                    } else {
                        return ctlSvr.getGlobalValue(name);
                    }
                }

                @Override
                public String removeValue(String name) throws RemoteException {
                    IControllerService ctlSvr = getControllerService();
                    if (ctlSvr == null) {
                        throw new RemoteException("service not prepared");
                    } else {
                        return ctlSvr.removeGlobalValue(name);
                    }
                }

                @Override
                public void putValue(String name, String value) throws RemoteException {
                    IControllerService ctlSvr = getControllerService();
                    if (ctlSvr == null) {
                        throw new RemoteException("service not prepared");
                    } else {
                        ctlSvr.setGlobalValue(name, value);
                    }
                }
            };
            return globalDataPool;
        }
    }

    private void handleRemoteException(ASEMotion motion, RemoteException e) {
        handleRemoteException(motion, e, true);
    }

    /**
     * Inside a flow, a DeadObjectException disconnects, drops the controller and, if asked, runs
     * the shutdown check; otherwise it only logs. Other remote errors go to onRemoteException with
     * the failed motion.
     */
    private void handleRemoteException(ASEMotion motion, RemoteException e, boolean needDetectShutdown) {
        if (e instanceof DeadObjectException) {
            if (isInControllerProcess()) {
                disconnect();
                controllerInfo.setController(null);
            }
            if (needDetectShutdown && isInControllerProcess()) {
                detectServiceShutdown();
            } else {
                Log.e("ActivitySoulEngine", "detect service dead! from : " + activity);
            }
        } else {
            e.printStackTrace();
            onRemoteException(motion, e);
        }
    }

    /**
     * Keys missing from the Bundle restore as 0 or false.
     */
    private static class State {
        /**
         * Stored as long, but filled from int process ids.
         */
        private long lastServiceProcessId;
        /**
         * Started flows whose results are still awaited; raised by startNewProcess and lowered
         * when a result is delivered.
         */
        private int processCount;
        private boolean shutdownBefore;
        private boolean shutdownNotified;

        public boolean isNewProcessStarted() {
            return processCount > 0;
        }

        public void onSave(Bundle outState) {
            // Written only when positive; onRestore reads a missing key as 0.
            if (processCount > 0) {// 在runnable还未执行完毕就被杀死
                outState.putInt("ctl.st/prc_started", processCount);
            }
            outState.putBoolean("ctl.st/shutdown_before", shutdownBefore);
            outState.putBoolean("ctl.st/shutdown_notified", shutdownNotified);
            outState.putLong("ctl.st/last_process", getLastServiceProcessId());
        }

        public void onRestore(Bundle savedInstanceState) {
            processCount = savedInstanceState.getInt("ctl.st/prc_started", 0);
            shutdownBefore = savedInstanceState.getBoolean("ctl.st/shutdown_before", false);
            shutdownNotified = savedInstanceState.getBoolean("ctl.st/shutdown_notified", false);
            setLastServiceProcessId(savedInstanceState.getLong("ctl.st/last_process"));
        }

        public int increaseProcessCount() {
            return ++processCount;
        }

        public int decreaseProcessCount() {
            return --processCount;
        }

        public boolean isShutdownBefore() {
            return shutdownBefore;
        }

        public void setShutdownBefore(boolean shutdownBefore) {
            this.shutdownBefore = shutdownBefore;
        }

        public boolean isShutdownNotified() {
            return shutdownNotified;
        }

        public void setShutdownNotified(boolean hasShutdownNotified) {
            this.shutdownNotified = hasShutdownNotified;
        }

        public long getLastServiceProcessId() {
            return lastServiceProcessId;
        }

        public void setLastServiceProcessId(long lastServiceProcessId) {
            this.lastServiceProcessId = lastServiceProcessId;
        }

    }

    protected abstract void onServiceNotPrepared(ASEMotion motion);

    protected abstract void onStateChanged(int state, boolean isFinalState, Intent info);

    /**
     * Returns false when the service is missing or the remote call fails.
     */
    public boolean execute(String cmdName, Intent extra) {
        if (getControllerService() == null) {
            onServiceNotPrepared(ASEMotion.EXECUTE_COMMAND);
            return false;
        } else {
            try {
                return controllerInfo.getController().onExecute(cmdName, extra);
            } catch (RemoteException e) {
                handleRemoteException(ASEMotion.EXECUTE_COMMAND, e);
                return false;
            }
        }
    }

    /**
     * Returns null when the service is missing or the call fails.
     */
    public Bundle executeInterface(String cmdName, Bundle data) {
        Bundle result = null;
        if (getControllerService() == null) {
            onServiceNotPrepared(ASEMotion.EXECUTE_COMMAND);
        } else {
            try {
                result = controllerInfo.getController().onExecuteInterface(cmdName, data);
            } catch (RemoteException e) {
                handleRemoteException(ASEMotion.EXECUTE_COMMAND, e);
            }
        }
        return result;
    }

    /**
     * -1 means the count could not be obtained.
     */
    public int getRunningControllerCount() {
        int total = -1;
        if (getControllerService() == null) {
            onServiceNotPrepared(ASEMotion.GET_CONTROLLER);
        } else {
            try {
                total = getControllerService().getRunningControllerCount();
            } catch (RemoteException e) {
                handleRemoteException(ASEMotion.GET_CONTROLLER, e);
            }
        }
        return total;
    }

    /**
     * Order: unpause, consume any pending result of a started flow, then, inside a flow, listen
     * for state changes and sync once. If the controller rejects this Activity's state, the
     * Activity finishes.
     */
    public void resume() {
        getHandler().resume();
        detectResultFromStartedController();
        if (isInControllerProcess()) {
            activity.registerReceiver(onStateChangedReceiver, new IntentFilter(
                    ControllerBroadcastReceiver.getFilterAction("state_changed", controllerInfo.getControllerId())));
            try {
                if (!controllerInfo.syncState() && !activity.isFinishing()) {
                    activity.finish();
                }
            } catch (RemoteException e) {
                handleRemoteException(ASEMotion.GET_STATE, e, true);
            }
        }
    }

    /**
     * Clearing the flag makes the next resume call registerCurrentActivity again.
     */
    public void pause() {
        getHandler().pause();
        if (isInControllerProcess()) {
            controllerInfo.clearSyncStateFlag();
            activity.unregisterReceiver(onStateChangedReceiver);
        }
    }

    /**
     * 响应Back键，先通知IActivityController，返回是否要停止当前过程。然后finish()。
     */
    public void back(boolean needOnBack) {
        if (!isInControllerProcess()) {
            activity.finish();
        } else {
            if (getControllerService() != null) {
                boolean needStopController = false;
                try  {
                    IActivityController controller = controllerInfo.getController();
                    // The controller decides from needOnBack and the step id whether the whole
                    // flow stops. The Activity finishes either way, and a stop publishes the
                    // result and finish broadcast.
                    needStopController = controller.stopOnBackPressed(needOnBack, controllerInfo.getStepId());
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    if (needStopController) {
                        onControllerFinish(false);
                    }
                } catch (RemoteException e) {
                    handleRemoteException(ASEMotion.ACTIVITY_BACK, e);
                }
            } else {
                onServiceNotPrepared(ASEMotion.ACTIVITY_BACK);
            }
        }
    }

    /**
     * Acts only on results for the request code this Activity was started with, so codes bubble up
     * the chain. Returns true when it finished itself; RESULT_GO_BACK naming this Activity stops
     * here and returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean hasHandled = false;
        if (controllerInfo != null && controllerInfo.getRequestCode() == requestCode) {
            switch (resultCode) {
            case RESULT_FINISH_ALL:
                activity.setResult(resultCode, data);
                activity.finish();
                hasHandled = true;
                break;
            case RESULT_GO_BACK:
                if (!TextUtils.equals(controllerInfo.getActivityName(), data.getStringExtra("ctl/back_to"))) {
                    activity.setResult(resultCode, data);
                    activity.finish();
                    hasHandled = true;
                }
                break;
            }
        }

        return hasHandled;
    }

    /**
     * This Activity's view of its flow step, read from the launching Intent, plus the bound
     * controller binder.
     */
    private static class ControllerInfo {
        private String controllerId;

        private int requestCode;
        private int stepId;
        private String activityName;
        private String activityPackage;
        private String controllerName;

        private IActivityController controller;
        private Activity activity;
        private int processId;
        private int firstTaskId;
        private int layerLevel;
        private boolean autoFinish;
        /**
         * Limits syncState to once per resume; pause clears it.
         */
        private boolean hasSyncStateBefore;

        public ControllerInfo(Activity activity) {
            this.activity = activity;
        }

        public IActivityController getController() {
            return controller;
        }

        /**
         * Overwrites the controller id read from the Intent with the live controller's id.
         */
        public void init(IActivityController controller, boolean needSyncState) throws RemoteException {
            this.controller = controller;
            setControllerId(controller.getId());
            if (needSyncState) {
                syncState();
            }
        }

        /**
         * Returns false only when onCheckState rejects; on success the Activity registers its step
         * id, Intent and task id. With no controller bound, or a sync already done since the last
         * clear, it returns true without a remote call.
         */
        public boolean syncState() throws RemoteException {
            boolean shouldCalculateString = true;
            if (controller != null && !hasSyncStateBefore) {
                hasSyncStateBefore = true;
                if (!controller.onCheckState()) {
                    shouldCalculateString = false;
                } else {
                    controller.registerCurrentActivity(stepId, activity.getIntent(), activity.getTaskId());
                }
            }
            return shouldCalculateString;
        }

        public void clearSyncStateFlag() {
            hasSyncStateBefore = false;
        }

        public String getControllerId() {
            return controllerId;
        }

        public void setControllerId(String controllerId) {
            this.controllerId = controllerId;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getStepId() {
            return stepId;
        }

        public void setStepId(int stepId) {
            this.stepId = stepId;
        }

        public String getControllerName() {
            return controllerName;
        }

        public void setControllerName(String controllerName) {
            this.controllerName = controllerName;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public void setController(IActivityController controller) {
            this.controller = controller;
        }

        public int getProcessId() {
            return processId;
        }

        public void setProcessId(int processId) {
            this.processId = processId;
        }

        public int getFirstTaskId() {
            return firstTaskId;
        }

        public void setFirstTaskId(int firstTaskId) {
            this.firstTaskId = firstTaskId;
        }

        public String getActivityPackage() {
            return activityPackage;
        }

        public void setActivityPackage(String activityPackage) {
            this.activityPackage = activityPackage;
        }

        public int getLayerLevel() {
            return layerLevel;
        }

        public void setLayerLevel(int layerLevel) {
            this.layerLevel = layerLevel;
        }

        public boolean isAutoFinish() {
            return autoFinish;
        }

        public void setAutoFinish(boolean autoFinish) {
            this.autoFinish = autoFinish;
        }

    }
}
