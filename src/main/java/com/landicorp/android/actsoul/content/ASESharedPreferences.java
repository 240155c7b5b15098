package com.landicorp.android.actsoul.content;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.landicorp.android.actsoul.provider.ApplicationToken;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(11)
public class ASESharedPreferences {

	private String authority;

	private String name;

	private ContentResolver resolver;

	/**
	 * Shared by every instance in the process and combined with the pid in getId, so editor ids
	 * stay distinct across preference names.
	 */
	private static AtomicInteger editorId = new AtomicInteger(0);

	/**
	 * One token per process, sent again with every registration made by createEditor.
	 */
	private static ApplicationToken applicationToken = new ApplicationToken();

	private InvocationHandler prefHandler = new InvocationHandler() {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {

			// edit() is answered locally with a new editor proxy on each call, and equals, hashCode
			// and toString run locally; every other method goes to the provider with "P/"+name.
			if (method.getDeclaringClass() == Object.class) {
				// Identity comparison of the proxy, because the handler cannot compare itself with
				// the proxy passed in args.
				if (method.getName().equals("equals")) {
					return proxy == args[0];
				}
				// hashCode and toString run on the handler itself, so they report the handler's
				// values rather than a remote result.
				return method.invoke(this, args);
			}
			if (method.getName().equals("edit")) {
				return createEditor();
			} else {
				Bundle bundle = null;

				// No-argument methods such as getAll leave the bundle null.
				if (args != null) {
					bundle = new Bundle();
					bundle.putSerializable("args", args);
					bundle.putSerializable("argsT", method.getParameterTypes());
				}

				Bundle resultBundle = resolver.call(Uri.parse("content://"
						+ authority + "/pref/" + name), method.getName(), "P/"
						+ name, bundle);

				// If neither "result" nor "error" is present, or the provider returned no bundle,
				// the caller gets null.
				if (resultBundle != null) {
					Object result = resultBundle.get("result");
					if (result != null) {
						return result;
					}
					
					Object errorObj = resultBundle.getSerializable("error");
					if (errorObj != null) {
						Throwable error = (Throwable)errorObj;
						throw new RuntimeException(error);
					}
				}

				return null;
			}

		}
	};

	class EditorInvocationHandler implements InvocationHandler {

		private int id;
		
		/**
		 * True until the "C/" call for the current session has been sent; apply and commit set it
		 * back so the same editor opens a new session on its next call.
		 */
		private boolean needCreate = true;

		public String getId() {
			// Example: pid 4660 and id 5 give "0000123400000005", eight hex digits each.
			return String.format("%08x%08x", android.os.Process.myPid(), id);
		}

		public EditorInvocationHandler() {
			// incrementAndGet makes the first editor's id 1.
			this.id = editorId.incrementAndGet();
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}

			Bundle resultBundle;
			// The lock keeps the "C/" call, the "E/" call and the flag reset together, so two
			// threads sharing one editor cannot both open a session.
			synchronized (this) {
				if (needCreate) {
					resolver.call(Uri.parse("content://" + authority + "/pref/"
							+ name), "", "C/" + name + "/" + getId(), null);
					needCreate = false;
				}

				Bundle bundle = null;

				if (args != null) {
					bundle = new Bundle();
					bundle.putSerializable("args", args);
					bundle.putSerializable("argsT", method.getParameterTypes());
				}

				resultBundle = resolver.call(Uri.parse("content://" + authority
						+ "/pref/" + name), method.getName(), "E/" + name + "/"
						+ getId(), bundle);

				if (method.getName().equals("apply")
						|| method.getName().equals("commit")) {
					needCreate = true;
				}
			}

			if (resultBundle != null) {
				Object result = resultBundle.get("result");
				if (result != null) {
					return result;
				}

				Object errorObj = resultBundle.getSerializable("error");
				if (errorObj != null) {
					Throwable error = (Throwable) errorObj;
					throw new RuntimeException(error);
				}

				// A bundle that says hasResult is false makes a put or remove return the proxy,
				// which lets calls chain as in putInt(...).apply().
				if (!resultBundle.getBoolean("hasResult", true)) {
					return proxy;
				}
			}

			return null;
		}

		@Override
		protected void finalize() throws Throwable {
			// Sends a "G/" call with the same editor id when the proxy's handler is collected.
			resolver.call(Uri.parse("content://" + authority + "/pref/" + name), "",
					"G/" + name + "/" + getId(), null);
			
			super.finalize();
		}

	}

	private void registerApplicationToken() {
		Bundle tokenBundle = new Bundle();
		// The pid is sent as eight hex digits, matching the first half of each editor id.
		tokenBundle.putString("id",
				String.format("%08x", android.os.Process.myPid()));
		tokenBundle.putParcelable("token", applicationToken);

		resolver.call(Uri.parse("content://" + authority + "/pref/" + name),
				"", "R/" + name, tokenBundle);
	}

	private SharedPreferences.Editor createEditor() {
		// Runs on every edit() call, before the new editor exists.
		registerApplicationToken();

		EditorInvocationHandler handler = new EditorInvocationHandler();
		return (SharedPreferences.Editor) Proxy.newProxyInstance(
				ASESharedPreferences.class.getClassLoader(),
				new Class[] { SharedPreferences.Editor.class }, handler);
	}

	/**
	 * Each call builds a separate instance and proxy; the authority and name are used as given.
	 */
	public static SharedPreferences getInstance(Context context,
			String authority, String name) {
		ASESharedPreferences pref = new ASESharedPreferences();
		pref.authority = authority;
		pref.name = name;
		pref.resolver = context.getContentResolver();

		return (SharedPreferences) Proxy.newProxyInstance(
				ASESharedPreferences.class.getClassLoader(),
				new Class[] { SharedPreferences.class }, pref.prefHandler);
	}
}
