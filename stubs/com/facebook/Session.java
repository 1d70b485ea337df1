// Stand-in for Facebook SDK 3's Session: no login is possible here; only a test's own call opens the active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    private static Session activeSession;
    /** Callbacks of the UiLifecycleHelpers between onResume and onPause; they hear the active session. */
    static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    private SessionState state = SessionState.CREATED;
    private List<String> permissions = new ArrayList<String>();
    /** The user that "me" answers; null until a test opens the session. */
    JSONObject user;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** A request for more permissions; the stand-in grants nothing. */
    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Called by UiLifecycleHelper.onCreate: callers use the active session without a null check. */
    static void ensureActiveSession() {
        if (activeSession == null)
            activeSession = new Session();
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Empty, so no permission is ever added and no callback is told, unlike the SDK, which starts
     * an authorization flow for the new permissions.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
    }

    /** Like the SDK, refuses a publish or manage permission in a request for read permissions. */
    public void requestNewReadPermissions(NewPermissionsRequest request) {
        for (String permission : request.permissions)
            if (permission.startsWith("publish") || permission.startsWith("manage"))
                throw new FacebookException("Cannot pass a publish or manage permission (" + permission
                        + ") to a request for read authorization");
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Tells every callback in the shared static list, whichever session was active when it was
     * added, while the SDK keeps callbacks on each Session.
     */
    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
            callback.call(this, newState, null);
    }

    /** Test hook: opens the active session for the given user and permissions and reports OPENED. */
    public static void openForTest(String userId, String userName, String... permissions) {
        ensureActiveSession();
        try {
            JSONObject user = new JSONObject().put("id", userId).put("name", userName);
            int space = userName.indexOf(' ');
            user.put("first_name", space < 0 ? userName : userName.substring(0, space));
            user.put("last_name", space < 0 ? "" : userName.substring(space + 1));
            activeSession.user = user;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        activeSession.permissions = new ArrayList<String>(Arrays.asList(permissions));
        activeSession.setState(SessionState.OPENED);
    }

    /** Test hook: no active session, and no callbacks of screens an earlier test left resumed. */
    public static void resetForTest() {
        activeSession = null;
        callbacks.clear();
    }

    /** Test hook: closes the active session (it stays the active one, not opened) and reports CLOSED. */
    public static void closeForTest() {
        if (activeSession == null)
            return;
        activeSession.user = null;
        activeSession.permissions = new ArrayList<String>();
        activeSession.setState(SessionState.CLOSED);
    }
}
