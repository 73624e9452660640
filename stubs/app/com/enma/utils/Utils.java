// Stand-in for the outside helper library's font call: it sets one typeface that every phone has
// on each TextView (buttons and edit boxes too) in the tree.
package com.enma.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Utils {

	public static void setFontAllView(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup) {
				setFontAllView((ViewGroup) v);
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(Typeface.SANS_SERIF);
			}
		}
	}
}
