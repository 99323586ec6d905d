/*
 * Cordova plugin that takes ad actions from JavaScript, runs each on the UI thread, and drives an
 * AdRouting of providers built by reflection. The "init" action creates providers from a JSON
 * array, then moves the web view into a vertical LinearLayout with a fixed-height colored border
 * strip below it, and makes that layout the activity's content. Later actions open, hide or close
 * the banner, load and open interstitial and rewarded ads, recolor the border, pass consent, and
 * add a one-time button whose clicks are reported on a kept callback. Any exception thrown inside
 * an action is returned through that action's error callback with the exception message.
 */
package com.welvario.ads;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashSet;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class Ads extends CordovaPlugin {

    /**
     * Callback from the latest openAdsOffBtn action; the button's click listener reads this field
     * at click time, so clicks are reported to the most recent caller.
     */
    CallbackContext callbackContext;
    AdRouting adRouting = new AdRouting();
    /**
     * Vertical layout that holds the web view and the border; created once by createParentView and
     * reused.
     */
    ViewGroup parentView;
    /**
     * Strip shown next to the banner; it stays hidden except while a banner is open or shown.
     */
    ViewGroup parentViewBorder;
    /**
     * Parsed with Color.parseColor, so it must be a form that method accepts, such as "#FFFFFF";
     * an unknown value throws IllegalArgumentException.
     */
    String color = "#FFFFFF";
    /**
     * Only set by the "bannerTop" action; it decides border placement, button position and the
     * flag passed to openBanner.
     */
    boolean bannerTop = false;
    /**
     * Cleared after the first button is added so later openAdsOffBtn calls do not add another.
     */
    boolean needAdsOffBtn = true;

    // Resolves the Android view behind the web view, falling back to the web view object itself
    private View getWebView() {
        try {
            return (View) this.webView.getClass().getMethod("getView").invoke(this.webView);
        } catch (Exception ignored) {
            return (View) this.webView;
        }
    }

    /**
     * Can be called repeatedly without duplicating views: both layouts are created only once, the
     * web view is moved only while its parent is not parentView, and the border is added only
     * while it has no parent.
     */
    public void createParentView(){
        View webView = getWebView();
        ViewGroup parent = (ViewGroup) webView.getParent();

        if (parentView == null) {
            parentView = new LinearLayout(webView.getContext());
        }
        if (parentViewBorder == null) {
            parentViewBorder = new LinearLayout(webView.getContext());
            DisplayMetrics display = cordova.getActivity().getResources().getDisplayMetrics();
            // Converts 15 dp to pixels, e.g. density 2.0 gives 30 px and density 2.625 gives
            // round(39.375) = 39 px.
            int borderHeight = Math.round(display.density * 15.0F);
            // Weight 0 keeps the strip at its fixed height, while the web view's weight 1 takes
            // all remaining space.
            parentViewBorder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, borderHeight, 0));
            parentViewBorder.setBackgroundColor(Color.parseColor(color));
        }

        if (parent != null && parent != parentView) {
            // A view must leave its old parent before it can be added to another; addView would
            // otherwise throw IllegalStateException.
            parent.removeView(webView);
            ((LinearLayout) parentView).setOrientation(LinearLayout.VERTICAL);
            parentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            parentView.addView(webView);
            // From here parentView is the activity's root, with the web view inside it.
            cordova.getActivity().setContentView(parentView);
        }

        // With bannerTop set before init the border is never added, so later show and hide calls
        // on it change nothing visible.
        if (!bannerTop && parentViewBorder.getParent() == null) {
            parentView.addView(parentViewBorder);
        }
    }

    public void hideBorder() {
        // GONE removes the strip from layout, so the weighted web view grows to fill the freed
        // height.
        if (parentViewBorder != null) parentViewBorder.setVisibility(View.GONE);
    }

    public void showBorder(){
        if (parentViewBorder != null) {
            parentViewBorder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) {

        // execute returns true at once; all view work and every result are sent later from the UI
        // thread, where Android views may be changed.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (action.equals("init")) {
                        // First pass collects every provider name so each provider's init sees the
                        // full set; the same set instance is passed to each init and then shrinks
                        // when a later class is missing.
                        final HashSet<String> initClassProviders = new HashSet<>();
                        for (int i = 0; i < data.length(); i++){
                            JSONObject properties = data.getJSONObject(i);
                            String classProvider = properties.optString("classProvider");
                            initClassProviders.add(classProvider);
                        }

                        for (int i = 0; i < data.length(); i++){
                            JSONObject properties = data.getJSONObject(i);
                            String classProvider = properties.optString("classProvider");

                            try {
                                // Provider implementations are looked up by name as com.welvario.ads.Ads<classProvider>
                                Class<?> classAd = Class.forName("com.welvario.ads.Ads" + classProvider);
                                // Needs a no-argument constructor; failures other than
                                // ClassNotFoundException reach the outer catch and stop the rest
                                // of init, including createParentView.
                                Ad ad = (Ad) classAd.getDeclaredConstructor().newInstance();
                                if(properties.has("codeAppKey")) ad.setCodeAppKey(properties.optString("codeAppKey"));
                                if(properties.has("codeAppOpen")) ad.setCodeAppOpen(properties.optString("codeAppOpen"));
                                if(properties.has("codeInline")) ad.setCodeInline(properties.optString("codeInline"));
                                if(properties.has("codeInterstitial")) ad.setCodeInterstitial(properties.optString("codeInterstitial"));
                                if(properties.has("codeRewarded")) ad.setCodeRewarded(properties.optString("codeRewarded"));
                                if(properties.has("deviceTest")) ad.setDeviceTest(properties.optBoolean("deviceTest", false));
                                // Added to the routing before init, and given the init callback
                                // first, so the provider can report its init result on this call.
                                adRouting.addAd(ad);
                                ad.setCallbackInit(callbackContext);
                                ad.init(cordova.getActivity(), initClassProviders);
                            }  catch (ClassNotFoundException exc) {
                                // Example: with "X" and "Y" both missing, the set goes from {X, Y}
                                // to {Y} to empty, and success is sent once; if only one is
                                // missing, nothing is sent from here.
                                initClassProviders.remove(classProvider);
                                if (initClassProviders.isEmpty() && callbackContext!=null) callbackContext.success();
                            }
                        }

                        // Runs even when no provider class was found; the border is then hidden
                        // until a banner is opened.
                        createParentView();
                        hideBorder();
                    }
                    else if (action.equals("inline")) {
                        if ( adRouting.isEmpty() ) {
                            callbackContext.error("ads is empty");
                        } else {
                            // Border is shown before the banner opens, so the strip is visible
                            // whichever position the provider uses.
                            showBorder();
                            ViewGroup webView = (ViewGroup) getWebView();
                            // The banner callback goes to every provider, not only the first one
                            // that receives openBanner; no success is sent here.
                            adRouting.setCallbackBanner(callbackContext);
                            adRouting.openBanner(parentView, webView, bannerTop, "");
                        }
                    }
                    else if (action.equals("inlineDestroy")) {
                        // Succeeds even with no providers, since AdRouting ignores the close when
                        // empty.
                        adRouting.closeBanner();
                        hideBorder();
                        callbackContext.success();
                    }
                    else if (action.equals("showBorder")) {
                        showBorder();
                        callbackContext.success();
                    }
                    else if (action.equals("hideBorder")) {
                        hideBorder();
                        callbackContext.success();
                    }
                    else if (action.equals("inlineHide")) {
                        adRouting.hideBanner();
                        hideBorder();
                        callbackContext.success();
                    }
                    else if (action.equals("inlineShow")) {
                        showBorder();
                        adRouting.showBanner();
                        callbackContext.success();
                    }
                    else if (action.equals("loadInterstitial")) {
                        if ( adRouting.isEmpty() ) {
                            callbackContext.error("ads is empty");
                        } else {
                            adRouting.loadInterstitial();
                            callbackContext.success();
                        }
                    }
                    else if (action.equals("openInterstitial")) {
                        // Unlike the load actions, the error message here is the action name.
                        if ( adRouting.isEmpty() ) callbackContext.error("openInterstitial");
                        else {
                            // No success is sent from this branch; any result for this call can
                            // only come through the callback handed to the providers.
                            adRouting.setCallbackInterstitial(callbackContext);
                            adRouting.openInterstitial("");
                        }
                    }

                    else if (action.equals("loadRewarded")) {
                        if ( adRouting.isEmpty() ) {
                            callbackContext.error("ads is empty");
                        } else {
                            adRouting.loadRewarded();
                            callbackContext.success();
                        }
                    }
                    else if (action.equals("openRewarded")) {
                        if ( adRouting.isEmpty() ) callbackContext.error("openRewarded");
                        else {
                            adRouting.setCallbackRewarded(callbackContext);
                            adRouting.openRewarded("");
                        }
                    }

                    else if (action.equals("setBorderColor")) {
                        // Stored so that a border created later by createParentView also uses it.
                        color = data.getString(0);
                        if (parentViewBorder != null) parentViewBorder.setBackgroundColor(Color.parseColor(color));
                        callbackContext.success();
                    }
                    else if (action.equals("consent")) {
                        // Reads data[0] as a boolean; a missing or non-boolean value throws and is
                        // reported as an error.
                        boolean isAdsNPA = data.getBoolean(0);
                        adRouting.setNpa(isAdsNPA);
                        callbackContext.success();
                    }
                    else if (action.equals("openAdsOffBtn")){
                        Ads.this.callbackContext = callbackContext;
                        if (needAdsOffBtn) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            Button adsOffBtn = new Button(Ads.this.webView.getContext());
                            adsOffBtn.setText("Отключить рекламу");
                            adsOffBtn.setLayoutParams(params);
                            // With bannerTop the button is appended after the web view; otherwise
                            // index 0 puts it above the web view.
                            if (bannerTop) parentView.addView(adsOffBtn);
                            else parentView.addView(adsOffBtn, 0);
                            needAdsOffBtn = false;

                            adsOffBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "clickAdsOffBtn");
                                    // Keeping the callback lets this same callback deliver further
                                    // click results after earlier ones.
                                    pluginResult.setKeepCallback(true);
                                    Ads.this.callbackContext.sendPluginResult(pluginResult);
                                }
                            });
                        }
                        // Sent on every call, whether or not a button was added, and kept open so
                        // click results can follow on it.
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "openAdsOffBtn");
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    }
                    else if (action.equals("bannerTop")) {
                        // No result is sent for this action; it affects the border only if it
                        // arrives before "init".
                        bannerTop = true;
                    }

                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
        // Returns true for every action name, including unknown ones, which get no callback result
        // at all.
        return true;
    }
}
