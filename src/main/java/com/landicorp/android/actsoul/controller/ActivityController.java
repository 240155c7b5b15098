/*
 * Base class for controllers that live inside a service and are driven from activities through the
 * IActivityController binder stub. Each stub entry point runs the matching hook inside
 * SafeInvokation, which logs any RuntimeException and ends the process. The expected order is
 * setId, then onCreate, then onStart and onDone calls from remote activities, and finally onStop,
 * which clears the state and shuts down user threads and tasks. The state id and detail are
 * guarded by the controller's own lock and reported through the notifyer, while finish stores the
 * result code and data that the stub hands back.
 */
package com.landicorp.android.actsoul.controller;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.landicorp.android.actsoul.annotation.ControllerName;
import com.landicorp.android.actsoul.content.ControllerContext;
import com.landicorp.android.actsoul.controller.aidl.IActivityController;
import com.landicorp.android.actsoul.util.KVPair;
import com.landicorp.android.actsoul.util.PausableHandler;
import com.landicorp.android.actsoul.util.ProxyMethodExecutor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ActivityController {

	private ControllerContext context;

	private StateNotifyer notifyer;
	private Intent stateDetial;
	/**
	 * -1 stands for no state; onStop and resetState return it to -1.
	 */
	private int stateId = -1;
	/**
	 * Stays -1 until finish stores a code.
	 */
	private int resultCode = -1;
	private Intent resultData;

	private DataContext dataContext;
	private String threadTraceNo;

	/**
	 * Created on the first startHandlerThread; each entry keeps a thread together with the handler
	 * on its looper, keyed by the caller's thread id.
	 */
	private SparseArray<KVPair<HandlerThread, PausableHandler>> userThreads;
	private SparseArray<AsyncTask<?, ?, ?>> userTasks;

	private Intent currentActivityIntent;
	/**
	 * -1 until registerCurrentActivity reports a task.
	 */
	private int currentTaskId = -1;

	private boolean isRunning;
	private IActivityController.Stub stub = new IActivityController.Stub() {

		@Override
		public void onStop() throws RemoteException {
			new SafeInvokation<Void>() {

				@Override
				protected Void onInvoke() {
					// Clearing the notifyer under the lock makes onCheckState return false and
					// getState return null from then on.
					context.unregisterController(ActivityController.this.id, getName());
					synchronized (ActivityController.this) {
						notifyer = null;

						stateId = -1;
						stateDetial = null;
					}
					
					ActivityController.this.isRunning = false;

					if (userThreads != null) {
						for (int i = 0; i < userThreads.size(); ++i) {
							// Each thread is quit, but its entry stays in userThreads.
							userThreads.valueAt(i).getFirst().quit();
						}
					}

					if (userTasks != null) {
						for (int i = 0; i < userTasks.size(); ++i) {
							// cancel(true) also interrupts a task that is already running.
							userTasks.valueAt(i).cancel(true);
						}
					}

					context.unregisterController(ActivityController.this.id, getName());
					ActivityController.this.onStop();
					
					return null;
				}
				
			}.invoke();
		}

		@Override
		public int onStart(final IBinder activity, final int stepId,
				final Intent param) throws RemoteException {
			// Set outside SafeInvokation, so the controller counts as running even if onStart
			// throws.
			ActivityController.this.isRunning = true;
			return new SafeInvokation<Integer>() {

				@Override
				protected Integer onInvoke() {
					return ActivityController.this.onStart(activity,
							stepId, param);
				}
				
			}.invoke();
		}

		@Override
		public boolean onExecute(final String name, final Intent param)
				throws RemoteException {
			return new SafeInvokation<Boolean>() {

				@Override
				protected Boolean onInvoke() throws RemoteException {
					return ActivityController.this.onExecute(name, param);
				}
				
			}.invoke();
		}

		@Override
		public Bundle onExecuteInterface(final String name, final Bundle param)
				throws RemoteException {
			return new SafeInvokation<Bundle>() {

				@Override
				protected Bundle onInvoke() throws RemoteException {
					return ActivityController.this.onExecuteInterface(name, param);
				}
				
			}.invoke();
		}

		@Override
		public int onDone(final IBinder activity, final int stepId,
				final int resultCode) throws RemoteException {
			return new SafeInvokation<Integer>() {

				@Override
				protected Integer onInvoke() throws RemoteException {
					return ActivityController.this.onDone(activity, stepId,
							resultCode);
				}
				
			}.invoke();
		}

		@Override
		public boolean onCheckState() throws RemoteException {
			// The lock is held during the hook, so onStop cannot clear the notifyer while
			// onCheckState is running.
			synchronized (ActivityController.this) {
				if (notifyer == null) {
					return false;
				} else {
					new SafeInvokation<Void>() {

						@Override
						protected Void onInvoke() {
							ActivityController.this.onCheckState();
							return null;
						}
						
					}.invoke();
					
					return true;
				}
			}
		}

		@Override
		public boolean isRunning() throws RemoteException {

			return ActivityController.this.isRunning();
		}

		@Override
		public String getId() throws RemoteException {

			return ActivityController.this.id;
		}

		@Override
		public boolean stopOnBackPressed(final boolean forceFinishing, final int stepId)
				throws RemoteException {
			return new SafeInvokation<Boolean>() {

				@Override
				protected Boolean onInvoke() throws RemoteException {
					// The force-finishing hook runs first; after that needToStopOnBackPressed
					// decides whether the stub's full onStop teardown runs.
					if (forceFinishing) {
						ActivityController.this.onActivityForceFinishing(stepId);
					}
					
					if (ActivityController.this.needToStopOnBackPressed(stepId)) {
						onStop();
						return true;
					} else {
						return false;
					}
				}
				
			}.invoke();
		}

		@Override
		public void registerCurrentActivity(final int stepId, final Intent startIntent, final int taskId)
				throws RemoteException {
			// Stored before the hooks run, so getCurrentActivityIntent already returns the new
			// intent inside them.
			ActivityController.this.currentActivityIntent = startIntent;
			ActivityController.this.currentTaskId = taskId;
			new SafeInvokation<Void>() {

				@Override
				protected Void onInvoke() throws RemoteException {
					ActivityController.this.onRegisterCurrentActivityIntent(startIntent);
					// The step id comes from the "ctl/step_id" extra, or -1 when the intent lacks
					// it.
					ActivityController.this.onCurrentActivityUpdated(
							startIntent.getIntExtra("ctl/step_id", -1),
							taskId, startIntent);
					return null;
				}
				
			}.invoke();
		}

		@Override
		public int getResultCode() throws RemoteException {
			return ActivityController.this.resultCode;
		}

		@Override
		public Intent getResultIntent() throws RemoteException {
			return ActivityController.this.resultData;
		}

		@Override
		public Intent getState() throws RemoteException {
			synchronized (ActivityController.this) {
				if (notifyer == null) {
					return null;
				}

				return notifyer.wrapperState(stateId, stateDetial);
			}

		}

		@Override
		public boolean isAutoFinish() throws RemoteException {
			Class<? extends ActivityController> clazz = ActivityController.this
					.getClass();
			ControllerName ctlName = clazz
					.getAnnotation(ControllerName.class);
			// Needs the ControllerName annotation on the concrete class; recreation allowed means
			// not auto-finished.
			return !ctlName.allowRecreate();
		}
		
		abstract class SafeInvokation<T> {
			
			protected abstract T onInvoke() throws RemoteException;
			
			/**
			 * A checked RemoteException passes through unchanged; a RuntimeException is logged
			 * under the tag "AndroidRuntime" and the process exits with -1, so the throw after
			 * exit is only reached if exit itself does not return normally.
			 */
			public T invoke() throws RemoteException {
				try {
					return onInvoke();
				} catch (RuntimeException e) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					Log.e("AndroidRuntime", sw.toString());
					
					System.exit(-1);
					throw e;
				}
			}
		}

	};

	private String id;

	void setId(String id) {
		this.id = id;
	}

	protected void onRestart(int stepId) {

	}

	protected void onStop() {

	}

	protected Intent setActivityName(Intent intent, String name) {

		return intent.putExtra("ctl/act_name", name);
	}

	IActivityController.Stub getStub() {
		return stub;
	}

	/**
	 * setId must come first, because the notifyer is built from id, and the context must already
	 * hold a data context.
	 */
	protected void onCreate(ControllerContext context) {
		this.context = context;
		dataContext = context.getDataContext()
				.newControllerContext(this);

		notifyer = new StateNotifyer(id, context);
	}

	protected int getSameControllerNum() {
		return context.getControllerNum(this.getClass());
	}

	protected void onActivityForceFinishing(int stepId) {

	}

	protected void onServiceDestroy() {

	}

	protected void onActivityTaskRemoved() {

	}

	protected void onDestroy() {

	}

	/**
	 * Finds a public method with this name that takes one Intent and returns a Boolean; a missing
	 * method or a checked failure becomes a RemoteException, while a RuntimeException from the
	 * method is unwrapped and rethrown.
	 */
	private boolean onExecute(String name, Intent param)
			throws RemoteException {
		try {
			Class<?> clazz = this.getClass();

			Method method = null;

			method = clazz.getMethod(name, Intent.class);
			while (method == null) {
				clazz = clazz.getSuperclass();
				method = clazz.getMethod(name, Intent.class);
			}

			if (param != null) {
				// Lets the extras unparcel classes that come from the controller's class loader.
				param.setExtrasClassLoader(getContext().getClassLoader());
			}
			return (Boolean) method.invoke(this, param);
		}

		catch (RuntimeException e) {

			throw e;
		} catch (InvocationTargetException e) {

			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}

			e.printStackTrace();
			throw new RemoteException();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	private Bundle onExecuteInterface(String name, Bundle param)
			throws RemoteException {

		if (param != null) {
			param.setClassLoader(context.getClassLoader());
		}

		// No "class" entry, or a class this controller implements, runs the call on the
		// controller; otherwise getObjectForInterface and then the factory supply the target.
		Class<?> interfaceClass = param != null ? (Class<?>) param.getSerializable("class") : null;
		if (interfaceClass == null
				|| interfaceClass.isAssignableFrom(this.getClass())) {
			return ProxyMethodExecutor.executeInterface(this, name, param);
		}

		Object obj = getObjectForInterface(interfaceClass);
		if (obj == null && context.getInterfaceObjectFactory() != null) {
			obj = context.getInterfaceObjectFactory().createObject(
					interfaceClass, dataContext);
		}

		if (obj == null) {
			throw new IllegalAccessError("can not find object for interface ["
					+ interfaceClass + "]!");
		}

		return ProxyMethodExecutor.executeInterface(obj, name, param);
	}

	protected Object getObjectForInterface(Class<?> interfaceClass) {
		return null;
	}

	public final boolean isRunning() {
		return isRunning;
	}

	final void setThreadTraceName(String threadName) {
		threadTraceNo = threadName;
	}

	protected ControllerContext getContext() {
		return context;
	}

	protected Application getApplication() {
		return context.getCurrentService().getApplication();
	}

	protected final PausableHandler startHandlerThread(int threadId) {
		if (userThreads == null) {
			userThreads = new SparseArray<KVPair<HandlerThread, PausableHandler>>();
		}
		// The thread is named from the trace name and the id; for example trace name "t" and id 3
		// give "t_3".
		HandlerThread thread = new HandlerThread(threadTraceNo + "_" + threadId);
		thread.start();

		PausableHandler handler = new PausableHandler(thread.getLooper(), 0);
		// Resumed at once, so posted messages run without an explicit resumeHandlers.
		handler.resume();

		userThreads.append(threadId,
				new KVPair<HandlerThread, PausableHandler>(thread, handler));

		return handler;
	}

	/**
	 * A task stored under taskId that has not run yet is executed if present; otherwise onCreateAsyncTask
	 * supplies one. Null from the hook runs nothing and returns null.
	 */
	protected final <Params> AsyncTask<?, ?, ?> startTask(int taskId, Params... params) {
		AsyncTask<?, ?, ?> task = null;
		if (userTasks == null) {
			userTasks = new SparseArray<AsyncTask<?, ?, ?>>();
		} else {
			task = userTasks.get(taskId);
		}

		// An AsyncTask executes only once, so a stored task is reused only while still PENDING; a
		// running or finished one is replaced by a new one from the hook.
		if (task == null || task.getStatus() != AsyncTask.Status.PENDING) {
			task = this.onCreateAsyncTask(taskId);
		}

		if (task != null) {
			// Overwrites whatever task was stored under this id.
			userTasks.put(taskId, task);
			((AsyncTask) task).execute(params);
		}

		return task;
	}

	protected AsyncTask<?, ?, ?> onCreateAsyncTask(int taskId) {
		return null;
	}

	protected final void quitThread(int threadId) {
		if (userThreads != null) {
			KVPair<HandlerThread, PausableHandler> pair = userThreads
					.get(threadId);
			if (pair != null) {
				pair.getFirst().quit();
				// Removal lets the same id start a new thread later.
				userThreads.remove(threadId);
			}
		}
	}

	/**
	 * Applies to every handler created by startHandlerThread; pause and resume each act on all of
	 * them at once.
	 */
	protected void pauseHandlers() {
		if (userThreads != null) {
			for (int i = 0; i < userThreads.size(); ++i) {
				userThreads.valueAt(i).getSecond().pause();
			}
		}
	}

	protected void resumeHandlers() {
		if (userThreads != null) {
			for (int i = 0; i < userThreads.size(); ++i) {
				userThreads.valueAt(i).getSecond().resume();
			}
		}
	}

	protected Intent newIntent(Intent srcIntent,
			Class<? extends Context> clazz) {
		Intent intent = new Intent();
		// The source intent must have an explicit component; for example a source in package com.a
		// and class com.a.Y give the component (com.a, com.a.Y).
		String packageName = srcIntent.getComponent().getPackageName();
		ComponentName component = new ComponentName(packageName, clazz.getName());
		intent.setComponent(component);

		return intent;
	}

	protected void startActivityForNewProcess(Intent intent) {
		// NEW_TASK is added because the activity is started from the service context; the service
		// binder travels under "ctl/binder".
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ctl/binder", new BinderWrapper(
				context.getServiceBinder()));
		this.getContext().startActivity(intent);
	}

	public String getName() {
		Class<? extends ActivityController> clazz = this.getClass();
		ControllerName name = clazz.getAnnotation(ControllerName.class);
		return name.value();
	}

	private int onStart(IBinder activity, int stepId, Intent param) {
		// Wraps the raw binder so subclasses work with a RemoteActivity.
		return this.onStart(new DefaultRemoteActivity(activity), stepId, param);
	}

	protected abstract int onStart(RemoteActivity activity, int stepId,
			Intent param);

	void performRestart(int stepId) {
		// Marks the controller running before the restart hook runs.
		this.isRunning = true;
		this.onRestart(stepId);
	}

	private int onDone(IBinder activity, int stepId, int resultCode) {
		return this
				.onDone(new DefaultRemoteActivity(activity), stepId, resultCode);
	}

	protected abstract int onDone(RemoteActivity activity, int stepId,
			int resultCode);

	protected StateMachine createEmptyStateMachine() {
		return new StateMachine(context, null, id);
	}

	protected StateMachine createStateMachine(PausableHandler hander) {
		return new StateMachine(context, hander, id);
	}

	protected int mapResult(int stepId, int resultCode) {
		// The step goes in the high 16 bits and the code in the low bits; stepId 2 with resultCode
		// 1 gives 0x20001, which is 131073. The step survives only while resultCode is in
		// 0..65535, since -1 makes the whole value -1.
		return (stepId << 16) | (resultCode);
	}

	protected void notifyStateOnce(int stateId, Intent detail) {
		notifyer.notifyState(stateId, detail);
	}

	private void notifyCurrentState() {
		notifyer.notifyState();
	}

	protected void onCheckState() {
		notifyCurrentState();
	}

	protected synchronized void resetState() {
		stateDetial = null;
		stateId = -1;
	}

	/**
	 * Detail extras merge into the existing detail, so keys from earlier calls stay until
	 * removeStateDetail or resetState.
	 */
	protected synchronized void changeStateAndNotify(int stateId, Intent detail) {
		this.stateId = stateId;

		if (detail != null) {
			this.getStateDetail().putExtras(detail);
		}

		notifyCurrentState();
	}

	/**
	 * Same update without a notification; the next onCheckState reports it.
	 */
	protected synchronized void prepareState(int stateId, Intent detail) {
		this.stateId = stateId;

		if (detail != null) {
			this.getStateDetail().putExtras(detail);
		}
	}

	protected synchronized void removeStateDetail(String key) {
		if (stateDetial != null) {
			stateDetial.removeExtra(key);
		}
	}

	protected Intent getStateDetail() {
		if (stateDetial == null) {
			// Created lazily; the synchronized callers serialize this creation.
			stateDetial = new Intent();
		}

		return stateDetial;
	}

	String getId() {
		return id;
	}

	protected String getString(int strId) {
		return getContext().getString(strId);
	}

	protected String getString(int strId, Object... params) {
		return getContext().getString(strId, params);
	}

	protected boolean needToStopOnBackPressed(int stepId) {
		// By default only step 0 ends the controller on back press.
		return stepId == 0;
	}

	protected Intent getCurrentActivityIntent() {
		return this.currentActivityIntent;
	}

	protected void onRegisterCurrentActivityIntent(Intent currentActivity) {
		currentActivity.setExtrasClassLoader(this.getContext()
				.getClassLoader());
	}

	protected void onCurrentActivityUpdated(int stepId, int taskId,
			Intent currentActivity) {

	}

	protected PendingIntent getRestoreActivityTaskIntent(int taskId,
			Intent currentActivity) {
		// Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the taskId extra of
		// the same PendingIntent.
		return PendingIntent.getService(context, 0, new Intent().setComponent(
				new ComponentName(context, context.getCurrentService().getClass())).putExtra("cmd",
				"RESTORE_TASK").putExtra("taskId", taskId), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	int getCurrentTaskId() {

		return this.currentTaskId;
	}

	protected int finish(int resultCode, Intent data) {
		// The result is read later through the stub's getResultCode and getResultIntent; the
		// return value is always RESULT_OK.
		synchronized (this) {
			this.resultCode = resultCode;
			this.resultData = data;
			return Activity.RESULT_OK;
		}
	}

}
