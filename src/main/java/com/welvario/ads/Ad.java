/*
 * Defines the contract every ad provider class implements and the only type through which
 * AdRouting and the plugin reach a provider. It carries setters for unit codes and test mode,
 * callbacks for init, banner, interstitial and rewarded results, and banner and full-screen
 * operations. addNext links providers into a chain.
 */
package com.welvario.ads;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashSet;

import org.apache.cordova.CallbackContext;

public interface Ad {

    void init(Activity activity, HashSet initClassProviders);
    void setCodeAppKey(String code);
    void setCodeAppOpen(String code);
    void setCodeInline(String code);
    void setCodeInterstitial(String code);
    void setCodeRewarded(String code);
    void setDeviceTest(boolean test);
    /**
     * Receives the provider added right after this one; AdRouting.addAd calls it on the previously
     * added provider before pushing the new one.
     */
    void addNext(Ad ad);

    void setCallbackInit(CallbackContext callbackContext);
    void setCallbackBanner(CallbackContext callbackContext);
    void setCallbackInterstitial(CallbackContext callbackContext);
    void setCallbackRewarded(CallbackContext callbackContext);

    void setNpa(boolean isNpa);

    void openBanner(ViewGroup parentView, ViewGroup adView, boolean bannerTop, String providerClass);
    void closeBanner();

    void hideBanner();
    void showBanner();

    void loadInterstitial();
    void openInterstitial(String logText);

    void loadRewarded();
    void openRewarded(String logText);

}
