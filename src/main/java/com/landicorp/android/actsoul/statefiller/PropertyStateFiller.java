/*
 * Binds fields annotated with State to values carried in an incoming extras Bundle. doConfig
 * registers one Helper per annotated field under a state name, which is the annotation's value or,
 * when that is empty, the field name. It also attaches any id or extra-value conditions as
 * interceptors. When the helper runs, fillNow reads the extra whose key is the action string and
 * writes it into the field by reflection, converting only where the field's type can take the
 * value as is.
 */
package com.landicorp.android.actsoul.statefiller;

import android.os.Bundle;

import com.landicorp.android.actsoul.annotation.State;

import java.lang.reflect.Field;

/**
 * <pre>
 * 属性状态填充器
 * 用于向实例的属性中填充对应的状态数据
 * </pre>
 * 
 */
public class PropertyStateFiller extends AbstractStateFiller {

	@Override
	public void doConfig(Object instance, Field field) {
		
		State state = field.getAnnotation(State.class);
		if(state != null){
			// Made accessible once here so that the later reflective writes in Helper also work on
			// private fields.
			field.setAccessible(true);
			Helper helper = new Helper(field);
			
			if(state.whenIdIn().length > 0){
				helper.addInterceptor(new WhenInFillHelper(state.whenIdIn()));
			}
			
			if(state.when().length >0){
				helper.addInterceptor(new WhenFillHelper(state.when()));
			}
			
			addHelper(state.value().isEmpty()?field.getName():state.value(), helper);
		}
	}


	static class Helper extends BaseFillHelper{
		
		private Field field;
		
		public Helper(Field field) {
			super();
			this.field = field;
		}

		@Override
		public boolean fillNow(Object instance, String action, int id,
				Bundle extras) {
			
            try {
            	
				Object value = extras.get(action);
				setFieldValue(field, instance, value);
				return true;
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException(e);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			}
		}

		/**
		 * A null value clears reference-type fields but leaves primitive fields unchanged. A
		 * non-null value is set directly when its class fits the field. A Number-typed field that
		 * cannot take it, such as an Integer field given a Long, is silently skipped. Primitive
		 * fields accept only the exact wrapper, e.g. an Integer for an int field; any other
		 * mismatch reaches the IllegalStateException below.
		 */
		private void setFieldValue(Field field,Object instance,Object value) throws IllegalArgumentException, IllegalAccessException{
			
			Class<?> type = field.getType();
			if(value == null){
				if( Object.class.isAssignableFrom(type)){
					field.set(instance, null);
				}
			}else{
				if(type.isAssignableFrom(value.getClass())){
					field.set(instance, value);
					return;
				}else if(Number.class.isAssignableFrom(type)){
					return;
				}else if(type == int.class){
					if(value instanceof Integer){
						field.setInt(instance, (Integer)value);
						return;
					}
				}else if(type == long.class){
					if(value instanceof Long){
						field.setLong(instance, (Long)value);
						return;
					}
				}else if(type == short.class){
					if(value instanceof Short){
						field.setShort(instance, (Short)value);
						return;
					}
				}else if(type == double.class){
					if(value instanceof Double){
						field.setDouble(instance, (Double)value);
						return;
					}
				}else if(type == char.class || type == Character.class){
					if(value instanceof Character){
						field.setChar(instance, (Character)value);
						return;
					}
				}else if(type == byte.class){
					if(value instanceof Byte){
						field.setByte(instance, (Byte)value);
						return;
					}
				}else if(type == float.class){
					if(value instanceof Float){
						field.setFloat(instance, (Float)value);
						return;
					}
				}else if(type == boolean.class || type == Boolean.class){
					if(value instanceof Boolean){
						field.setBoolean(instance, (Boolean)value);
						return;
					}
				}
				throw new IllegalStateException("the memeber ["+field.getName()+"] of ["+instance+"] can't get status with wrong type !");
				
			}
		}
	
	}

}
