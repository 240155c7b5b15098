/*
 * Activity base that hands its lifecycle, results and navigation to an ActivitySoulEngine created
 * in onCreate, and routes the engine's callbacks to overridable hooks. A controller state change
 * is pushed first into the activity's own annotation-loaded StateFiller, then to each registered
 * BindingHandler, then to onControllerStateChanged. tryToDo runs Operations built by subclasses
 * through the engine's retry mechanism and records their ids until they execute, so
 * onSaveInstanceState can store pending ones and onRestoreInstanceState can start them again.
 */
package com.landicorp.android.actsoul.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.landicorp.android.actsoul.ASEMotion;
import com.landicorp.android.actsoul.ActivitySoulEngine;
import com.landicorp.android.actsoul.BindingHandler;
import com.landicorp.android.actsoul.BindingHandlerManager;
import com.landicorp.android.actsoul.ControllerInvocationHandler;
import com.landicorp.android.actsoul.ControllerProxyCreator;
import com.landicorp.android.actsoul.ControllerServiceManager;
import com.landicorp.android.actsoul.GlobalDataPool;
import com.landicorp.android.actsoul.OnControllerResultListener;
import com.landicorp.android.actsoul.annotation.config.AnnotationConfigLoader;
import com.landicorp.android.actsoul.controller.ActivityController;
import com.landicorp.android.actsoul.statefiller.StateFiller;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 对Activity托管服务封装的一个类<br>
 */
public abstract class ASEActivity extends Activity implements ControllerProxyCreator, BindingHandlerManager {

	/**
	 * 私有操作Id偏移量，表示使用负数Id作为操作项所使用的id<br>
	 * 小于0且大于等于此偏移量的操作Id为保留Id，tryToDo不会执行<br>
	 * @see #tryToDo(int)
	 */
	public static final int RESERVE_OPERATION_ID_OFFSET = -100;

	/**
	 * Cleared only by finish(), so onDestroy tells a finish through this class from other ways of
	 * finishing.
	 */
	private boolean isForceFinishing = true;

	private ActivitySoulEngine engine;
	
	private ArrayList<BindingHandler> bindingHandlers;
	
	private StateFiller stateFiller;
	
	/**
	 * Makes the annotation scan of this activity run once, on the first state change.
	 */
	private boolean bindingInited = false;
	
