/*
 * Holds a token, an overTime and a user, which CHBDatabase saves and restores.
 */
package org.zalbevik.chihuobang.module_network;

import org.zalbevik.chihuobang.module_data.client.UserInfo;

class LoginState{
	String token;
	String overTime;
	UserInfo user;
}
