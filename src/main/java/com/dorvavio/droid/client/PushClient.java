/*
 * Abstract push client that receives a push message as a raw string to parse.
 */
package com.dorvavio.droid.client;

import com.dorvavio.droid.core.ComponentClient;

public abstract  class PushClient implements ComponentClient
{
	public abstract void parsePushMsg(String message);


	
}
