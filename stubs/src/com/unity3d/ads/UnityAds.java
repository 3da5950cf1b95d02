// Stand-in for com.unity3d.ads.UnityAds (Unity Ads SDK 3.x, not served): an ad service with no ads.
// initialize keeps the listener and reports the placement ready; show reports start and then a
// finish, completed unless nextFinishState says otherwise.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    private static final String PLACEMENT_ID = "rewardedVideo";

    /** How the next shown ad ends (a viewer may skip it); after each show it is COMPLETED again. */
    public static FinishState nextFinishState = FinishState.COMPLETED;

    private static IUnityAdsListener listener;
    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        initialized = true;
        if (listener != null) {
            listener.onUnityAdsReady(PLACEMENT_ID);
        }
    }

    public static boolean isReady() {
        return initialized;
    }

    public static void show(Activity activity) {
        if (listener == null) {
            return;
        }
        if (!initialized) {
            listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
            return;
        }
        listener.onUnityAdsStart(PLACEMENT_ID);
        FinishState result = nextFinishState;
        nextFinishState = FinishState.COMPLETED;
        listener.onUnityAdsFinish(PLACEMENT_ID, result);
    }
}
