// Stand-in for Facebook SDK 3's UiLifecycleHelper: makes a not-opened active Session and lets its callback hear the active session while resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.ensureActiveSession();
    }

    public void onResume() {
        if (callback != null && !Session.callbacks.contains(callback))
            Session.callbacks.add(callback);
    }

    public void onPause() {
        Session.callbacks.remove(callback);
    }

    public void onDestroy() {
        Session.callbacks.remove(callback);
    }

    /**
     * Saves nothing, while the SDK stores the session in the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
    }
}
