/*
 * Runs SharedPreferences operations named by a string and a Bundle, invoking methods by reflection
 * on a private preferences file or on an Editor kept between calls. execute decodes an opcode and
 * ids from arg, unpacks argument values and classes from extras, and dispatches. It returns the
 * outcome, or a caught exception, in a Bundle. Stored editors live in one map that is guarded by
 * synchronizing on it, and they are dropped by app-id prefix when a registered app's token dies.
 */
package com.landicorp.android.actsoul.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DynamicSharePreferences {
	private Map<String, SharedPreferences.Editor> editors = new HashMap<String, SharedPreferences.Editor>();

	private Context context;

	public DynamicSharePreferences(Context context) {
		this.context = context;
	}

	/**
	 * Character 0 of arg is the opcode and index 1 is skipped. The rest is a file name, optionally
	 * followed by '/' and an editor id: "E-prefs/app1.7" gives 'E', "prefs" and "app1.7". An
	 * unknown opcode returns null.
	 */
	public Bundle execute(final String method, String arg, Bundle extras) {
		char opt = arg.charAt(0);
		if (extras != null) {
			// Set before getSerializable so that classes from this app's loader can be
			// unmarshalled.
			extras.setClassLoader(context.getClassLoader());
		}
		String id = arg.substring(2);
		String editorId = null;
		int sep = id.indexOf('/');
		if (sep > 0) {
			editorId = id.substring(sep + 1);
			id = id.substring(0, sep);
		}
		SharedPreferences share = context.getSharedPreferences(id,
				Context.MODE_PRIVATE);
		Object[] params = null;
		Class<?>[] paramTypes = null;
		if (extras != null) {
			// These are parallel arrays: the argument values, and the declared parameter classes
			// used to resolve the method.
			params = (Object[]) extras.getSerializable("args");
			Object[] temp = (Object[]) extras.getSerializable("argsT");
			if (temp != null) {
				paramTypes = new Class<?>[temp.length];
				int i = 0;
				for (Object obj : temp) {
					paramTypes[i++] = (Class<?>) obj;
				}
			}
		}
		Bundle result = null;
		try {

			switch (opt) {
			case 'R':
				result = registerApp(extras);
				break;
			case 'P':
				result = dynamicCall(method, share, params, paramTypes);
				break;
			case 'C':
				result = createEditor(editorId, share);
				break;
			case 'E':
				// An unknown editor id gives a null target, whose NullPointerException is caught
				// below and returned as an error.
				synchronized (editors) {
					result = dynamicCall(method, editors.get(editorId), params,
							paramTypes);
				}
				break;
			case 'G':
				result = removeEditor(editorId);
				break;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			result = new Bundle();
			result.putSerializable("error", e);
		} catch (IllegalArgumentException e) {
			result = new Bundle();
			result.putSerializable("error", e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			result = new Bundle();
			result.putSerializable("error", e.getCause() != null ? e.getCause() : e);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			result = new Bundle();
			result.putSerializable("error", e);
		}
		return result;
	}

	private Bundle registerApp(Bundle extras) throws RemoteException {
		final String appId = extras.getString("id");
		Parcelable p = extras.getParcelable("token");
		if (p != null) {
			ApplicationToken token = (ApplicationToken) p;
			token.linkToDeath(new IBinder.DeathRecipient() {

				@Override
				public void binderDied() {
					synchronized (editors) {
						List<String> toDelete = new ArrayList<String>();
						// Keys are collected first because removing entries while iterating the
						// entry set would throw ConcurrentModificationException.
						for (Map.Entry<String, SharedPreferences.Editor> editor : editors.entrySet()) {
							if (editor.getKey().startsWith(appId)) {
								toDelete.add(editor.getKey());
							}
						}
						for (String id : toDelete) {
							editors.remove(id);
						}
					}
				}
			});
		}
		return null;
	}

	private Bundle createEditor(String editorId, SharedPreferences share) {
		synchronized (editors) {
			editors.put(editorId, share.edit());
			return null;
		}
	}

	private Bundle removeEditor(String editorId) {
		synchronized (editors) {
			editors.remove(editorId);
			return null;
		}
	}

	private Bundle dynamicCall(String method, Object object, Object[] params,
			Class<?>[] paramTypes) throws NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Only public methods match, and only with exactly these parameter classes; a null
		// paramTypes means no parameters.
		Method m = object.getClass().getMethod(method, paramTypes);
		Object re;
		synchronized (object) {
			re = m.invoke(object, params);
		}
		// A null or void result gives a null Bundle; a non-Serializable result is flagged with
		// hasResult=false instead.
		if (re != null) {
			Bundle bundle = new Bundle();
			if (re instanceof Serializable) {
				bundle.putSerializable("result", (Serializable) re);
			} else {
				bundle.putBoolean("hasResult", false);
			}
			return bundle;
		}
		return null;
	}
}
