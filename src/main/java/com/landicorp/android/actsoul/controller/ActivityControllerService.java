/*
 * An Android Service that hosts the controller pool and serves it over the IControllerService
 * Binder. On creation it builds a ControllerContext and scans the classes in the app's dex whose
 * names lie under configured packages. ActivityController subclasses with ControllerName are
 * registered in the static pool, and classes with Implement are mapped as interface
 * implementations for InterfaceObjectFactory instances. Binder calls create or fetch controllers,
 * read and write a shared string map, and run interface methods by reflection. Unbinding, task
 * removal and destruction trigger pool cleanup, and a RESTORE_TASK start command brings a task to
 * the front.
 */
package com.landicorp.android.actsoul.controller;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.landicorp.android.actsoul.annotation.ControllerName;
import com.landicorp.android.actsoul.annotation.ControllerPackage;
import com.landicorp.android.actsoul.annotation.Implement;
import com.landicorp.android.actsoul.annotation.InterfacePackage;
import com.landicorp.android.actsoul.annotation.Scope;
import com.landicorp.android.actsoul.content.ControllerContext;
import com.landicorp.android.actsoul.controller.aidl.IControllerService;
import com.landicorp.android.actsoul.util.ProxyMethodExecutor;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ActivityControllerService extends Service{
	/**
	 * Created once by loadFromAnnotations; because it is set, later scans on the same instance
	 * return early.
	 */
	private ControllerContext controllerContext;
	
	/**
	 * Maps controller class name to its ControllerName value; filled while scanning and read by
	 * queryControllerName.
	 */
	private Map<String, String> controllerNameMap = new HashMap<String, String>();
	
	/**
	 * Static, so all service instances in the process share one pool; the controller loader's init
	 * reassigns it whenever an instance scans.
	 */
	private static ActivityControllerPool pool;
	
	private InterfaceObjectFactory interfaceObjectFactory;
	
	/**
	 * Key/value strings set by Binder clients, guarded by synchronizing on the map itself rather
	 * than on the service.
	 */
	private Map<String, String> globalValues = new HashMap<String, String>();
	
	private IBinder serviceBnider;
	@Override
	public void onCreate() {
		// Builds the context, the pool and the interface factories; onBind relies on
		// controllerContext already existing.
		loadFromAnnotations();
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the cmd value RESTORE_TASK is handled: API 11 and above use
		// ActivityManager.moveTaskToFront, and older versions take the launcher path.
		if(intent !=null && intent.hasExtra("cmd")){
			String cmd = intent.getStringExtra("cmd");
			if("RESTORE_TASK".equals(cmd)){
				if(Build.VERSION.SDK_INT >= 11){
					moveTaskToFront(intent);
				}else {
					moveTaskToFrontByLauncherWay(intent);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@TargetApi(11)
	private void moveTaskToFront(Intent intent){
		// A missing taskId extra defaults to -1 and is passed on unchanged.
		int taskId = intent.getIntExtra("taskId", -1);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		//将跟踪任务重新激活
		am.moveTaskToFront(taskId, 0);
	}

	/**
	 * 低于11的版本使用此函数。
	 * @param intent
	 */
	private void moveTaskToFrontByLauncherWay(Intent intent){
		int taskId = intent.getIntExtra("taskId", -1);
		
		broughtToTop(taskId);
	}

	private void broughtToTop(int taskId) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each onBind builds a fresh stub and stores it in the context, replacing the earlier one.
		serviceBnider = new IControllerService.Stub(){

			@Override
			public IBinder getOrRecreateActivityController(final String id, final String transactionName, final int requestCode) throws RemoteException{
				// The lookup runs under the service monitor, so get and create calls from
				// different Binder threads do not interleave. SafeInvokation turns any
				// RuntimeException into a logged stack trace and a process exit.
				return new SafeInvokation<IBinder>(){

					@Override
					protected IBinder onInvoke() throws RemoteException {
						synchronized(ActivityControllerService.this){
							return ActivityControllerService.this.getController(id, transactionName, requestCode);
						}
					}
					
				}.invoke();
			}

			@Override
			public IBinder getExtendServiceBinder() throws RemoteException {
				return ActivityControllerService.this.getExtendServiceBinder();
			}

			@Override
			public int getProcessId() throws RemoteException {
				return android.os.Process.myPid();
			}

			@Override
			public IBinder createActivityController(final String transactionName)
					throws RemoteException {
				return new SafeInvokation<IBinder>(){

					@Override
					protected IBinder onInvoke() throws RemoteException {
						synchronized(ActivityControllerService.this){
							// Clients always create with a null id, so the pool generates one.
							return ActivityControllerService.this.createController(null, transactionName);
						}
					}
					
				}.invoke();
			}

			@Override
			public String queryControllerName(String controllerClassName) throws RemoteException {
				return ActivityControllerService.this.queryControllerName(controllerClassName);
			}

			@Override
			public int getRunningControllerCount() throws RemoteException {
				return ActivityControllerService.this.getRunningControllerCount();
			}
			
			@Override
			public void setGlobalValue(String key, String value)
					throws RemoteException {
				synchronized(globalValues){
					globalValues.put(key, value);
				}
			}

			@Override
			public String getGlobalValue(String key) throws RemoteException {
				synchronized(globalValues){
					return globalValues.get(key);
				}
			}

			@Override
			public String removeGlobalValue(String key) throws RemoteException {
				synchronized(globalValues){
					return globalValues.remove(key);
				}
			}

			// A RuntimeException is logged with its full stack trace under the AndroidRuntime tag,
			// and the process then exits with status -1. The throw after exit is never reached at
			// runtime but gives the path a terminating statement.
			abstract class SafeInvokation<T> {
				public T invoke() throws RemoteException {
					try {
						return onInvoke();
					} catch (RuntimeException e) {
						StringWriter s = new StringWriter();
						e.printStackTrace(new PrintWriter(s));
						Log.e("AndroidRuntime", s.toString());
						System.exit(-1);
						throw e;
					}
				}

				protected abstract T onInvoke() throws RemoteException;
			}

			@Override
			public Bundle executeInterface(String method, Bundle payload)
					throws RemoteException {
				// Returns null when no factory was built or no payload was sent.
				if(interfaceObjectFactory == null) return null;
				if(payload == null) return null;
				
				// The service class loader must be set before reading the serializable class;
				// otherwise unparcelling the app's own classes from the Bundle can fail.
				payload.setClassLoader(ActivityControllerService.this.getClassLoader());
				Class<?> cls = (Class<?>) payload.getSerializable("class");
				// The application-level factory resolves the implementation from APPLICATION-scope
				// classes only, and a null result is reported as an IllegalAccessError.
				Object obj = interfaceObjectFactory.createObject(cls, controllerContext.getDataContext());
				if(obj == null){
					throw new IllegalAccessError("can not find object for interface ["+cls+"]!");
				}
				return ProxyMethodExecutor.executeInterface(obj, method, payload);
			}
		};
		controllerContext.setServiceBinder(serviceBnider);
		return serviceBnider;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		//正常情况下应该回收
		if(Build.VERSION.SDK_INT>=10){
			// On API 10 and above the unused-controller sweep is posted to run 100 ms later on the
			// main thread instead of running inline.
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					pool.stopAllUnused();
				}
				
			}, 100);
		}
		// Returning true asks Android to call onRebind when a client binds again.
		return true;
	}
	@TargetApi(14)
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// The sweep runs at once here and may stop the service and exit the process if every
		// controller is dropped.
		pool.stopAllUnused();
	}
	
	/**
	 * Subclasses override this to expose an extra Binder to clients; the default gives none.
	 */
	protected IBinder getExtendServiceBinder(){
		return null;
	}
	
	@Override
	public void onDestroy() {
		// Every controller is stopped before the service itself is torn down.
		pool.stopAllOnServiceDestroy();
		super.onDestroy();
	}
	
	protected int getRunningControllerCount(){
		return pool.getRunningControllerCount();
	}
	
	protected IBinder getController(String id, String transactionName, int requestCode){
			return pool.getOrRecreateController(id, transactionName, requestCode);
	}

	protected IBinder createController(String id, String transactionName){
		return pool.createController(id, transactionName);
	}
	
	/**
	 * Hook for subclasses, called once with the new context before any loader's init.
	 */
	protected void onControllerContextCreate(ControllerContext controllerContext){
		
	}
	
	protected String queryControllerName(String controllerClassName){
		synchronized(controllerNameMap){
			return controllerNameMap.get(controllerClassName);
		}
	}
	
	/**
	 * The first loader registers controllers and the second collects interface implementations.
	 */
	private void loadFromAnnotations() {
		loadFromAnnotations(new AnnotationConfigLoader() {
			// Caches the result of getPackageNames, which is called for every dex entry, so the
			// lookup runs once.
			private String[] packageNames;
			
			@SuppressWarnings("unchecked")
			@Override
			public boolean load(Class<?> fromClass) {
				// Only ActivityController subtypes carrying ControllerName are registered, under
				// the annotation value. The class-name entry lets queryControllerName map a class
				// back to that value.
				if (ActivityController.class.isAssignableFrom(fromClass)) {
					Class<ActivityController> controllerClass = (Class<ActivityController>) fromClass;
					ControllerName cn = controllerClass
							.getAnnotation(ControllerName.class);
					if (cn != null) {
						controllerNameMap
								.put(fromClass.getName(), cn.value());
						pool.register(cn.value(), controllerClass, cn.allowRecreate());
					}
				}
				return true;
			}
			@Override
			public boolean init() {
				// Creates the static pool; loadFromAnnotations calls every init before any load,
				// so the pool exists before registration.
				pool = new ActivityControllerPool(controllerContext);
				controllerContext.setControllerPool(pool);
				return true;
			}
			
			@Override
			public String[] getPackageNames() {
				if(packageNames!=null) return packageNames;
				// Set to an empty array before the lookup, so when the lookup returns null, later
				// calls get the empty array and match nothing without repeating it.
				packageNames = new String[]{};
				
				PackageManager pm = ActivityControllerService.this.getPackageManager();
				String[] names;
				// Packages come from the service class's ControllerPackage annotation, or else
				// from this service's controllerPackage meta-data split on '|'; "a.b|c.d" gives
				// a.b and c.d.
				ControllerPackage cpkg = ActivityControllerService.this.getClass().getAnnotation(ControllerPackage.class);
				if(cpkg==null) names = null;
				else names = cpkg.value();  
				if (names == null) {
					ComponentName cn = new ComponentName(
							ActivityControllerService.this.getPackageName(),
							ActivityControllerService.this.getClass().getName());
					try {
						names = null;
						ServiceInfo si = pm.getServiceInfo(cn,
								PackageManager.GET_META_DATA);
						// With no meta-data, or no such key, it returns null, and the scan skips
						// this loader.
						if (si.metaData == null) return null;
						String s = si.metaData.getString("controllerPackage");
						if (s != null) {
							names = s.split("[|]");
						}else return null;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						return null;
					}
				}
				packageNames = names;
				return packageNames;
			}
			
		}, new AnnotationConfigLoader() {
			private String[] packageNames;
			private InterfaceObjectFactory factory;
			@Override
			public boolean load(Class<?> fromClass) {
				Implement im = fromClass
						.getAnnotation(Implement.class);
				if(im!=null){
					Class<?>[] infs = im.value();
					
					// A missing Scope means APPLICATION. Each interface listed in Implement maps,
					// by name, to fromClass in the controller or application table, and later
					// classes overwrite earlier ones.
					Scope  scp = fromClass.getAnnotation(Scope.class);
					Scope.ScopeType scopeType;
					if(scp == null){
						scopeType = Scope.ScopeType.APPLICATION;
					}else {
						scopeType = scp.value();
					}
					for(Class<?> inf : infs){
						if(scopeType == Scope.ScopeType.CONTROLLER){
							implForController.put(inf.getName(), fromClass);
						}else if(scopeType == Scope.ScopeType.APPLICATION){
							implForApp.put(inf.getName(), fromClass);
						}
					}
				}
				return true;
			}

			@Override
			public boolean init() {
				// These maps are created here and shared with load through the fields assigned
				// below.
				final HashMap<String, Class<?>> classesForCtrl = new HashMap<String, Class<?>>();
				final HashMap<String, Class<?>> classesForApp = new HashMap<String, Class<?>>();
				// The controller-level lookup prefers a CONTROLLER-scope implementation and falls
				// back to the application-scope one.
				InterfaceObjectFactory.Config configForController = new InterfaceObjectFactory.Config() {
						
					@Override
					public Class<?> getImplClass(Class<?> cls) {
						String className = cls.getName();
						Class<?> c = classesForCtrl.get(className);
						if (c == null) {
							c = classesForApp.get(className);
						}
						return c;
					}
				};
				// The application-level lookup sees only APPLICATION-scope classes.
				final InterfaceObjectFactory.Config configForApp = new InterfaceObjectFactory.Config() {
					
					@Override
					public Class<?> getImplClass(Class<?> cls) {
						String className = cls.getName();
						Class<?> c = classesForApp.get(className);
						return c;
					}
				}; 
				// The controller-level factory goes into the context; the application-level one
				// serves executeInterface in the Binder.
				factory = new InterfaceObjectFactory(configForController);
				
				interfaceObjectFactory = new InterfaceObjectFactory(configForApp);
				
				controllerContext.setInterfaceObjectFactory(factory);
				
				controllerContext.setDataContext(new AppDataContext());
				
				this.implForApp = classesForApp;
				this.implForController = classesForCtrl;
				return true;
			}
			
			// Filled during load; these alias the maps captured by the configs above, so classes
			// found later are visible to both factories.
			HashMap<String, Class<?>> implForApp;
			HashMap<String, Class<?>> implForController;
			@Override
			public String[] getPackageNames() {
				if(packageNames!=null) return packageNames;
				packageNames = new String[]{};
				
				PackageManager pm = ActivityControllerService.this.getPackageManager();
				String[] names;
				// Same lookup as the controller loader, but with InterfacePackage and the
				// interfacePackage meta-data key.
				InterfacePackage ipkg = ActivityControllerService.this.getClass().getAnnotation(InterfacePackage.class);
				if(ipkg==null) names = null;
				else names = ipkg.value();  
				if (names == null) {
					ComponentName cn = new ComponentName(
							ActivityControllerService.this.getPackageName(),
							ActivityControllerService.this.getClass().getName());
					try {
						names = null;
						ServiceInfo si = pm.getServiceInfo(cn,
								PackageManager.GET_META_DATA);
						if (si.metaData == null) return null;
						String s = si.metaData.getString("interfacePackage");
						if (s != null) {
							names = s.split("[|]");
						}else return null;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						return null;
					}
				}
				packageNames = names;
				return packageNames;
			}
			
		});
	}

	/**
	 * Each scan participant has init called once before scanning, getPackageNames for every dex
	 * entry, and load for each matching class. An init returning false aborts the scan, and a load
	 * returning false skips that loader's remaining prefixes for the class.
	 */
	interface AnnotationConfigLoader{
		public String[] getPackageNames();
		public boolean init();
		public boolean load(Class<?> fromClass);
	}
	//扫描安装包中的类，加载控制器和接口实现
	private void loadFromAnnotations(AnnotationConfigLoader...loaders){
		if(controllerContext!=null) return;
		controllerContext = new ControllerContext(this);
		onControllerContextCreate(controllerContext);
		// If any init returns false, nothing is scanned.
		for(AnnotationConfigLoader loader : loaders){
			if(!loader.init()){
				return;
			}
		}
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 0);
			String apkPath = appInfo.sourceDir;
			// Class names are read straight from the installed APK's dex through DexFile.
			DexFile df = new DexFile(apkPath);
			try {
				Enumeration<String> en = df.entries();
				while (en.hasMoreElements()) {
					String name = en.nextElement();
					
					for(AnnotationConfigLoader loader : loaders){
						String[] packageNames = loader.getPackageNames();
						if(packageNames == null) continue;
						
						for (String s : packageNames) {
							// A name matches a prefix only when the next character is a dot:
							// prefix a.b matches a.b.C and a.b.c.D, but not a.bc.D or a.b itself.
							if (s != null && name.startsWith(s)
									&& name.length() != s.length()
									&& name.charAt(s.length()) == '.') {
								// Class.forName loads and initialises each matching class; one
								// ClassNotFoundException ends the whole scan through the outer
								// catch.
								Class<?> c = Class.forName(name);
								if(!loader.load(c)){
									break;
								}
							}
						}
					}
				}
			} finally {
				// The dex file is closed even when loading a class throws.
				df.close();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
