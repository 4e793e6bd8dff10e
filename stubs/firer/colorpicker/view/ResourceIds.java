/*
 * Stand-in for the ad library firer.colorpicker, which is not rebuilt here: no ad network is
 * reached and no ad is shown. Only the members the app calls are present.
 */
package firer.colorpicker.view;

import com.janpanese.edulearn.R;

/** The ids of the app's own hihiTv styleable, which MyTextView reads. */
public class ResourceIds {
    public static final class Styleable {
        public static final int[] hihiTv = R.styleable.hihiTv;
        public static final int hihiTv_hihiFontName = R.styleable.hihiTv_hihiFontName;
    }
}
