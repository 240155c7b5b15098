package com.landicorp.android.actsoul.statefiller;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PropertyFillHelper extends AbstractStateFiller.FieldFillHelper<Object> {

	private String property;

	private boolean refreshNull;

	public PropertyFillHelper(Field field, String property, boolean refreshNull) {
		super(field);
		this.refreshNull = refreshNull;
		this.property = property;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public boolean fillField(Object dstObj, String key, Object value) {
		if (value != null || refreshNull) {
			try {
				Method setter = findCompatableSetter(property, dstObj,
						value.getClass());
				if (setter == null) {
					throw new IllegalArgumentException(
							"can't find the setter named '" + key + "' of "
									+ dstObj);
				}
				setter.invoke(dstObj, value);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException(e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return true;
	}

	private Method findCompatableSetter(String key, Object dstObj,
			Class<?> clz) throws NoSuchMethodException {
		String setters = "set";
		if (!key.isEmpty()) {
			setters += key.substring(0, 1).toUpperCase() + key.substring(1);
		}
		Class<?> clazz = clz;
		// try the class itself, then its interfaces, then walk up the hierarchy
		while (true) {
			try {
				return dstObj.getClass().getMethod(setters, clazz);
			} catch (NoSuchMethodException e) {
			}
			for (Class<?> inf : clazz.getInterfaces()) {
				try {
					return dstObj.getClass().getMethod(setters, inf);
				} catch (NoSuchMethodException e) {
				}
			}
			clazz = clazz.getSuperclass();
		}
	}
}
