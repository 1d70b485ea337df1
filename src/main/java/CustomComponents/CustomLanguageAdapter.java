/*
 * Fills the language list: each row shows the name and flag found at the same index of two
 * parallel arrays, using the font named in the fontStyleLanguageList string.
 */
package CustomComponents;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.FindtheDifferenceGameDogs.R;

public class CustomLanguageAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] language;
    /**
     * Read by the same position as language, so it needs at least as many entries, or getView goes
     * out of bounds.
     */
    private final Integer[] imageId;

    public CustomLanguageAdapter(Activity context, String[] language, Integer[] imageId) {
        super(context,  R.layout.list_item_languages, language);
        this.context = context;
        this.language = language;
        this.imageId = imageId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so rows never
        // carry state over from earlier positions.
        View rowView = inflater.inflate(R.layout.list_item_languages,null,true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.countryNameTextView);
        ImageView imageView = (ImageView)rowView.findViewById(R.id.flagImageView);
        txtTitle.setText(language[position]);
        // The typeface is loaded from assets again for every row that is drawn.
        txtTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.fontStyleLanguageList)));
        imageView.setImageResource(imageId[position]);
        return rowView;
    }
}
