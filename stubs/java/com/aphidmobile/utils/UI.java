package com.aphidmobile.utils;

import android.view.View;

/** Stand-in for the android-flip library's UI helper, which no registry here serves. */
public class UI {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View parent, int id) {
		return (T) parent.findViewById(id);
	}
}
