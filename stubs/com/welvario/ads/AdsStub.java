// Stand-in for an ad network's provider (classProvider "Stub"): ad networks are ad services and
// are not rebuilt here. It shows plain views made from the codes it is given.
package com.welvario.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class AdsStub implements Ad {

    Activity activity;
    String codeAppKey;
    String codeAppOpen;
    String codeInline;
    String codeInterstitial;
    String codeRewarded;
    boolean deviceTest = false;
    boolean isNpa = false;
    boolean interstitialLoaded = false;
    boolean rewardedLoaded = false;
    Ad next;
    TextView banner;

    CallbackContext callbackInit;
    CallbackContext callbackBanner;
    CallbackContext callbackInterstitial;
    CallbackContext callbackRewarded;

    // Same rule as Ads applies to unknown names: success once every requested provider is up.
    @Override
    public void init(Activity activity, HashSet initClassProviders) {
        this.activity = activity;
        initClassProviders.remove("Stub");
        if (initClassProviders.isEmpty() && callbackInit != null) callbackInit.success();
    }

    @Override public void setCodeAppKey(String code) { codeAppKey = code; }
    @Override public void setCodeAppOpen(String code) { codeAppOpen = code; }
    @Override public void setCodeInline(String code) { codeInline = code; }
    @Override public void setCodeInterstitial(String code) { codeInterstitial = code; }
    @Override public void setCodeRewarded(String code) { codeRewarded = code; }
    @Override public void setDeviceTest(boolean test) { deviceTest = test; }
    @Override public void addNext(Ad ad) { next = ad; }

    @Override public void setCallbackInit(CallbackContext callbackContext) { callbackInit = callbackContext; }
    @Override public void setCallbackBanner(CallbackContext callbackContext) { callbackBanner = callbackContext; }
    @Override public void setCallbackInterstitial(CallbackContext callbackContext) { callbackInterstitial = callbackContext; }
    @Override public void setCallbackRewarded(CallbackContext callbackContext) { callbackRewarded = callbackContext; }

    @Override public void setNpa(boolean isNpa) { this.isNpa = isNpa; }

    @Override
    public void openBanner(ViewGroup parentView, ViewGroup adView, boolean bannerTop, String providerClass) {
        if (codeInline == null) {
            if (next != null) next.openBanner(parentView, adView, bannerTop, providerClass);
            else callbackBanner.error("openBanner");
            return;
        }
        banner = new TextView(parentView.getContext());
        banner.setText(codeInline + " deviceTest=" + deviceTest + " npa=" + isNpa);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setTextColor(Color.BLACK);
        if (bannerTop) parentView.addView(banner, 0);
        else parentView.addView(banner);
        send(callbackBanner, "openBanner", true);
    }

    @Override
    public void closeBanner() {
        if (banner != null) ((ViewGroup) banner.getParent()).removeView(banner);
        banner = null;
        if (next != null) next.closeBanner();
    }

    @Override
    public void hideBanner() {
        if (banner != null) banner.setVisibility(View.GONE);
        if (next != null) next.hideBanner();
    }

    @Override
    public void showBanner() {
        if (banner != null) banner.setVisibility(View.VISIBLE);
        if (next != null) next.showBanner();
    }

    @Override
    public void loadInterstitial() {
        interstitialLoaded = codeInterstitial != null;
    }

    @Override
    public void openInterstitial(String logText) {
        if (interstitialLoaded) {
            interstitialLoaded = false;
            showFullScreen("interstitial " + codeInterstitial, Color.CYAN, callbackInterstitial, "openInterstitial", null, "closeInterstitial");
        }
        else if (next != null) next.openInterstitial(logText);
        else callbackInterstitial.error("openInterstitial");
    }

    @Override
    public void loadRewarded() {
        rewardedLoaded = codeRewarded != null;
    }

    @Override
    public void openRewarded(String logText) {
        if (rewardedLoaded) {
            rewardedLoaded = false;
            showFullScreen("rewarded " + codeRewarded, Color.GREEN, callbackRewarded, "openRewarded", "rewarded", "closeRewarded");
        }
        else if (next != null) next.openRewarded(logText);
        else callbackRewarded.error("openRewarded");
    }

    // A full-screen view over the activity; a tap on it closes it.
    private void showFullScreen(String text, int color, final CallbackContext callbackContext, String open, final String reward, final String close) {
        TextView adView = new TextView(activity);
        adView.setText(text);
        adView.setBackgroundColor(color);
        adView.setTextColor(Color.BLACK);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) v.getParent()).removeView(v);
                if (reward != null) send(callbackContext, reward, true);
                send(callbackContext, close, false);
            }
        });
        activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        send(callbackContext, open, true);
    }

    private void send(CallbackContext callbackContext, String message, boolean keepCallback) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
        pluginResult.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(pluginResult);
    }
}
