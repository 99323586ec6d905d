/*
 * Checks the Ads plug-in by driving it through AdsHost lines and asserting on the results recorded
 * per callback id and on the views Ads arranges. Each test builds a fresh AdsHost, so callback ids
 * start again at 1. Providers come from classProvider "Stub", whose banners and full-screen views
 * are TextViews showing their code and flags, so a layout string shows which provider answered and
 * what it was told. An unknown classProvider adds no provider, yet init still succeeds. The
 * asserts read Ads's package-level fields parentView, parentViewBorder and adRouting directly.
 */
package com.welvario.ads;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static final String UNKNOWN = "init [{\"classProvider\":\"Unknown\"}]";
    /**
     * A single stub provider with only an inline code, so among ad kinds only a banner can open.
     */
    static final String STUB = "init [{\"classProvider\":\"Stub\",\"codeInline\":\"b1\"}]";

    static AdsHost host(String... lines) throws JSONException {
        AdsHost host = new AdsHost();
        host.start();
        for (String line : lines) host.call(line);
        return host;
    }

    static String text(View view) {
        // E.g. "WebView", or "TextView b1 deviceTest=false npa=false" for a stub banner.
        return view.getClass().getSimpleName() + (view instanceof TextView ? " " + ((TextView) view).getText() : "");
    }

    // The views of the layout that wraps the web view, in order.
    static String layout(AdsHost host) {
        String views = "";
        for (int i = 0; i < host.ads.parentView.getChildCount(); i++) views += "|" + text(host.ads.parentView.getChildAt(i));
        // Drops the leading "|"; on a layout with no children views is empty and substring(1)
        // throws.
        return views.substring(1);
    }

    @Test
    public void initWithOnlyUnknownProvidersSucceedsAndWrapsTheWebView() throws JSONException {
        AdsHost host = host(UNKNOWN);
        assertEquals(Arrays.asList("1 OK"), host.webView.results);
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // Ads puts its vertical wrapper at index 0 of the content frame, holding the web view and
        // then the border layout.
        assertEquals(host.ads.parentView, content.getChildAt(0));
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) host.ads.parentView).getOrientation());
        assertEquals("WebView|LinearLayout", layout(host));
        assertEquals(View.GONE, host.ads.parentViewBorder.getVisibility());
        host.call("showBorder");
        // A repeated init adds no second border, and leaves the border hidden even after
        // showBorder.
        host.call(UNKNOWN);
        assertEquals("WebView|LinearLayout", layout(host));
        assertEquals(View.GONE, host.ads.parentViewBorder.getVisibility());
    }

    @Test
    public void initWithTwoProvidersSucceedsOnce() throws JSONException {
        AdsHost host = host("init [{\"classProvider\":\"Stub\"},{\"classProvider\":\"Stub\"}]");
        assertEquals(Arrays.asList("1 OK"), host.webView.results);
        // "Stub" sits in the HashSet once; any second success on callback 1 is dropped by
        // CallbackContext, which ends a callback after its first result without keepCallback.
        assertEquals(2, host.ads.adRouting.stackAd.size());
    }

    @Test
    public void setBorderColorAppliesTheColourOrSendsTheError() throws JSONException {
        AdsHost host = host(UNKNOWN, "setBorderColor [\"#FF0000\"]", "setBorderColor [\"red-ish\"]");
        // The failing colour leaves the opaque red from the first call in place.
        assertEquals(0xFFFF0000, ((ColorDrawable) host.ads.parentViewBorder.getBackground()).getColor());
        assertEquals(Arrays.asList("1 OK", "2 OK", "3 ERROR Unknown color"), host.webView.results);
    }

    @Test
    public void showBorderAndHideBorder() throws JSONException {
        AdsHost host = host(UNKNOWN, "showBorder");
        assertEquals(View.VISIBLE, host.ads.parentViewBorder.getVisibility());
        host.call("hideBorder");
        assertEquals(View.GONE, host.ads.parentViewBorder.getVisibility());
        assertEquals(Arrays.asList("1 OK", "2 OK", "3 OK"), host.webView.results);
    }

    @Test
    public void openAdsOffBtnAddsOneButtonAboveAndEachTapReportsToTheLatestCallback() throws JSONException {
        AdsHost host = host(UNKNOWN, "openAdsOffBtn", "openAdsOffBtn");
        // Two calls leave one button, placed above the web view.
        assertEquals("Button Отключить рекламу|WebView|LinearLayout", layout(host));
        host.ads.parentView.getChildAt(0).performClick();
        host.ads.parentView.getChildAt(0).performClick();
        // Each openAdsOffBtn is answered on its own callback, but both taps report on callback 3,
        // the most recent.
        assertEquals(Arrays.asList("1 OK", "2 OK openAdsOffBtn kept", "3 OK openAdsOffBtn kept",
                "3 OK clickAdsOffBtn kept", "3 OK clickAdsOffBtn kept"), host.webView.results);
    }

    @Test
    public void bannerTopBeforeInitLeavesOutTheBorderAndPutsTheButtonBelow() throws JSONException {
        // bannerTop sends no result, so results start at id 2; the layout then has no border and
        // the button goes below the web view.
        AdsHost host = host("bannerTop", UNKNOWN, "openAdsOffBtn");
        assertEquals("WebView|Button Отключить рекламу", layout(host));
        assertEquals(Arrays.asList("2 OK", "3 OK openAdsOffBtn kept"), host.webView.results);
    }

    @Test
    public void adActionsWithoutProvidersAreErrors() throws JSONException {
        AdsHost host = host(UNKNOWN, "inline", "loadInterstitial", "openInterstitial", "loadRewarded", "openRewarded");
        // inline and the load actions fail with "ads is empty"; the open actions fail with their
        // own action name.
        assertEquals(Arrays.asList("1 OK", "2 ERROR ads is empty", "3 ERROR ads is empty", "4 ERROR openInterstitial",
                "5 ERROR ads is empty", "6 ERROR openRewarded"), host.webView.results);
    }

    @Test
    public void inlineOpensTheBannerAfterTheBorderAndShowsTheBorder() throws JSONException {
        AdsHost host = host(STUB, "inline");
        // The banner goes after the border layout, and its text shows code b1 and both flags
        // false.
        assertEquals("WebView|LinearLayout|TextView b1 deviceTest=false npa=false", layout(host));
        assertEquals(View.VISIBLE, host.ads.parentViewBorder.getVisibility());
        assertEquals("2 OK openBanner kept", host.webView.results.get(1));
    }

    @Test
    public void inlineWithBannerTopOpensTheBannerFirst() throws JSONException {
        // With bannerTop the banner goes first and no border is added.
        assertEquals("TextView b1 deviceTest=false npa=false|WebView", layout(host("bannerTop", STUB, "inline")));
    }

    @Test
    public void secondInlineClosesTheFirstBanner() throws JSONException {
        // The second inline closes the first banner, so only one banner remains.
        assertEquals("WebView|LinearLayout|TextView b1 deviceTest=false npa=false", layout(host(STUB, "inline", "inline")));
    }

    @Test
    public void inlineHideAndInlineShow() throws JSONException {
        AdsHost host = host(STUB, "inline", "inlineHide");
        // Index 2, after the web view and the border layout.
        View banner = host.ads.parentView.getChildAt(2);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, host.ads.parentViewBorder.getVisibility());
        host.call("inlineShow");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, host.ads.parentViewBorder.getVisibility());
    }

    @Test
    public void inlineDestroyClosesTheBannerAndHidesTheBorder() throws JSONException {
        AdsHost host = host(STUB, "inline", "inlineDestroy");
        assertEquals("WebView|LinearLayout", layout(host));
        assertEquals(View.GONE, host.ads.parentViewBorder.getVisibility());
        assertEquals("3 OK", host.webView.results.get(2));
    }

    @Test
    public void interstitialIsHandedOnToTheProviderThatHasItAndMustBeLoadedBeforeEachShow() throws JSONException {
        // The first stub has no interstitial code, so the open passes on to the second, which has
        // i2; every open needs a fresh load.
        AdsHost host = host("init [{\"classProvider\":\"Stub\"},{\"classProvider\":\"Stub\",\"codeInterstitial\":\"i2\"}]",
                "openInterstitial", "loadInterstitial", "openInterstitial", "tap interstitial i2", "openInterstitial");
        // The tap sends closeInterstitial without keepCallback, which ends callback 4; the next
        // open fails on 5 because nothing is loaded.
        assertEquals(Arrays.asList("1 OK", "2 ERROR openInterstitial", "3 OK", "4 OK openInterstitial kept",
                "4 OK closeInterstitial", "5 ERROR openInterstitial"), host.webView.results);
        // The tap removed the full-screen view, leaving only the wrapper in the content frame.
        assertEquals(1, ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void rewardedIsLoadedOpenedAndClosedByATap() throws JSONException {
        AdsHost host = host("init [{\"classProvider\":\"Stub\",\"codeRewarded\":\"r1\"}]",
                "openRewarded", "loadRewarded", "openRewarded", "tap rewarded r1", "openRewarded");
        // The tap sends "rewarded" kept before closeRewarded, both on callback 4.
        assertEquals(Arrays.asList("1 OK", "2 ERROR openRewarded", "3 OK", "4 OK openRewarded kept",
                "4 OK rewarded kept", "4 OK closeRewarded", "5 ERROR openRewarded"), host.webView.results);
    }

    @Test
    public void consentReachesTheFirstProviderOnly() throws JSONException {
        String second = ",{\"classProvider\":\"Stub\",\"codeInline\":\"b2\"}]";
        // npa=true shows only when the first provider serves the banner; once the first has no
        // inline code the banner falls to the second, which still shows npa=false.
        assertEquals("WebView|LinearLayout|TextView b1 deviceTest=false npa=true",
                layout(host("init [{\"classProvider\":\"Stub\",\"codeInline\":\"b1\"}" + second, "consent [true]", "inline")));
        assertEquals("WebView|LinearLayout|TextView b2 deviceTest=false npa=false",
                layout(host("init [{\"classProvider\":\"Stub\"}" + second, "consent [true]", "inline")));
    }
}
