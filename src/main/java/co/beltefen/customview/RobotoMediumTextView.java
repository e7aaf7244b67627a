/*
 * Read-only text view that, whichever constructor is used, sets its typeface to the medium Roboto
 * font file from the app's assets.
 */
package co.beltefen.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoMediumTextView extends TextView {
    public RobotoMediumTextView(Context context) {
        this(context, null);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A new Typeface is created from the asset on every construction, and a missing asset file
        // makes createFromAsset throw.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf"));
    }
}
