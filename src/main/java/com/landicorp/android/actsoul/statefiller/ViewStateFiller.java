/*
 * Binds fields annotated with ViewRes to views and registers helpers that push state values into
 * them. doConfig first calls bindingViews to locate the view and store it in the field; when
 * nothing is found, no helper is registered. It then chooses one mode: properties paired by index
 * with states, child TextView ids paired by index with states, or the field itself as a TextView
 * for each state. The same when and whenIdIn interceptor objects are shared by every helper
 * created for the field.
 */
package com.landicorp.android.actsoul.statefiller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.landicorp.android.actsoul.annotation.ViewRes;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * <pre>
 * 视图对象填充器
 * 用于填充{@link ViewRes}的视图对象对应的状态
 * </pre>
 * 
 */
public class ViewStateFiller extends AbstractStateFiller {

	@Override
	public void doConfig(Object instance, Field field) {
		
		ViewRes viewRes = field.getAnnotation(ViewRes.class);
		if(viewRes != null){
			
			View layout = bindingViews(instance, field, viewRes.value());
			if(layout != null){
				
				FillHelper when = null;
				FillHelper whenIn = null;
				if(viewRes.when().length > 0){
					when = new WhenFillHelper(viewRes.when());
				}
				if(viewRes.whenIdIn().length > 0){
					whenIn = new WhenInFillHelper(viewRes.whenIdIn());
				}
				
				if(viewRes.properties().length > 0){
					
					// Properties and states are matched by position, so both arrays must have the
					// same length; e.g. two properties need exactly two states.
					if(viewRes.properties().length != viewRes.states().length){
						throw new IllegalArgumentException("states size not match properties size : propertis / "+Arrays.asList(viewRes.properties())+" states / "+Arrays.asList(viewRes.states()));
					}
					
					for(int i = 0 ;i  < viewRes.states().length ;i++){
						String state = viewRes.states()[i];
						String property = viewRes.properties()[i];
						
						PropertyFillHelper helper = new PropertyFillHelper(field, property,viewRes.refreshNull());
						if(when != null){
							helper.addInterceptor(when);
						}
						if(whenIn != null){
							helper.addInterceptor(whenIn);
						}
						addHelper(state, helper);
					}
					
				}else if(viewRes.views().length > 0){
					
					if(viewRes.views().length != viewRes.states().length){
						throw new IllegalArgumentException("states size not match views size : "+Arrays.asList(viewRes.states()));
					}
					
					for(int i = 0 ;i  < viewRes.states().length ;i++){
						String state = viewRes.states()[i];
						int viewId = viewRes.views()[i];
						
						View view = layout.findViewById(viewId);
							// Each id is checked once here, at configuration time, so a wrong view
							// type fails early instead of during a fill.
							if(!(view instanceof TextView)){
								throw new IllegalArgumentException("can't bind the state '"+state+"' to the view "+view);
							}
							TextViewFillHelper helper = new TextViewFillHelper(field, viewId,viewRes.refreshNull());
							if(when != null){
								helper.addInterceptor(when);
							}
							if(whenIn != null){
								helper.addInterceptor(whenIn);
							}
							addHelper(state, helper);
					}
					
				}else{
					
					if(viewRes.views().length == 0){
						for(String state : viewRes.states()){
							// In this mode a field whose type is not a TextView gets no helper,
							// and no error is raised.
							if(TextView.class.isAssignableFrom(field.getType())){
								TextFillHelper helper = new TextFillHelper(field,viewRes.refreshNull());
								if(when != null){
									helper.addInterceptor(when);
								}
								if(whenIn != null){
									helper.addInterceptor(whenIn);
								}
								addHelper(state, helper);
							}
						}
					}
				}
			}
		}
		
	}

	/**
	 * Needs at least one id. ids[0] is looked up from the activity, view or fragment root, and
	 * each further id is searched inside the previous match; e.g. ids {A, B} yield view B inside
	 * view A. Returns null when the instance is of another type or any lookup fails. For
	 * fragments, getView() must already be non-null.
	 */
	@TargetApi(11)
	public View bindingViews(Object instance ,Field field,int[] ids){
		
		View root = null;
		if(instance instanceof Activity){
			root = ((Activity)instance).findViewById(ids[0]);
		}else if(instance instanceof View){
			root = ((View)instance).findViewById(ids[0]);
		}else if(instance instanceof Fragment){
			root = ((Fragment)instance).getView().findViewById(ids[0]);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && instance instanceof android.app.Fragment){
			root = ((android.app.Fragment)instance).getView().findViewById(ids[0]);
		}
		
		if(root == null){
			return null;
		}
		
		View field_v = root;
		if(ids.length > 1){
			for(int i = 1 ;i < ids.length;i++){
				field_v = field_v.findViewById(ids[i]);
				if(field_v == null){
					break;
				}
			}
		}
		if(field_v == null){
			return null;
		}else{
			try {
				field.set(instance, field_v);
				return field_v;
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
	}

}
