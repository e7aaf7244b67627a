/*
 * Editable text field that sets its typeface to the regular Roboto font from the app's assets in
 * each of its three constructors.
 */
package co.beltefen.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The medium-face field extends this class: its constructors run these first and then swap the
 * face.
 */
public class RobotoRegularEditText extends EditText {

    public RobotoRegularEditText(Context context) {
        super(context);
        init(context);
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf"));
    }
}
