package com.dorvavio.droid.core;

/*****
* This class contain all the basic attributes and method for all the client of App Core SDK components
* 
* ***/
public interface ComponentClient{
	
	/**
	 * Called once right after reflective construction.
	 */
	void configure();
}
