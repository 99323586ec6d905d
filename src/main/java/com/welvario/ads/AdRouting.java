/*
 * Holds the configured ad providers in the order they were added and forwards plugin calls to
 * them. Banner, full-screen opening and consent calls reach only the first provider added. Loading
 * calls and callback registration reach every provider, first to last. Each new provider is handed
 * to the previous one through addNext, so the providers form a chain starting at the first. Every
 * forwarding method returns without effect when no provider has been added.
 */
package com.welvario.ads;

import android.view.ViewGroup;

import java.util.Iterator;
import java.util.Stack;

import org.apache.cordova.CallbackContext;

public class AdRouting {

    /**
     * Used only as an ordered list: firstElement is the earliest provider added, iteration runs
     * from first to last, and no shown code pops it.
     */
    Stack<Ad> stackAd = new Stack<>();
    /**
     * Counts openBanner calls that reached a provider; it is never reset, so every call after the
     * first closes the banner before reopening.
     */
    int numCallOpenBanner = 0;

    public AdRouting() {}

    public void addAd(Ad ad){
        // Before the push, lastElement is the previously added provider, which gets the new one as
        // its next link.
        if (!stackAd.empty()) {
            stackAd.lastElement().addNext(ad);
        }
        stackAd.push(ad);
    }


    public void closeBanner() {
        if (stackAd.isEmpty()) return;
        stackAd.firstElement().closeBanner();
    }

    public void hideBanner() {
        if (stackAd.isEmpty()) return;
        stackAd.firstElement().hideBanner();
    }

    public void loadInterstitial() {
        if (stackAd.isEmpty()) return;
        // Runs in insertion order, so the first provider starts loading before any later one.
        Iterator<Ad> iterator = stackAd.iterator();
        while (iterator.hasNext()) {
            iterator.next().loadInterstitial();
        }
    }

    public void loadRewarded() {
        if (stackAd.isEmpty()) return;
        Iterator<Ad> iterator = stackAd.iterator();
        while (iterator.hasNext()) {
            iterator.next().loadRewarded();
        }
    }


    public void openBanner(ViewGroup parentView, ViewGroup adView, boolean bannerTop, String logText) {
        if (stackAd.isEmpty()) return;
        Ad ad = stackAd.firstElement();
        // On the first call the count is 0 and the close is skipped; on the second "inline" action
        // it is 1, so the old banner is closed before a new one opens.
        if (numCallOpenBanner > 0) ad.closeBanner();
        ad.openBanner(parentView, adView, bannerTop, logText);
        numCallOpenBanner++;
    }

    public void openInterstitial(String logText){
        if (stackAd.isEmpty()) return;
        stackAd.firstElement().openInterstitial(logText);
    }

    public void openRewarded(String logText){
        if (stackAd.isEmpty()) return;
        stackAd.firstElement().openRewarded(logText);
    }

    public void setCallbackBanner(CallbackContext callbackContext) {
        if (stackAd.isEmpty()) return;
        for (Ad ad: stackAd){
            ad.setCallbackBanner(callbackContext);
        }
    }

    public void setCallbackInterstitial(CallbackContext callbackContext) {
        if (stackAd.isEmpty()) return;
        for (Ad ad: stackAd){
            ad.setCallbackInterstitial(callbackContext);
        }
    }

    public void setCallbackRewarded(CallbackContext callbackContext) {
        if (stackAd.isEmpty()) return;
        for (Ad ad: stackAd){
            ad.setCallbackRewarded(callbackContext);
        }
    }

    /**
     * Consent is passed only to the first provider; later providers in the chain never get setNpa
     * from here.
     */
    public void setNpa(boolean isNPA) {
        if (stackAd.isEmpty()) return;
        stackAd.firstElement().setNpa(isNPA);
    }

    public void showBanner() {
        if (stackAd.isEmpty()) return;
        stackAd.firstElement().showBanner();
    }

    public boolean isEmpty() {
        return stackAd.isEmpty();
    }

}
