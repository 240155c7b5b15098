package com.landicorp.android.actsoul.statefiller;

import android.content.Intent;

import com.landicorp.android.actsoul.annotation.handler.AnnotationHandler;

/**
 * <pre>
 * 状态填充器<br>
 * 完成具体的状态数据填充逻辑
 * </pre>
 * 
 */
public interface StateFiller extends AnnotationHandler {

	/**
	 * 填充状态数据到实例中
	 * @param instance
	 * @param id
	 * @param data
	 */
	public void fill(Object instance, int id, Intent data);
	
}
