/*
 * A reusable modal dialog with an OK button, a close button and a third button, whose title and
 * third button depend on an integer mode code and whose body shows the message passed in. Every
 * click first plays a click sound if sound is on. What happens next depends on which button was
 * pressed and on the application's exitSelected flag: the dialog either confirms exit by finishing
 * the activity, notifies the shared close handler, or spends coins to unlock the next level. State
 * is shared only through the application object (clicked, exitSelected, coins, level,
 * ArcadeScoresByLevel) and through the static handler.
 */
package CustomComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalmeFen.LevelArcade;
import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.ArcadeMapActivity;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;
import com.cydelin.findthedifferenceforkids.HomeActivity;

public class AlertInfo extends Dialog implements View.OnClickListener {
    public Dialog d;
    public ImageView yes;
    public ImageView close;
    public TextView info_text;
    public TextView title_text;
    public ImageView unlockImageView;
    public Activity c;
    String message;
    /**
     * Static, so every AlertInfo shares one handler and the one set last is called. While it is
     * null, OK, close and back dismiss the dialog without notifying anyone.
     */
    public static DialogClosedEvent onDialogClosedHandler;
    /**
     * Chooses the title in onCreate: 0 is locked and keeps the unlock button, 1 is error, 2 is
     * bonus, 3 is ad video, and 4 is exit with the unlock button showing the cancel image. Any
     * other value leaves the title and buttons as the layout defines them.
     */
    public int code;

