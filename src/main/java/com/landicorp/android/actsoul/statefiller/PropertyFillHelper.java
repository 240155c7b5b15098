/*
 * Fills a field by calling a setter on the object the field holds, named "set" plus the property
 * with its first letter upper-cased. A null value is applied only when refreshNull is set. The
 * setter is chosen to accept the value's runtime class, a direct interface, a superclass, or the
 * matching primitive.
 */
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
						value == null ? null : value.getClass());
				// A missing setter for a null value is skipped silently; for a non-null value it
				// is an error.
				if (setter == null) {
					if (value == null) {
						return true;
					}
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
		// For a null value, any public one-argument setter with a non-primitive parameter will do,
		// since null cannot be passed to a primitive; the first one getMethods returns is used.
		if (clz == null) {
			for (Method m : dstObj.getClass().getMethods()) {
				if (m.getName().equals(setters)
						&& m.getParameterTypes().length == 1
						&& !m.getParameterTypes()[0].isPrimitive()) {
					return m;
				}
			}
			return null;
		}
		// For an Integer value and property "count", this tries setCount(Integer), then Integer's
		// direct interfaces such as Comparable, then setCount(Number), setCount(Serializable) and
		// setCount(Object), and finally setCount(int) via primitiveOf.
		Class<?> clazz = clz;
		// try the class itself, then its interfaces, then walk up the hierarchy
		while (clazz != null) {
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
		Class<?> primitive = primitiveOf(clz);
		if (primitive != null) {
			try {
				return dstObj.getClass().getMethod(setters, primitive);
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}

	private static Class<?> primitiveOf(Class<?> clz) {
		if (clz == Integer.class) return int.class;
		if (clz == Long.class) return long.class;
		if (clz == Boolean.class) return boolean.class;
		if (clz == Double.class) return double.class;
		if (clz == Float.class) return float.class;
		if (clz == Short.class) return short.class;
		if (clz == Byte.class) return byte.class;
		if (clz == Character.class) return char.class;
		return null;
	}
}
