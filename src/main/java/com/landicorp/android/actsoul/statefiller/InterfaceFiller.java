/*
 * Injects a controller interface into fields annotated with Interface when the object, or for a
 * platform or support Fragment its Activity, implements ControllerProxyCreator. The field's
 * declared type is passed to getControllerInterface, and the returned value is assigned by
 * reflection, with access failures rethrown as IllegalArgumentException.
 */
package com.landicorp.android.actsoul.statefiller;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;

import com.landicorp.android.actsoul.ControllerProxyCreator;
import com.landicorp.android.actsoul.annotation.Interface;
import com.landicorp.android.actsoul.annotation.handler.BaseAnnotationHandler;

import java.lang.reflect.Field;

public class InterfaceFiller extends BaseAnnotationHandler {

	@TargetApi(11)
	@Override
	public void doConfig(Object object, Field field) {
		Object creatorObj = object;
		// The version check keeps the platform Fragment class out of the instanceof test below API
		// 11.
		if (Build.VERSION.SDK_INT >= 11
				&& creatorObj instanceof Fragment) {
			creatorObj = ((Fragment) creatorObj).getActivity();
		}
		if (creatorObj instanceof android.support.v4.app.Fragment) {
			creatorObj = ((android.support.v4.app.Fragment) creatorObj).getActivity();
		}
		if (creatorObj instanceof ControllerProxyCreator) {
			Interface inf = field.getAnnotation(Interface.class);
			if (inf != null) {
				try {
					field.setAccessible(true);
					field.set(
							object,
							((ControllerProxyCreator) creatorObj)
									.getControllerInterface(field.getType()));
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
	}

}
