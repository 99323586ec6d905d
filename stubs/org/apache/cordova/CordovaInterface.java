// Stand-in for Cordova's CordovaInterface: Cordova is the host program that loads this plug-in.
package org.apache.cordova;

import android.app.Activity;

/**
 * Cordova's interface declares much more than getActivity.
 */
public interface CordovaInterface {

    Activity getActivity();
}
