// Stand-in for Facebook SDK 3's FacebookOperationCanceledException: reported when a dialog is closed by the user.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
