/*
 * Names the framework's components, each carrying one or more lookup names that getComponentByName
 * matches case-insensitively, returning UNKNOWN when none match.
 */
package com.dorvavio.droid;

public enum Client {
	NETWORK("Network"), 
	THEME("Theme"),
	APP_UPGRADE("Upgrade", "App upgrade"),
	ANALYTICS("Analytics"),
	PUSH("Push"), 
	CONFIG("Configuration"),
	IMAGE_CACHE("ImageCache"),
	EVENTBUS("Eventbus"),
	EXTERNAL("External"),
	
	// Fallback returned when no component matches a name.
	UNKNOWN("");
	
	public static final String BASE_KEY = "Ocf.Components.";
	
	// Names under which this component can be looked up
	private String[] compNameArray = null;
	
	Client(String... args) {
		compNameArray = new String[args.length];
		int index = 0;
		for (String s : args) {
			compNameArray[index++] = s;
		}
	}
	
	public String[] getSupportedNames(){
		return compNameArray;
	}
	
	/**
	 * Works the same on any constant, scanning all constants in declaration order; e.g. "app
	 * UPGRADE" matches APP_UPGRADE's second name. A null name throws NullPointerException.
	 */
	public Client getComponentByName(String componentName) {
		for (Client comp : Client.values()) {
			String[] nameArray = comp.compNameArray;
			if (nameArray == null || nameArray.length == 0) {
				continue;
			}
			for (String compName : nameArray) {
				if (componentName.equalsIgnoreCase(compName)) {
					return comp;
				}
			}
		}
		return UNKNOWN;
	}
	
}
