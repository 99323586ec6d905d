/*
 * Runs the Ads plug-in under Robolectric in place of Cordova. start builds an activity whose
 * content is a WebView, wraps that in a HostWebView and hands both to Ads, so each result Ads
 * sends is recorded as one line. call sends a line either to Ads.execute with a fresh callback id
 * or, for "tap", clicks the first view found with that exact text. run reads the lines from the
 * file named by the calls system property and prints each line with the results it added, then the
 * view tree. start must come before call: JUnit's @Before does this for run, and AdsTest calls it
 * by hand.
 */
package com.welvario.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Cordova's part, with Robolectric as the Android host.
 * mvn -q test -Dtest=AdsHost -Dcalls=FILE reads FILE, one call a line ("action [args]" or
 * "tap TEXT"), prints each line and each result as the JavaScript side gets it, then the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsHost {

    /**
     * Cordova's web view: keeps each result that reaches the JavaScript side.
     */
    public static class HostWebView implements CordovaWebView {
        final WebView view;
        final List<String> results = new ArrayList<>();

        HostWebView(WebView view) {
            this.view = view;
        }

        @Override public View getView() { return view; }
        @Override public Context getContext() { return view.getContext(); }

        @Override
        public void sendPluginResult(PluginResult pluginResult, String callbackId) {
            String message = pluginResult.getMessage();
            // Each result becomes "id STATUS[ message][ kept]", e.g. an OK carrying openBanner
            // with keepCallback on callback 2 gives "2 OK openBanner kept"; a null message adds
            // nothing.
            results.add(callbackId + " " + pluginResult.getStatus() + (message == null ? "" : " " + message)
                    + (pluginResult.getKeepCallback() ? " kept" : ""));
        }
    }

    Activity activity;
    HostWebView webView;
    Ads ads = new Ads();
    /**
     * Incremented before use, so the first action gets id 1; tap lines take no id, so ids count
     * action lines only.
     */
    int callbackId = 0;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = new WebView(activity);
        activity.setContentView(view);
        webView = new HostWebView(view);
        // The stub CordovaInterface has a single method, so a lambda returning the activity can
        // stand in for it.
        ads.cordova = () -> activity;
        ads.webView = webView;
    }

    /**
     * One line: an action with its JSON arguments, through Ads.execute with a callback of its own,
     * or "tap TEXT".
     */
    void call(String line) throws JSONException {
        // The limit of 2 keeps spaces inside the JSON or tap text, e.g. "tap interstitial i2"
        // splits into "tap" and "interstitial i2".
        String[] parts = line.trim().split(" ", 2);
        if (parts[0].equals("tap")) {
            View view = find(activity.findViewById(android.R.id.content), parts[1]);
            if (view == null) System.out.println("  no view shows " + parts[1]);
            else view.performClick();
        } else {
            // A bare action such as "showBorder" gets an empty array.
            JSONArray args = new JSONArray(parts.length > 1 ? parts[1] : "[]");
            ads.execute(parts[0], args, new CallbackContext(String.valueOf(++callbackId), webView));
        }
    }

    View find(View view, String text) {
        // Pre-order search with exact text; Button extends TextView, so buttons match by their
        // label.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            // Results are only appended, so those from index seen onward are exactly the ones this
            // line produced, including results a tap triggers on an older callback.
            int seen = webView.results.size();
            call(line);
            for (String result : webView.results.subList(seen, webView.results.size())) {
                System.out.println("  " + result);
            }
        }
        System.out.println("screen:");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    void print(ViewGroup parent, String indent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int visibility = view.getVisibility();
            String line = indent + view.getClass().getSimpleName() + " "
                    + (visibility == View.VISIBLE ? "VISIBLE" : visibility == View.GONE ? "GONE" : "INVISIBLE");
            if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
            if (view.getBackground() instanceof ColorDrawable) {
                // Masking drops the alpha byte, so opaque red 0xFFFF0000 prints as #FF0000.
                line += String.format(" #%06X", ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF);
            }
            System.out.println(line);
            // Each nested level is indented two more spaces.
            if (view instanceof ViewGroup) print((ViewGroup) view, indent + "  ");
        }
    }
}