    /**
     * The constructor only stores its arguments. Views are found in onCreate, so info_text is null
     * until the dialog has been created, and setText must not be called before then.
     */
    public AlertInfo(Activity a, String message1,int code) {
        super(a);
        c=a;
        this.code=code;
        message=message1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_ok);
        // The transparent window background lets the layout's own shape show. The content behind
        // is dimmed to 0.6 once FLAG_DIM_BEHIND is added.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getAttributes().dimAmount=0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        unlockImageView =(ImageView)findViewById(R.id.unlockImageView);
        unlockImageView.setOnClickListener(this);
        yes = (ImageView) findViewById(R.id.btn_ok);
        yes.setOnClickListener(this);
        close = (ImageView) findViewById(R.id.CloseImageView);
        close.setOnClickListener(this);
        title_text =(TextView)findViewById(R.id.pausedGameTitleTextView);
        title_text.setTypeface(((FindTheDifferenceApplication)c.getApplication()).getFontStyle());
        // Codes 1 to 3 hide the unlock button completely with GONE, so it takes no space. Code 4
        // keeps it as a cancel button, which onClick handles through the exitSelected branch.
        switch (code){
            case 0:
                title_text.setText(c.getString(R.string.locked));
                break;
            case 1:
                title_text.setText(c.getString(R.string.error_dialog_title));
                unlockImageView.setVisibility(View.GONE);
                break;
            case 2:
                title_text.setText(c.getString(R.string.bonus_title));
                unlockImageView.setVisibility(View.GONE);
                break;
            case 3:
                title_text.setText(c.getString(R.string.advideo_dialog_title));
                unlockImageView.setVisibility(View.GONE);
                break;
            case 4:
                title_text.setText(c.getString(R.string.exitText));
                unlockImageView.setImageResource(R.drawable.selector_btn_cancel);
                break;
        }
        info_text=(TextView)findViewById(R.id.tekst);
        info_text.setTypeface(((FindTheDifferenceApplication)c.getApplication()).getFontStyle());
        // The message passed to the constructor is shown here. setText can replace it later, as
        // buyLevel does.
        info_text.setText(message);
    }
    public void setText(String text){
        info_text.setText(text);
    }

    @Override
    public void onClick(View v) {
        // The sound plays before the button's action: soundIds[0] at full left and right volume,
        // priority 1, no loop, normal rate.
        if (((FindTheDifferenceApplication) c.getApplication()).isSoundOn()) {
            ((FindTheDifferenceApplication) c.getApplication()).soundPool.play(
                    ((FindTheDifferenceApplication) c.getApplication()).soundIds[0], 1, 1, 1, 0, 1
            );
        }
        switch (v.getId()) {
            case R.id.btn_ok:
                // With exitSelected set, OK acts as exit confirmation: it clears the flag, shows
                // the interstitial, closes the dialog and finishes the activity without notifying
                // the handler.
                if(((FindTheDifferenceApplication)c.getApplication()).exitSelected==true){
                    ((FindTheDifferenceApplication)c.getApplication()).exitSelected=false;
                    HomeActivity.interstitialDisplay();
                    dismiss();
                    c.finish();
                }else{
                    ((FindTheDifferenceApplication) c.getApplication()).clicked = false;
                    // The handler runs before dismiss, so it is called while the dialog is still
                    // showing.
                    if (onDialogClosedHandler != null)onDialogClosedHandler.onDialogClosedEvent();
                    dismiss();
                }
                break;
            // Close clears both application flags, so a dialog opened in exit mode returns the app
            // to its normal state.
            case R.id.CloseImageView:
                ((FindTheDifferenceApplication) c.getApplication()).clicked = false;
                ((FindTheDifferenceApplication) c.getApplication()).exitSelected = false;
                if (onDialogClosedHandler != null)onDialogClosedHandler.onDialogClosedEvent();
                dismiss();
                break;
            case R.id.unlockImageView:
                // In exit mode this button only clears the flag and dismisses, matching the cancel
                // image that code 4 sets.
                if(((FindTheDifferenceApplication)c.getApplication()).exitSelected==true){
                    ((FindTheDifferenceApplication)c.getApplication()).exitSelected=false;
                    dismiss();
                }else{
                    buyLevel();
                }
                break;
            default:

                break;
        }
    }
    /**
     * The check is a strict less-than, so coins must exceed the cost. For example, with a cost of
     * 100, 100 coins are refused and 101 coins leave 1. On success it raises the level, deducts
     * the cost, saves the inventory, appends a new arcade record and saves it, opens the map and
     * dismisses. Otherwise it keeps the dialog open and replaces the message.
     */
    private void buyLevel(){
        if(FindTheDifferenceApplication.COINS_FOR_UNLOCK_LEVEL<((FindTheDifferenceApplication)c.getApplication()).getCoins()){
            ((FindTheDifferenceApplication)c.getApplication()).setLevel(((FindTheDifferenceApplication)c.getApplication()).getLevel()+1);
            ((FindTheDifferenceApplication)c.getApplication()).setCoins(((FindTheDifferenceApplication)c.getApplication()).getCoins()- FindTheDifferenceApplication.COINS_FOR_UNLOCK_LEVEL);
            ((FindTheDifferenceApplication) c.getApplication()).saveInventory();
            // The new record takes the level number just raised, with both other values set to 0,
            // and is appended to the shared list that the level grid reads.
            LevelArcade newLevelObject = new LevelArcade(((FindTheDifferenceApplication)c.getApplication()).getLevel(),0,0);
            ((FindTheDifferenceApplication)c.getApplication()).ArcadeScoresByLevel.add(newLevelObject);
            ((FindTheDifferenceApplication) c.getApplication()).SaveUsersLevels();
            Intent intent=new Intent(c, ArcadeMapActivity.class);
            // SINGLE_TOP reuses a map activity that is already on top of the stack instead of
            // stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            c.startActivity(intent);
            dismiss();
        }else{
            // This literal is not a string resource, so it is not translated with the other dialog
            // text.
            setText("Not enough coins!");
        }
    }
    @Override
    public void onBackPressed() {
        // Back follows the same path as the close button: it clears clicked and exitSelected,
        // notifies the handler and dismisses.
        super.onBackPressed();
        ((FindTheDifferenceApplication)c.getApplication()).clicked=false;
        ((FindTheDifferenceApplication)c.getApplication()).exitSelected=false;
        if (onDialogClosedHandler != null)onDialogClosedHandler.onDialogClosedEvent();
        dismiss();
    }

    /**
     * Implemented by whoever sets onDialogClosedHandler. It is called after OK outside exit mode,
     * after close and after back, but not after an exit confirmation or a purchase.
     */
    public interface DialogClosedEvent
    {
        public void onDialogClosedEvent();
    }
}
