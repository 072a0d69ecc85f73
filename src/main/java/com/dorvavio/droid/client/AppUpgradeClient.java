/*
 * Abstract upgrade client that adds only a configure that does nothing.
 */
package com.dorvavio.droid.client;

import com.dorvavio.droid.core.ComponentClient;

public abstract class AppUpgradeClient implements ComponentClient
{
	@Override
	public void configure()
	{

	}


	
}
