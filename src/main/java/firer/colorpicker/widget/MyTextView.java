/*
 * A TextView whose constructors all pass their XML attributes, if any, to one helper that may
 * replace the typeface with a font file from the app's assets.
 */
package firer.colorpicker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.janpanese.edulearn.R;

public class MyTextView extends TextView {

    /**
     * Created from code, there are no attributes, so the default typeface stays.
     */
    public MyTextView(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(attrs);
    }

    // Loads the typeface named by the hihiFontName attribute from the "fonts/" assets folder.
    private void applyCustomFont(AttributeSet attrs) {

        if(attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.hihiTv);
            String customFont = arr.getString(R.styleable.hihiTv_hihiFontName);
            // With no font name set, the inherited typeface is kept.
            if (customFont != null) {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + customFont);
                setTypeface(tf);
            }
            // Recycling returns the TypedArray to the system, so arr must not be read after this.
            arr.recycle();
        }

    }
}
