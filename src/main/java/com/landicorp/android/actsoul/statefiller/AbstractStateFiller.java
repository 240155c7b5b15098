/*
 * Base for fillers that copy values from an Intent's extras into an object, acting as one link of
 * an annotation-handler chain. Subclasses register (key, helper) pairs with addHelper during
 * configuration, and startConfig clears them first so reconfiguring does not duplicate them. fill
 * packs the object, state id and Intent in that order, which is the layout handleBySelf unpacks
 * before fillSelf runs each helper in insertion order.
 */
package com.landicorp.android.actsoul.statefiller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.landicorp.android.actsoul.annotation.handler.BaseAnnotationHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractStateFiller extends BaseAnnotationHandler
		implements StateFiller {

	interface FillHelper {

		boolean fill(Object dstInstance, String key, int changBits, Intent data);
	}

	abstract static class BaseFillHelper implements FillHelper {

		private List<FillHelper> interceptors;

		@Override
		public final boolean fill(Object dstInstance, String key, int changBits,
				Intent data) {
			if (interceptors != null) {
				for (FillHelper interceptor : interceptors) {
					// an interceptor returning false stops the chain
					if (!interceptor.fill(dstInstance, key, changBits, data)) {
						return true;
					}
				}
			}
			// An Intent without extras yields an empty Bundle, so fillNow never receives null.
			Bundle extras = data.getExtras();
			return fillNow(dstInstance, key, changBits,
					extras != null ? extras : new Bundle());
		}

		public abstract boolean fillNow(Object dstInstance, String key,
				int changBits, Bundle data);

		public void addInterceptor(FillHelper interceptor) {
			if (interceptors == null) {
				interceptors = new ArrayList<AbstractStateFiller.FillHelper>();
			}
			interceptors.add(interceptor);
		}
	}

	/**
	 * The field is made accessible at construction. On each fill, the helper reads the object
	 * currently held by that field and the bundle value for key, then hands both to fillField; the
	 * field itself is not reassigned.
	 */
	abstract static class FieldFillHelper<T> extends BaseFillHelper {

		private Field field;

		public FieldFillHelper(Field field) {
			this.field = field;
			field.setAccessible(true);
		}

		public final boolean fillNow(Object dstInstance, String key,
				int changBits, Bundle data) {
			try {
				T field = (T) getField().get(dstInstance);
				Object value = data.get(key);
				return fillField(field, key, value);
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (IllegalAccessException e) {
				// Wrapped so that callers only deal with the unchecked IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}

		public Field getField() {
			return this.field;
		}

		public abstract boolean fillField(T field, String key, Object value);
	}

	/**
	 * Ordered (bundle key, helper) pairs; null until the first addHelper.
	 */
	List<Pair<String, FillHelper>> helpers;

	@Override
	public void startConfig() {
		if (helpers != null) {
			helpers.clear();
		}
		super.startConfig();
	}

	@Override
	public void fill(Object object, int stateId, Intent data) {
		handle(0, new Object[] { object, stateId, data });
	}

	@Override
	protected void handleBySelf(int msg, Object[] param) {
		fillSelf(param[0], (Integer) param[1], (Intent) param[2]);
	}

	public boolean fillSelf(Object object, int stateId, Intent data) {
		if (helpers == null) {
			return true;
		}
		for (Pair<String, FillHelper> pair : helpers) {
			if (!pair.second.fill(object, pair.first, stateId, data)) {
				return true;
			}
		}
		return true;
	}

	public void addHelper(String key, FillHelper helper) {
		if (helpers == null) {
			helpers = new ArrayList<Pair<String, FillHelper>>();
		}
		helpers.add(new Pair<String, FillHelper>(key, helper));
	}
}
