// Stand-in for Google Mobile Ads' MediaView (play-services-ads, not served): the frame where a
// native ad's picture or video would go. No ad is ever shown, so it stays an empty FrameLayout.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
