// Stand-in for Facebook SDK 3's WebDialog: a plain Dialog naming the Facebook dialog it stands for; closing it cancels.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    private static WebDialog showing;

    private final OnCompleteListener listener;
    private final Bundle parameters;
    private boolean completed;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final String name;
        private final Bundle parameters;
        private OnCompleteListener listener;

        Builder(Context context, String name, Bundle parameters) {
            this.context = context;
            this.name = name;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, name, parameters, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        /**
         * The session is ignored, so a null or closed one is accepted, unlike the SDK, which
         * throws FacebookException for a session that is not open.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, "feed", parameters);
        }

        public FeedDialogBuilder(Context context, String applicationId, Bundle parameters) {
            super(context, "feed", parameters);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, "requests", parameters);
        }
    }

    private WebDialog(Context context, final String name, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        this.parameters = parameters;
        // Shows one line of text where the SDK loads the dialog's web page in a WebView.
        TextView text = new TextView(context);
        text.setText("Facebook " + name + " dialog is not available here");
        setContentView(text);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (showing == WebDialog.this)
                    showing = null;
                complete(null, new FacebookOperationCanceledException("Facebook " + name + " dialog closed"));
            }
        });
    }

    @Override
    public void show() {
        super.show();
        showing = this;
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed)
            return;
        completed = true;
        if (listener != null)
            listener.onComplete(values, error);
    }

    /** Test hook: the parameters the dialog now showing was built with. */
    public static Bundle showingParametersForTest() {
        return showing == null ? null : showing.parameters;
    }

    /** Test hook: completes the dialog now showing with the given values (as a post or sent request would), then closes it. */
    public static void completeForTest(Bundle values) {
        WebDialog dialog = showing;
        if (dialog == null)
            throw new IllegalStateException("No WebDialog is showing");
        showing = null;
        dialog.complete(values, null);
        dialog.dismiss();
    }
}
