package org.zalbevik.chihuobang.client;

/**
 * Saved login session: token, overTime and the user profile as one unit.
 */
class LoginState{
	String token;
	String overTime;
	UserInfo user;
}