	/**
	 * Ids passed to tryToDo whose Operation has started but not yet reached onBeforeExec.
	 */
	private ArrayList<Integer> triedOperations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each engine callback is forwarded to the matching hook of this activity.
		engine = new ActivitySoulEngine(this, onCreateControllerServiceIntent()) {

			protected void onStateChanged(int stateId, boolean isFinal, Intent state) {
				// Loads the annotation config lazily on the first state change rather than in
				// onCreate.
				initBinding();
				if (stateFiller != null) {
					stateFiller.fill(ASEActivity.this, stateId, state);
				}
				if (bindingHandlers != null) {
					for (BindingHandler h : bindingHandlers) {
						h.updateState(stateId, state);
					}
				}
				ASEActivity.this.onControllerStateChanged(stateId, isFinal, state);
			}

			protected void onServiceNotPrepared(ASEMotion motion) {
				ASEActivity.this.onControllerNotPrepared(motion);
			}

			protected void onRemoteException(ASEMotion exceptionMotion, RemoteException e) {
				ASEActivity.this.onControllerRemoteException(exceptionMotion, e);
			}

			protected void onBeforeStartActivity(Intent intent, int requestCode) {
				ASEActivity.this.onBeforeControllerStartActivity(intent, requestCode);
			}

			protected void onDetectServiceShutdown(boolean isSuspending) {
				ASEActivity.this.onDetectServiceShutdown(isSuspending);
			}

			protected void onPutIntentExtras(Intent newIntent, Intent oldIntent, int operationRequestCode) {
				ASEActivity.this.onPutIntentExtras(newIntent, oldIntent, operationRequestCode);
			}

			protected void onInitIntentClassLoader(Intent intent) {
				ASEActivity.this.onInitIntentClassLoader(intent);
			}

		};
		// The engine connects only when init returns true.
		if (engine.init(savedInstanceState)) {
			engine.connect();
		}
	}

	ActivitySoulEngine getEngine() {
		return engine;
	}
	
	public void initBinding() {
		if (!bindingInited) {
			AnnotationConfigLoader loader = new AnnotationConfigLoader();
			loader.load(this);
			stateFiller = loader.getStateFiller();
			bindingInited = true;
		}
	}

	/**
	 * 供{@link BindingHandler#bind(Activity, Object)}调用，外部类不应直接调用<br>
	 * @param handler
	 */
	public void addBindingHandler(BindingHandler handler) {
		if (bindingHandlers == null) {
			bindingHandlers = new ArrayList<BindingHandler>();
		}
		// Adding the same handler twice is ignored, so each handler gets one update per state
		// change.
		if (!bindingHandlers.contains(handler)) {
			bindingHandlers.add(handler);
		}
	}
	
	public void removeBindingHandler(BindingHandler handler) {
		if (bindingHandlers != null) {
			bindingHandlers.remove(handler);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getControllerInterface(Class<T> interfaceClass) {
		// The proxy uses the interface's own class loader and sends every call to this activity's
		// engine as it is when the call is made.
		return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class[] { interfaceClass },
				new ControllerInvocationHandler(interfaceClass) {

					protected ActivitySoulEngine getEngine() {
						return ASEActivity.this.engine;
					}
				});
	}

	/**
	 * 重新连接Controller服务
	 */
	public void reconnectControllerService() {
		// Disconnect first, because connect does nothing while a bind is still active.
		engine.disconnect();
		engine.connect();
	}

	/**
	 * 尝试去做一件事<br>
	 * 这里的尝试是基于Controller服务进行的尝试，若条件不满足，该操作将会延迟重试，直至可以执行<br>
	 * 操作项由{@link #onCreateOperation(int)}创建<br>
	 * 注意，该方法的id，小于0且大于等于{@link #RESERVE_OPERATION_ID_OFFSET}时，本方法返回值为false<br>
	 * @param operationId 定义在子类的操作项Id
	 * @return 操作是否已开始
	 * @throws IllegalStateException 当操作项已被使用过时，便抛出此异常
	 * @see #RESERVE_OPERATION_ID_OFFSET
	 */
	public boolean tryToDo(int operationId) {
		// Ids from -1 down to -100 are reserved and return false without creating anything; 0 and
		// up, or -101 and below, are allowed.
		if (operationId >= 0 || operationId < RESERVE_OPERATION_ID_OFFSET) {
			Operation op = onCreateOperation(operationId);
			if (op != null) {
				// A new Operation has id -1; any allowed id means this instance was already used
				// by an earlier tryToDo, so returning the same instance twice throws.
				if (op.id >= 0 || op.id < RESERVE_OPERATION_ID_OFFSET) {
					throw new IllegalStateException("the operation can not be used to do twice!");
				}
				op.setId(operationId);
				if (triedOperations == null) {
					triedOperations = new ArrayList<Integer>();
				}
				// Recorded before start, since start may run exec, and so onBeforeExec, before it
				// returns.
				triedOperations.add(operationId);
				if (op.start(50)) {
					return true;
				} else {
					// 若操作未启动成功时，从所记录的triedOperations中删除此操作id
					for (int i = triedOperations.size() - 1; i >= 0; i--) {
						if (triedOperations.get(i).equals(operationId)) {
							triedOperations.remove(i);
							break;
						}
					}
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 创建用于重试的操作项<br>
	 * 默认情况下此方法会返回null<br>
	 * 该操作项本身应实现为一个不可被复用的实体，即{@link ControllerServiceManager.Op#start()}方法不可以多次调用<br>
	 * @param operationId 操作项Id，有外部方法传入
	 * @return 操作项对象，可进行复写，若为null则表示该操作不需要被创建
	 */
	protected Operation onCreateOperation(int operationId) {
		return null;
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Only ids still waiting to execute are saved.
		if (triedOperations != null && !triedOperations.isEmpty()) {
			outState.putIntegerArrayList("ctl/act.lastTriedOp", triedOperations);
		}
		engine.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		List<Integer> triedOperations = savedInstanceState.getIntegerArrayList("ctl/act.lastTriedOp");
		if (triedOperations != null) {
			// Each saved id goes through tryToDo again, so onCreateOperation must rebuild the same
			// Operation for it.
			for(int i : triedOperations) {
				tryToDo(i);
			}
		}
		engine.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void callDone(int resultCode) {
		engine.doNext(resultCode, null);
	}

	public void callDone(int resultCode, Intent extras) {
		engine.doNext(resultCode, extras);
	}

	/**
	 * 启动Controller<br>
	 * @see #startController(Class, int)
	 */
	public void startController(String controllerName, int requestCode) {
		engine.startNewProcess(controllerName, requestCode);
	}

	/**
	 * 启动Controller<br>
	 * @see #startController(String, int)
	 */
	public void startController(String controllerName, int requestCode, Intent data) {
		engine.startNewProcess(controllerName, requestCode, data);
	}

	/**
	 * 启动Controller<br>
	 * @see #startController(String, int)
	 */
	public void startController(Class<? extends ActivityController> controllerClass, int requestCode) {
		engine.startNewProcess(controllerClass, requestCode);
	}

	/**
	 * 启动Controller<br>
	 * @see #startController(String, int)
	 */
	public void startController(Class<? extends ActivityController> controllerClass, int requestCode, Intent data) {
		engine.startNewProcess(controllerClass, requestCode, data);
	}

	/**
	 * 请求Controller执行指定的方法<br>
	 * @param method 方法名
	 * @param extras 附加数据
	 * @return 引擎执行的结果
	 */
	public boolean executeControllerMethod(String method, Intent extras) {
		return engine.execute(method, extras);
	}

	@Override
	protected void onResume() {
		engine.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		engine.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (isForceFinishing && isFinishing()) {
			// When the activity finishes without going through finish(), the engine is told to go
			// back with the forced flag.
			engine.back(true);
		}
		engine.disconnect();
		super.onDestroy();
	}

	/**
	 * The default back handling is not called; the engine alone decides what back does.
	 */
	public void onBackPressed() {
		engine.back(false);
	}

	/**
	 * ActivityResult监听方法<br>
	 * 结果先交由Controller引擎处理，引擎未处理时调用{@link #onActivityNormalResult(int, int, Intent)}方法<br>
	 * 本方法使用final定义，子类若需处理onActivityResult，请使用{@link #onActivityNormalResult(int, int, Intent)}
	 * @see #onActivityNormalResult(int, int, Intent)
	 */
	protected final void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Results the engine claims for a controller never reach onActivityNormalResult.
		if (!engine.handleActivityResult(requestCode, resultCode, result)) {
			onActivityNormalResult(requestCode, resultCode, result);
		}
	}

	/**
	 * ActivityResult监听方法，此结构与{@link #onActivityResult(int, int, Intent)}结构一致<br>
	 * 当结果未被Controller引擎处理时，该方法将被回调<br>
	 * @param requestCode
	 * @param resultCode
	 * @param result
	 */
	protected void onActivityNormalResult(int requestCode, int resultCode, Intent result) {
	}

	protected void onControllerStateChanged(int stateId, boolean isFinal, Intent state) {

	}

	protected abstract Intent onCreateControllerServiceIntent();

	protected abstract void onBeforeControllerStartActivity(Intent intent, int controllerRealRequestCode);

	protected abstract void onControllerNotPrepared(ASEMotion motion);

	protected abstract void onControllerRemoteException(ASEMotion motion, RemoteException e);

	public IBinder getExtendService() {
		return engine.getExtendService();
	}

	public int getRunningControllerCount() {
		return engine.getRunningControllerCount();
	}

	protected void onDetectServiceShutdown(boolean isSuspending) {
		// Outside a controller process the service is reconnected; inside one the flow is
		// force-quit.
		if (!engine.isInControllerProcess()) {
			reconnectControllerService();
		} else {
			forceQuit();
		}
	}
	
	protected void onPutIntentExtras(Intent newIntent, Intent oldIntent,int operationRequestCode) {
		// Snapshot of the new Intent's own extras, taken before the old extras are merged in.
		Bundle data = newIntent.getExtras();
		if (data != null) {
			data = (Bundle) data.clone();
			data.setClassLoader(getClassLoader());
		}
		newIntent.setExtrasClassLoader(getClassLoader());
		oldIntent.setExtrasClassLoader(getClassLoader());
		newIntent.putExtras(oldIntent);
		if (data != null) {
			newIntent.setExtrasClassLoader(getClassLoader());
			// Putting the snapshot back last makes the new Intent's values win on a key clash: new
			// a=1 and old a=2, b=3 give a=1, b=3.
			newIntent.putExtras(data);
		}
	}

	/**
	 * 初始化Intent的类加载器<br>
	 * 该方法会默认调用Intent的{@link Intent#setExtrasClassLoader(ClassLoader)}方法<br>
	 * @param intent 已经过初始化的Intent
	 */
	protected void onInitIntentClassLoader(Intent intent) {
		intent.setExtrasClassLoader(getClassLoader());
	}

	public boolean isInControllerProcess() {
		return engine.isInControllerProcess();
	}

	public void forceQuit() {
		engine.forceQuit();
	}

	protected void setOnControllerResultListener(OnControllerResultListener listener) {
		engine.setOnControllerResultListener(listener);
	}

	/**
	 * 取得内存池实体对象
	 */
	public GlobalDataPool getGlobalDataPool() {
		return engine.getGlobalDataPool();
	}

	@Override
	public void finish() {
		// Marks a normal finish so onDestroy skips the forced back.
		isForceFinishing = false;
		super.finish();
	}

	/**
	 * Inner class of the engine's manager, so it can only be created after onCreate has made the
	 * engine.
	 */
	protected abstract class Operation extends ControllerServiceManager.Op {

		private int id;
		
		public Operation() {
			// By default an Operation does not skip checks.
			this(false);
		}

		public Operation(int delayed) {
			ASEActivity.this.engine.super(delayed);
			// -1 lies in the reserved range and marks the Operation as not yet used by tryToDo.
			id = -1;
		}

		public Operation(boolean skipCheck) {
			ASEActivity.this.engine.super(skipCheck);
			id = -1;
		}
		
		void setId(int id) {
			this.id = id;
		}

		/**
		 * Dropping the id here means a state saved after execution does not start the Operation
		 * again.
		 */
		protected final void onBeforeExec() throws RemoteException {
			// 准备执行，将此操作在未触发执行前记录的id清除掉
			for (int i = triedOperations.size() - 1; i >= 0; i--) {
				if (triedOperations.get(i).equals(id)) {
					triedOperations.remove(i);
					break;
				}
			}
		}

	}

}
