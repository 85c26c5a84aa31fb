/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): a loaded native ad (none is ever loaded here).
 */
package com.google.android.gms.ads.nativead;

import java.util.List;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract List<Image> getImages();

    /** One image asset of an ad. */
    public abstract static class Image {
    }
}
