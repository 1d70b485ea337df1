// Stand-in for Facebook SDK 3's LoginButton: a plain Button; no login is possible here, so a click reports an error.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;

import java.util.List;

public class LoginButton extends Button {
    private OnErrorListener onErrorListener;

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onErrorListener != null)
                    onErrorListener.onError(new FacebookException("Facebook login is not available here"));
            }
        });
    }

    /**
     * Ignored; the SDK's button asks for these permissions at login.
     */
    public void setPublishPermissions(List<String> permissions) {
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }
}
