/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves. There is no ad
 * server: loadAd never loads anything, and the view stays empty, with no height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
