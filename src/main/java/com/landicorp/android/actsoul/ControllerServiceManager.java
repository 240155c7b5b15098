/*
 * Keeps a bound connection to a controller service and holds back work until that connection is
 * usable. connect starts and binds the service; the ServiceConnection callbacks store or clear the
 * IControllerService and queue onConnected or onDisconnected at the front of a shared
 * PausableHandler. Op instances run on the same handler: each attempt checks the connection,
 * manager state, op state and the handler's pause flag, and reposts itself after an interval until
 * it can execute. disconnect unbinds and cancels any connect or disconnect notification still
 * queued.
 */
package com.landicorp.android.actsoul;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.landicorp.android.actsoul.controller.aidl.IControllerService;
import com.landicorp.android.actsoul.util.PausableHandler;

/**
 * ControllerService管理类<br>
 * 此类的作用将允许其他客户端程序管理Controller的连接<br>
 * 此类提供了对Op操作类的实现，Op操作类的作用将判断是否满足条件，不满足时将延迟重试需执行的操作
 */
public abstract class ControllerServiceManager {

	private Intent serviceIntent;

	private Context context;

	private IControllerService controllerService;

	/**
	 * Shared by the connection callbacks and every Op, so notifications and retries are handled in
	 * one queue.
	 */
	private PausableHandler handler = new PausableHandler();

	/**
	 * Non-null exactly while a bind succeeded and has not been undone; isConnectStarted reads only
	 * this, not whether the service object has arrived.
	 */
	private ServiceConnection connectionToUnbind;

