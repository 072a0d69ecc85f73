/*
 * Abstract activity that shows a splash layout with an icon and a formatted version label, then
 * after a delay starts another activity and finishes itself. Subclasses must call the setters
 * before super.onCreate runs, because onCreate reads every field once. A redirect class wins over
 * a redirect action.
 */
package com.dorvavio.droid.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavio.droid.R;

public abstract class OCFSplashScreen extends Activity {

    /** Splash screen duration.*/
    private long splashDuration = 2000;

    /** App icon*/
    private int splashIcon = -1;

    /** redirect Action to Base Activity */
    private String redirectAction = "";

    /** Application Version name*/
    private String appVersion = "0.0";

    /** The redirect class. */
    private Class redirectClass = null;

    public OCFSplashScreen() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails fast when neither target was set, since the delayed intent would otherwise have no
        // destination.
        if (redirectClass == null && TextUtils.isEmpty(redirectAction))
            throw new IllegalArgumentException("Missing redirection element");

        setContentView(R.layout.ocf_splash_screen);

        ImageView splashIconImg = (ImageView) findViewById(R.id.splash_lcon);
        splashIconImg.setImageResource(splashIcon);

        TextView versionTxt = (TextView) findViewById(R.id.app_version);
        // The app_version string resource is used as a format pattern with appVersion as its
        // argument, so without a setter call the label shows 0.0.
        versionTxt.setText(String.format(getResources().getString(R.string.app_version), appVersion));

        // The Handler is bound to the looper of the thread running onCreate; with the default
        // duration the redirect fires after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent i = new Intent();

                if (redirectClass != null)
                    i.setClass(OCFSplashScreen.this, redirectClass);
                else if (redirectAction != null)
                    i.setAction(redirectAction);

                startActivity(i);
                // Finishing removes the splash from the back stack, so pressing back in the next
                // screen does not return to it.
                OCFSplashScreen.this.finish();
            }
        }, splashDuration);
    }

    public void setSplashDuration(long splashDuration) {
        this.splashDuration = splashDuration;
    }

    public void setRedirectAction(String redirectAction) {
        this.redirectAction = redirectAction;
    }

    public void setRedirectClass(Class redirectClass) {
        this.redirectClass = redirectClass;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSplashIcon(int splashIcon) {
        this.splashIcon = splashIcon;
    }
}
