/*
 * Keeps the live ActivityController instances keyed by transaction name and id, plus a registry of
 * controller classes by name and the set of names that may be rebuilt. createControllerInner
 * builds a registered class by reflection, initialises it and stores it. getOrRecreateController
 * looks a controller up and rebuilds and restarts a missing one for names registered with
 * allowRecreate. Every access to the live map is synchronized on that map. stopAllUnused drops
 * controllers whose Android task has gone, and stopAllOnServiceDestroy stops and clears them all.
 */
package com.landicorp.android.actsoul.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.landicorp.android.actsoul.content.ControllerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 控制器池，记录所有正在执行的任务
 */
public class ActivityControllerPool {
	/**
	 * Live controllers keyed by makeKey(id, transactionName); the map also serves as the lock for
	 * every pool operation on it.
	 */
	private Map<String, ActivityController> controllers = new HashMap<String, ActivityController>();
	private ControllerContext context;
	
	/**
	 * Controller classes by registered name, filled by register; createControllerInner
	 * instantiates from here.
	 */
	private Map<String, Class<ActivityController>> allControllerClasses = new HashMap<String, Class<ActivityController>>();
	/**
	 * Names registered with allowRecreate; getOrRecreateController rebuilds a missing entry only
	 * for these names.
	 */
	private Set<String> allowRecreateControllerNames = new HashSet<String>();
	/**
	 * Counter built into generated ids, so two ids made in the same elapsed-realtime millisecond
	 * still differ.
	 */
	private AtomicInteger controllerTraceId;
	
	public ActivityControllerPool(ControllerContext context){
		this.context = context;
		controllerTraceId = new AtomicInteger(0);
	}
	
	/**
	 * Counts live controllers whose runtime class is exactly fromClass; subclasses are not counted
	 * because the test is class identity, not instanceof.
	 */
	public int getControllerNum(Class<? extends ActivityController> fromClass){
		synchronized(controllers){
			int i = 0;
			for(ActivityController item : controllers.values()){
				if(item.getClass() == fromClass){
					i++;
				}
			}
			return i;
		}
	}
	
	/**
	 * Returns the Binder stub of the controller for id and transactionName, or null. A null id
	 * always yields null. A missing entry is rebuilt with the same id and restarted with
	 * requestCode only when its name allows recreation. An entry that exists but is no longer
	 * running is removed, and null is returned.
	 */
	public IBinder getOrRecreateController(String id, String transactionName, int requestCode){
		synchronized(controllers){
			IBinder binder = null;
			if(id != null){
				String key = makeKey(id, transactionName);
				
				ActivityController controller = controllers.get(key);
				if(controller == null){
					if(allowRecreateControllerNames.contains(transactionName)){
						// createControllerInner locks the same map again; Java monitors are
						// reentrant, so this nested call does not block.
						controller = createControllerInner(id, transactionName);
						if(controller != null){
							controller.performRestart(requestCode);
							binder = controller.getStub();
						}
					}
				}else{
					//如果传回来的ID合法则进入更新和启动流程
					if(controller.isRunning()){
						binder = controller.getStub();
					}else{
						// Evicting the stale entry keeps it from counting toward the size limit in
						// createControllerInner.
						controllers.remove(key);
						Log.w("ActivityControllerPool", "controller not found! key = "+key);
					}
				}
			}
			return binder;
		}
	}
	
	/**
	 * Returns only the new controller's stub, or null when createControllerInner refuses or fails.
	 */
	public IBinder createController(String id, String transactionName){
		ActivityController controller = createControllerInner(id, transactionName);

		IBinder binder = null;
		if(controller != null){
			binder = controller.getStub();
		}
		return binder;
	}
	
