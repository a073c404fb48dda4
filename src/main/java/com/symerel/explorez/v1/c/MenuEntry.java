/*
 * Holds a menu label and the click listener to run for it, both set once in the constructor.
 */
package com.symerel.explorez.v1.c;

import android.view.View;

public class MenuEntry {
	
	String title;
	View.OnClickListener listener;
	
	public String getTitle() {
		return title;
	}
	
	public View.OnClickListener getListener() {
		return listener;
	}

	
	public MenuEntry( String title, View.OnClickListener listener ) {
		this.title = title;
		this.listener = listener;
	}

}
