/*
 * Holds one process-wide flag telling whether the current user is a visitor.
 */
package com.app.soapp.activitys;

/**
 * 登录状态：当前用户是否为访客（Visitor）
 */
public class UserLoginActivity {
	public static boolean bVisiter = false;
}
