/*
 * Shows the four languages as a transparent list dialog with flags. A tap stores the matching
 * language code in the application, dismisses the dialog and then tells the owning activity. The
 * activity given to the constructor must implement OnLanguageSelectListener, because it is cast to
 * that type when the dialog is built.
 */
package CustomComponents;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;

public class LanguageListDialog extends Dialog{
    public Dialog d;
    /**
     * Flags in the same order as the languages array below, because CustomLanguageAdapter reads
     * both arrays by the same position.
     */
    Integer[] imageId ={R.drawable.flag1,R.drawable.flag2,R.drawable.flag3,R.drawable.flag4};
    public Activity c;
    private FindTheDifferenceApplication app;
    private ListView listOfLanguages;
    String[] languages;
    private OnLanguageSelectListener listener;

    public LanguageListDialog(Activity a, FindTheDifferenceApplication appl) {
        super(a,R.style.Theme_Transparent);
        c=a;
        app=appl;
        // The names come from the application's resources when the dialog is constructed, so they
        // use whatever locale is active at that moment.
        languages = new String[] {
                app.getString(R.string.english),
                app.getString(R.string.spanish),
                app.getString(R.string.portuguese),
                app.getString(R.string.russian)};
        // Throws ClassCastException at construction if the activity does not implement
        // OnLanguageSelectListener.
        listener = (OnLanguageSelectListener)a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lagnuage_dialog_layout);
        listOfLanguages=(ListView)findViewById(R.id.listOfLanguages);
        CustomLanguageAdapter adapter=new CustomLanguageAdapter(c,languages,imageId);
        listOfLanguages.setAdapter(adapter);
        listOfLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Log.v("onItemClick", "You Clicked at " + languages[position]);
                // Positions 0 to 3 match the order of languages and imageId. A position outside
                // that range stores nothing but still dismisses and notifies.
                switch (position) {
                    case 0:
                        app.setLanguage("en");
                        break;
                    case 1:
                        app.setLanguage("es");
                        break;
                    case 2:
                        app.setLanguage("po");
                        break;
                    case 3:
                        app.setLanguage("ru");
                        break;
                }
                // The dialog is dismissed before the listener runs, so the activity reacts with
                // the dialog already closed.
                dismiss();
                OnLanguageListItemSelected();
            }

            private void OnLanguageListItemSelected() {
                listener.OnLanguageListItemSelected();
            }
        });
    }
    /**
     * The owning activity implements this to react after a new language code has been stored in
     * the application.
     */
    public interface OnLanguageSelectListener
    {
        public void OnLanguageListItemSelected();
    }
}
