/*
 * Full-screen pause dialog with a main-menu button and a resume button. Each button forwards to
 * the owning activity, which must implement OnPauseSelectListener because it is cast to that type
 * in the constructor. The dialog does not dismiss itself, so closing it is left to the listener.
 */
package CustomComponents;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.FindtheDifferenceGameDogs.R;

public class PauseDialog extends Dialog implements View.OnClickListener {
    public Dialog d;
    public ImageView resume;
    public ImageView mainMenu;
    public TextView info_text;
    public Activity c;
    String message;
    private OnPauseSelectListener listener;
    public interface OnPauseSelectListener{
        public void onMainMenuSelected();
        public void onResumeSelected();
    }
    public PauseDialog(Activity a, String message1) {
        // Built on the activity (its window token lets the dialog show) with a full-screen style.
        super(a,R.style.full_screen_dialog);
        c=a;
        message=message1;
        // Throws ClassCastException at construction if the activity does not implement
        // OnPauseSelectListener.
        listener = (OnPauseSelectListener)a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pause_dialog_layout);

        mainMenu=(ImageView)findViewById(R.id.pausedGameMainMenuImageView);
        mainMenu.setOnClickListener(this);
        resume=(ImageView)findViewById(R.id.pausedGameNextImageView);
        resume.setOnClickListener(this);
        // The title text view is kept so setText can change it. It is assigned only here, so
        // setText works only after onCreate. The message stored by the constructor is not applied
        // to it.
        info_text=(TextView)findViewById(R.id.pausedGameTitleTextView);
    }
    public void setText(String text){
        info_text.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pausedGameMainMenuImageView:
                onMainMenuSelected();
            case R.id.pausedGameNextImageView:
                onResumeSelected();
                break;
        }
    }
    private void onResumeSelected() {
        listener.onResumeSelected();
    }

    private void onMainMenuSelected() {
        listener.onMainMenuSelected();
    }
}
