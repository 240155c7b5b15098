/*
 * Serializable and has no fields, so an instance carries no user data.
 */
package com.valdabex.bean;

import java.io.Serializable;

/**
 * 用户信息（随Intent传递）
 */
public class UserInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
