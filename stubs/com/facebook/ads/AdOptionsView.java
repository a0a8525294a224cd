/*
 * Stand-in for the Audience Network ad service (not rebuilt here): no ad ever fills.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        // Shows no AdChoices icon, unlike the SDK.
        super(context);
    }
}
