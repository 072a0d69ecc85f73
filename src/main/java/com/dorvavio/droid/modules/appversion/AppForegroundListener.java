package com.dorvavio.droid.modules.appversion;

/*
 * <p>
 * Listener to check the app going foreground and back ground.
 * </p>
 */
public interface AppForegroundListener {

    /**
     * Called on a transition to foreground, not on every activity resume.
     */
    void onForeground();

    /**
     * Called once the app has stayed paused for about a second.
     */
    void onBackground();

}