	/**
	 * Kept so that disconnect can remove a notification that is still queued.
	 */
	private Runnable connectionConnect, connectionDisconnect;

	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			// A disconnect seen after disconnect() already ran is ignored.
			if (connectionToUnbind != null) {
				// Unbinds, clears the service and cancels queued notifications before
				// onDisconnected is queued.
				disconnect();
				if (connectionDisconnect == null) {
					connectionDisconnect = new Runnable() {
						public void run() {
							connectionDisconnect = null;
							onDisconnected();
						}
					};
				}
				// Front of queue, so the notification comes before any queued Op retries.
				handler.postAtFrontOfQueue(connectionDisconnect);
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				IControllerService ctlServ = IControllerService.Stub
						.asInterface(service);
				// initConnection can veto the service; when it returns false the service is not
				// stored and no connect hooks run. The default accepts.
				if (initConnection(ctlServ)) {
					controllerService = ctlServ;
					// Runs at once, while onConnected is only queued on the handler.
					onBeforeConnected();
					if (connectionConnect == null) {
						connectionConnect = new Runnable() {
							public void run() {
								connectionConnect = null;
								onConnected();
							}
						};
					}
					handler.postAtFrontOfQueue(connectionConnect);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				// A RemoteException from initConnection is reported as a CHECK_CONNECTION failure.
				onRemoteException(ASEMotion.CHECK_CONNECTION, e);
			}
		}
	};

	public ControllerServiceManager(Context context, Intent serviceIntent) {
		this.serviceIntent = serviceIntent;
		this.context = context;
	}

	/**
	 * 进行连接控制器服务的操作<br>
	 * 若需要外部实现保持连接状态，请重写{@link #isControllerStateRight()}方法以实现状态判断
	 * @see #disconnect()
	 * @see #isConnectStarted()
	 * @see #isControllerStateRight()
	 */
	public void connect() {
		// A second connect while a bind is active does nothing.
		if (!isConnectStarted()) {
			// Starting the service as well as binding it keeps it running after an unbind.
			context.startService(serviceIntent);
			if (context.bindService(serviceIntent, connection,
					Context.BIND_AUTO_CREATE)) {
				// If bindService returns false the manager stays unstarted, so a later connect
				// tries again.
				connectionToUnbind = connection;
			}
		}
	}

	/**
	 * 关闭当前持有的Controller连接
	 * @see #connect()
	 * @see #isConnectStarted()
	 */
	public void disconnect() {
		if (isConnectStarted()) {
			context.unbindService(connectionToUnbind);
			connectionToUnbind = null;
			controllerService = null;
		}
		// Cancels notifications that were queued but have not run yet, so no onConnected arrives
		// after a disconnect.
		if (connectionConnect != null) {
			handler.removeCallbacks(connectionConnect);
			connectionConnect = null;
		}
		if (connectionDisconnect != null) {
			handler.removeCallbacks(connectionDisconnect);
			connectionDisconnect = null;
		}
	}

	public boolean isConnectStarted() {
		return connectionToUnbind != null;
	}

	/**
	 * 初始化连接<br>
	 * 在服务连接成功后、保存服务对象之前被调用
	 * @param ctlServ 已连接的服务对象
	 * @return 是否允许继续连接
	 * @throws RemoteException
	 */
	protected boolean initConnection(IControllerService ctlServ)
			throws RemoteException {
		return true;
	}

	protected void onBeforeConnected() {
	}

	protected void onConnected() {
	}

	protected void onDisconnected() {
	}

	/**
	 * Extra gate checked by every Op that does not skip checks; returning false makes all such Ops
	 * keep retrying.
	 */
	protected boolean isControllerStateRight() {
		return true;
	}

	protected abstract void onRemoteException(ASEMotion exceptionMotion,
			RemoteException e);

	void setControllerService(IControllerService controllerService) {
		this.controllerService = controllerService;
	}

	IControllerService getControllerService() {
		return controllerService;
	}

	PausableHandler getHandler() {
		return handler;
	}

	public Intent getServiceIntent() {
		return serviceIntent;
	}

	/**
	 * 获取由控制器服务提供的扩展服务<br>
	 * @return 扩展服务的Binder对象，未连接时返回null<br>
	 * @throws RemoteException
	 */
	public IBinder getExtendService() throws RemoteException {
		return controllerService == null ? null : controllerService
				.getExtendServiceBinder();
	}

	/**
	 * 控制器操作<br>
	 * 该操作对象用来当Controller成功连接后进行的操作
	 */
	public abstract class Op implements Runnable {

		/**
		 * Initial wait in milliseconds before the first check; it is cleared after being used
		 * once.
		 */
		private int delayed;

		private boolean skipCheck;

		/**
		 * Set just before onBeforeExec and never cleared in this class, so run calls exec at most
		 * once per instance and start then returns false.
		 */
		private boolean isRunning;

		private int interval;

		/**
		 * Failed checks since the last start, passed to onFail.
		 */
		private int tryTimes;

		public Op(int delayed) {
			// A delayed Op never skips checks.
			this(false);
			this.delayed = delayed;
		}

		public Op(boolean skipCheck) {
			this.skipCheck = skipCheck;
		}

		public final void run() {
			// A post left over from an earlier start() does nothing once exec has been triggered.
			if (isRunning) {
				return;
			}
			// First attempt of a delayed Op only reposts itself: with Op(200), start() schedules
			// the first check 200 ms later, and later failures retry every interval.
			if (delayed > 0) {
				handler.postDelayed(this, delayed);
				delayed = 0;
			} else {
				try {
					// skipCheck alone is enough; otherwise the service must be set, the manager
					// and op states right and the handler not paused.
					if (skipCheck
							|| controllerService != null
							&& isControllerStateRight()
							&& !handler.isPaused()
							&& isStateRight()) {
						isRunning = true;
						onBeforeExec();
						exec();
						onAfterExec();
					} else {
						handler.postDelayed(this, interval);
						// Gets the count before the increment, so the first failure reports 0, the
						// second 1.
						onFail(tryTimes++);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					// A RemoteException from the exec steps is reported as TRY_TO_DO; isRunning
					// stays true, so the Op is not retried.
					onRemoteException(ASEMotion.TRY_TO_DO, e);
				}
			}
		}

		/**
		 * 判断状态的正确性<br>
		 * 该方法返回true时表示状态正确，可以调用{@link #exec()}方法<br>
		 * 该方法返回false时，将延迟一段时间（可设置间隔毫秒数{@link #start(int)}）再进行尝试执行操作，尝试次数依次递增<br>
		 * 该方法返回false时，将会另外调用一个方法{@link #onFail(int)}，通知外部某个操作进行了重新尝试<br>
		 * 由于该方法可能被多次调用，不建议在该方法内进行耗时操作
		 * @return 是否可以进行操作
		 * @see #onFail(int)
		 */
		protected boolean isStateRight() {
			return true;
		}

		/**
		 * 在{@link #exec()}方法被调用之前被调用
		 * @see #isStateRight()
		 */
		protected void onBeforeExec() throws RemoteException {
		}

		protected abstract void exec() throws RemoteException;

		protected void onAfterExec() throws RemoteException {
		}

		/**
		 * 尝试重新执行操作时被调用
		 * 此时控制操作未被执行，{@link #exec()}方法将不被调用
		 * @param tryTimes 此前已尝试的次数，调用{@link #start(int)}时被重置为0
		 */
		protected void onFail(int tryTimes) {
		}

		/**
		 * 此方法将开始进行操作，如果操作已触发执行，则返回false
		 * @return 是否开始进行操作
		 */
		public final boolean start() {
			return start(50);
		}

		/**
		 * 如果操作未触发执行，则取消执行操作<br>
		 * @see #start()
		 */
		public final boolean stopIfPossible() {
			if (!isRunning) {
				// Removes every queued attempt of this Op; returns false once execution has begun.
				handler.removeCallbacks(this);
				return true;
			}
			return false;
		}

		/**
		 * 参见{@link #start()}
		 * @param delayTimesIfFail 如果无法触发{@link #exec()},则延迟的毫秒数
		 * @return 是否开始进行操作（但不包括是否执行成功）<br>
		 */
		public final boolean start(int delayTimesIfFail) {
			// Resets the retry state and makes the first attempt at once on the calling thread, so
			// exec may finish before start returns.
			if (!isRunning) {
				this.interval = delayTimesIfFail;
				tryTimes = 0;
				run();
				return true;
			}
			return false;
		}

	}

}
