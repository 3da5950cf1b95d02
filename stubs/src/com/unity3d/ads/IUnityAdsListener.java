// Stand-in for com.unity3d.ads.IUnityAdsListener (Unity Ads SDK 3.x, not served): the callbacks UnityAds
// reports to.
package com.unity3d.ads;

public interface IUnityAdsListener {

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
