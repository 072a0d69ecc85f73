/*
 * Abstract theming contract. It initialises against a Context, an optional theme name, a Fragment,
 * or a view group with its id and style, then applies styles to single views by id, by class or as
 * a plain style.
 */
package com.dorvavio.droid.client;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.dorvavio.droid.core.ComponentClient;

public abstract class ThemeClient implements ComponentClient{

    public abstract void init(Context context);
	public abstract void init(Context context,String theme);
	public abstract void init(Fragment fragment);
	public abstract void init(View viewGrp,String viewGrpId,String viewGrpStyle,String viewGrpStyleClass);

	/**
	 * The two-argument overloads omit the choice of propagating the style to child views.
	 */
	public abstract void setStyleId(View mView , String style, boolean propogateToChildren);
	public abstract void setStyleId(View mView , String style);

	public abstract void setStyleClass(View mView , String style, boolean propogateToChildren);
	public abstract void setStyleClass(View mView , String style);

	public abstract void setStyle(View mView , String style);


}
