/*
 * Read-only text view drawn in the regular Roboto face; the one- and two-argument constructors
 * chain to the three-argument one, which is the only one that calls init.
 */
package co.beltefen.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoRegularTextView extends TextView {
    public RobotoRegularTextView(Context context) {
        this(context, null);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The asset is looked up by file name at the root of the app's assets folder.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf"));
    }
}
