package com.landicorp.android.actsoul;

/**
 * 代理服务提供接口
 */
public interface ControllerProxyCreator {

	/**
	 * 返回的代理接口，需要对接口的实现类真正调用的Controller命令进行转换<br>
	 * 对于所有调用该方法所获取的代理接口，其方法调用的参数只能是Serializable对象，否则远程抛送数据时无法实现序列化而导致错误<br>
	 * 除此以外，该方法所调用的代理接口方法，其返回值也只能是Serializable对象或空值，否则远程接收数据时无法实现反序列化而导致错误<br>
	 * @param interfaceClass 需要实现的接口class
	 * @return 代理接口的实现对象
	 */
	<T> T getControllerInterface(Class<T> interfaceClass);

}
