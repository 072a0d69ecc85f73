/*
 * Checked exception declared by UriSchemeMapper.matchScheme; its constructors pass message and
 * cause unchanged to Exception.
 */
package com.dorvavio.droid.modules.navigation.urischeme;

public class InvalidUriScheme extends Exception
{
	public InvalidUriScheme()
	{
	}

	public InvalidUriScheme(String message)
	{
		super(message);
	}

	public InvalidUriScheme(String message, Throwable throwable)
	{
		super(message, throwable);
	}

	public InvalidUriScheme(Throwable throwable)
	{
		super(throwable);
	}
}
