package com.landicorp.android.actsoul;

import android.app.Activity;
import android.content.Intent;

import com.landicorp.android.actsoul.annotation.config.AnnotationConfigLoader;
import com.landicorp.android.actsoul.statefiller.StateFiller;

/**
 * 绑定处理器<br>
 * 外部类通过此类可以实现绑定功能<br>
 * 必须保证Activity继承自{@link BindingHandlerManager}<br>
 * 绑定后，Activity状态变化时会调用{@link #updateState(int, Intent)}方法来更新状态<br>
 * 
 */
public class BindingHandler {

	private BindingHandlerManager manager;

	private StateFiller stateFiller;

	private Object obj;

	/**
	 * 绑定对象到某个activity中<br>
	 * 此方法通常在{@link Activity#onCreate(Bundle)}里直接调用<br>
	 * 注：obj的类的状态绑定仅为一次性，如果有多体，需要new出多个BindingHandler对象才能同时绑定多个对象
	 * 
	 * @param activity 要绑定的activity
	 * @param obj 绑定的对象
	 * @throws NullPointerException 当activity为null时抛出
	 * @throws IllegalArgumentException 当activity非{@link BindingHandlerManager}类型时抛出
	 */
	public void bind(Activity activity, Object obj) {
		// A null activity fails this test and then throws NullPointerException while building the
		// message.
		if (!(activity instanceof BindingHandlerManager)) {
			throw new IllegalArgumentException("the activity ["
					+ activity.getClass() + "] is not ASE Based Activity !");
		}
		// The filler is built once from obj's annotations; binding another object needs another
		// BindingHandler.
		AnnotationConfigLoader loader = new AnnotationConfigLoader();
		loader.load(obj);
		stateFiller = loader.getStateFiller();
		manager = (BindingHandlerManager) activity;
		manager.addBindingHandler(this);
		this.obj = obj;
	}

	/**
	 * 解除当前的绑定<br>
	 * 外部类若绑定了{@link Activity}或{@link BroadcastReceiver}之类的对象，应在销毁时进行解除绑定操作以避免内存泄漏<br>
	 * 此方法通常在{@link Activity#onDestroy()}里调用<br>
	 */
	public void unbind() {
		// Throws NullPointerException if bind was never called, since manager is still null.
		manager.removeBindingHandler(this);
	}

	/**
	 * 更新状态<br>
	 * 需保证BindingHandler在状态更新前已经绑定过<br>
	 * @param newState -新的状态值
	 * @param detail -状态数据
	 */
	public void updateState(int newState, Intent detail) {
		// Requires a prior bind: before it, stateFiller is null.
		stateFiller.fill(obj, newState, detail);
	}
}