	/**
	 * A null id is replaced by a generated one of the form TRC_<counter>_<package>_<elapsed ms>;
	 * with counter 0 and 53211 ms of elapsed time it is TRC_0_<package>_53211. Returns null when
	 * the map is over the size limit, when a running controller already owns the key, when the
	 * name was never registered, or when reflective construction fails. A non-running entry under
	 * the same key is replaced.
	 */
	public ActivityController createControllerInner(String id, String transactionName){
		//如果ID不合法则系统会自动完成事务ID的生成，优先使用传回来的有效的ID
		if(id == null){
			id = "TRC_"+controllerTraceId.getAndIncrement()+"_"+context.getPackageName()+"_"+SystemClock.elapsedRealtime();
		}
		
		String key = makeKey(id, transactionName);
		
		synchronized(controllers){
			Log.i("ActivityControllerPool", "CONTROLLER CREATE : "+key+" "+controllers.size());
			
			//如果当前正在运行的控制器大于指定数量，则不允许创建新的事务控制器
			if(controllers.size()>20){
				return null;
			}
			
			ActivityController controller = controllers.get(key);
			
			if(controller != null){ 
				if(controller.isRunning()){
					Log.w("ActivityControllerPool", "controller is running! key = "+key);
					return null;
				}
			}
			
			Class<ActivityController> ctrlClass = allControllerClasses.get(transactionName);
			if(ctrlClass == null){
				Log.w("ActivityControllerPool", "controller not registered! name = "+transactionName);
				return null;
			}
			try {
				// A missing or inaccessible no-argument constructor ends up in the catches below,
				// and null is returned.
				controller = ctrlClass.newInstance();
				controller.setId(id);
				controller.setThreadTraceName(transactionName);
				
				// onCreate runs before the put, so a controller that throws from onCreate is never
				// stored.
				controller.onCreate(context);
				
				controllers.put(key, controller);
				
				return controller;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * The key is transactionName@id, so makeKey("42", "pay") gives pay@42. A null id gives just
	 * the name, and a null name is rejected.
	 */
	public static String makeKey(String id, String transactionName){
		if(transactionName == null){
			throw new IllegalArgumentException("the transaction name is invalid - null !");
		}
		if(id != null){
			return transactionName+"@"+id;
		}
		return transactionName;
	}
	
	/**
	 * A later registration under the same name replaces the class, but a later call with
	 * allowRecreate false does not remove the name from the recreate set.
	 */
	public void register(String controllerName, Class<ActivityController> controllerClass, boolean allowRecreate){
		allControllerClasses.put(controllerName, controllerClass);
		if(allowRecreate){
			allowRecreateControllerNames.add(controllerName);
		}
	}

	/**
	 * Each controller gets onServiceDestroy and then onStop before the map is cleared, so no entry
	 * outlives the service.
	 */
	public void stopAllOnServiceDestroy(){
		synchronized(controllers){
			for(ActivityController controller : controllers.values()){
				controller.onServiceDestroy();
				controller.onStop();
			}
			controllers.clear();
		}
	}
	
	/**
	 * Asks ActivityManager for the running tasks and collects each controller whose current task
	 * id is set (not -1) but missing from that list; controllers with id -1 are kept. Each removed
	 * controller gets onActivityTaskRemoved and then onStop. If this pass removed at least one
	 * controller and left the map empty, the service stops itself and the process exits.
	 */
	public void stopAllUnused(){
		synchronized(controllers){
			if(controllers.isEmpty()) return;
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo>  list = am.getRunningTasks(999999);
			// Keys are gathered first and removed after the loop, because removing from a HashMap
			// while iterating its entrySet throws ConcurrentModificationException.
			List<String> unusedControllers = new ArrayList<String>();
			Log.d("AAA", "UNUSED RunningTaskInfo"+list.size());
			for(Entry<String, ActivityController> item : controllers.entrySet()){
				int id = item.getValue().getCurrentTaskId();
				if(id != -1){
					boolean invalid = true;
					for(ActivityManager.RunningTaskInfo ti : list){
						
						if(ti.id == id){
							invalid = false;
							break;
						}
					}
					if(invalid){
						unusedControllers.add(item.getKey());
					}
				}
			}
			for(String key : unusedControllers){
				ActivityController ac = controllers.remove(key);
				
				//任务已被移除
				ac.onActivityTaskRemoved();
				
				ac.onStop();
			}
			if(controllers.isEmpty() && !unusedControllers.isEmpty()){
				context.getCurrentService().stopSelf();
				System.exit(0);
			}
		}
		
	}
	
	/**
	 * 清除控制器以释放内存空间
	 * @param id
	 * @param transactionName
	 */
	public void unregisterController(String id, String transactionName){
		// Drops the entry without calling onStop or any other lifecycle method on the controller.
		synchronized(controllers){
			String key = makeKey(id, transactionName);
			controllers.remove(key);
		}
	}
	
	public int getRunningControllerCount(){
		synchronized(controllers){
			return controllers.size();
		}
	}
}
