/*
 * Editable text field drawn in the medium Roboto face, read from the app's assets.
 */
package co.beltefen.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class RobotoMediumEditText extends RobotoRegularEditText {
	public RobotoMediumEditText(Context context) {
		this(context, null);
	}
	
	public RobotoMediumEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}
	
	public RobotoMediumEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs after the parent constructor has already set the regular face, so this call
		// replaces it.
		init(context);
	}
	
	private void init(Context context) {
		setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf"));
	}
}
