/*
 * Builds and caches, per class, the StateFiller chain that matches binding annotations on the
 * class or its superclasses. Binding enables both property and view filling, StateBinding enables
 * properties, and ViewBinding enables views. A trigger filler is appended whenever either was
 * added.
 */
package com.landicorp.android.actsoul.statefiller;

import com.landicorp.android.actsoul.annotation.Binding;
import com.landicorp.android.actsoul.annotation.StateBinding;
import com.landicorp.android.actsoul.annotation.ViewBinding;
import com.landicorp.android.actsoul.annotation.handler.AnnotationHandlerCache;

public class FillerCache {

	public static boolean contains(Class<?> clazz) {
		return AnnotationHandlerCache.get(clazz, 1) != null;
	}

	public static StateFiller all(Class<?> clazz, FillerBuilder builder) {
		StateFiller filler = (StateFiller) AnnotationHandlerCache.get(clazz,
				1);
		if (filler == null) {
			boolean supportBinding = false;
			boolean supportProperties = false;
			boolean supportViewRes = false;
			Class<?> temp = clazz;
			// The walk stops at the first class with Binding, or once both other kinds are seen.
			// For example, A with StateBinding extending B with ViewBinding stops at B, giving
			// property, view and trigger fillers.
			while (temp != null) {
				if (temp.getAnnotation(Binding.class) != null) {
					supportBinding = true;
				}
				if (supportBinding
						|| temp.getAnnotation(StateBinding.class) != null) {
					supportProperties = true;
				}
				if (supportBinding
						|| temp.getAnnotation(ViewBinding.class) != null) {
					supportViewRes = true;
				}
				if (supportBinding || supportProperties && supportViewRes) {
					break;
				}
				temp = temp.getSuperclass();
			}
			if (supportProperties) {
				builder.appendPropertyFiller();
			}
			if (supportViewRes) {
				builder.appendViewFiller();
			}
			if (!builder.isEmpty()) {
				builder.appendTriggerFiller();
			}
			// With no matching annotation, build returns null and null is stored; contains then
			// reports false, and the next call builds again.
			filler = builder.build();
			AnnotationHandlerCache.store(clazz,
					1, filler);
		}
		return filler;
	}

	public static StateFiller all(Class<?> clazz) {
		return all(clazz, new FillerBuilder());
	}
}
