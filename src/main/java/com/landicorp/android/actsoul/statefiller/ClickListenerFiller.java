/*
 * Binds methods annotated with ClickListener as handlers on views looked up by id in an Activity,
 * View, support Fragment or platform Fragment. doConfig chooses a listener for each view. A
 * ListView gets an item-click listener; other views get one that passes the clicked View when the
 * method takes exactly one parameter, or that calls it with no arguments otherwise. Each listener
 * calls the method reflectively on the source object and rethrows failures as
 * IllegalArgumentException.
 */
package com.landicorp.android.actsoul.statefiller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landicorp.android.actsoul.annotation.ClickListener;
import com.landicorp.android.actsoul.annotation.handler.BaseAnnotationHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClickListenerFiller extends BaseAnnotationHandler {
	static class AnnotationOnClickListener implements View.OnClickListener {

		private Method m;
		private Object srcObj;

		public AnnotationOnClickListener(Method method, Object obj) {
			m = method;
			srcObj = obj;
		}

		@Override
		public void onClick(View v) {
			try {
				m.invoke(srcObj, v);
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			} catch (InvocationTargetException e) {
				// The handler's own exception stays available as the cause of the
				// IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}
	}

	static class AnnotationOnClickListenerForNoneParameter implements
			View.OnClickListener {

		private Method m;
		private Object srcObj;

		public AnnotationOnClickListenerForNoneParameter(Method method,
				Object obj) {
			m = method;
			srcObj = obj;
		}

		@Override
		public void onClick(View v) {
			try {
				m.invoke(srcObj);
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	static class AnnoationOnListItemClickListener implements
			AdapterView.OnItemClickListener {

		private Method m;
		private Object srcObj;

		public AnnoationOnListItemClickListener(Method method, Object obj) {
			m = method;
			srcObj = obj;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Arguments are matched to the method's parameters by type. An AdapterView type that
			// accepts parent gets parent, any other View type gets the clicked item view, int gets
			// position and long gets id. For onItem(View v, int pos) the array is [view,
			// position].
			Class<?>[] paramTypes = m.getParameterTypes();
			Object[] params = new Object[paramTypes.length];
			int i = 0;
			for (Class<?> type : paramTypes) {
				// Checked before the View branch because AdapterView is itself a View subclass.
				if (AdapterView.class.isAssignableFrom(type)
						&& type.isAssignableFrom(parent.getClass())) {
					params[i++] = parent;
				} else if (View.class.isAssignableFrom(type)) {
					params[i++] = view;
				} else if (type == int.class) {
					params[i++] = position;
				} else if (type == long.class) {
					params[i++] = id;
				}
			}

			try {
				m.invoke(srcObj, params);
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	@TargetApi(11)
	@Override
	public void doConfig(Object src, Method m) {
		ClickListener listener = m.getAnnotation(ClickListener.class);
		if (listener != null) {
			View v = null;
			for (int id : listener.value()) {
				if (src instanceof Activity) {
					v = ((Activity) src).findViewById(id);
				} else if (src instanceof View) {
					v = ((View) src).findViewById(id);
				} else if (src instanceof Fragment) {
					v = ((Fragment) src).getView().findViewById(id);
				} else if (Build.VERSION.SDK_INT >= 11
						&& src instanceof android.app.Fragment) {
					v = ((android.app.Fragment) src).getView().findViewById(id);
				}
				if (v != null) {
					if (v instanceof ListView) {
						((ListView) v)
								.setOnItemClickListener(new AnnoationOnListItemClickListener(
										m, src));
					} else {
						// A single parameter is taken to be the View; any other count uses the
						// no-argument listener.
						if (m.getParameterTypes().length == 1) {
							v.setOnClickListener(new AnnotationOnClickListener(
									m, src));
						} else {
							v.setOnClickListener(new AnnotationOnClickListenerForNoneParameter(
									m, src));
						}
					}
				}
			}
		}
	}
}
