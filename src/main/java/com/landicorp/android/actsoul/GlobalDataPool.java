package com.landicorp.android.actsoul;

import android.os.RemoteException;

/**
 * 数据交换内存池
 * 
 */
public interface GlobalDataPool {

	/**
	 * 向内存池中放入一个数据<br>
	 * @param key 键值<br>
	 * @param value 数据<br>
	 */
	void putValue(String key, String value) throws RemoteException;

	/**
	 * 从内存池中按键值读取一个值<br>
	 * @param key 键值<br>
	 * @return 返回读取字符串<br>
	 */
	String getValue(String key) throws RemoteException;

	/**
	 * 从内存池中按键值移除对应数据，并返回移除的值<br>
	 * @param key 键值<br>
	 * @return 返回读取字符串<br>
	 */
	String removeValue(String key) throws RemoteException;

}
