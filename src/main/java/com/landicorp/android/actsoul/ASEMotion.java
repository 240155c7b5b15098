package com.landicorp.android.actsoul;

/**
 * ASEMotion是Activity托管服务或Controller发生错误的动作枚举<br>
 * 本枚举定义了一系列列举异常产生的可能原因<br>
 *
 */
public enum ASEMotion {

	/**
	 * Reported when an Op's run() catches a RemoteException; the other values name the engine or
	 * connection step that failed.
	 */
	TRY_TO_DO,
	
	/** 启动新的Controller流程 */
	START_NEW_PROCESS,
	
	/** Controller远程自动调用Activity的done方法 */
	ACTIVITY_DONE,
	
	/** 执行Controller需额外实现的方法*/
	EXECUTE_COMMAND,
	
	/** 执行Controller接口方法 */
	EXECUTE_INTERFACE,

	/** 从ControllerService获取Controller */
	GET_CONTROLLER,

	/** Controller:调用back方法动作 */
	ACTIVITY_BACK,

	/** 获取从Controller提供的扩展服务 */
	GET_EXTEND_SERVICE,
	
	/** 检查Controller连接 */
	CHECK_CONNECTION,
	
	/** 获取状态 */
	GET_STATE
	
}
