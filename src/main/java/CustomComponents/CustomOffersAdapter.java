/*
 * Builds rows for the offers list, each showing an offer name, its coin value and a background
 * image, all taken by position from three arrays. The text uses the application's font. Before any
 * row is built, the constructor applies the language the application has stored.
 */
package CustomComponents;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;

/**
 * offers, coins and imageId are parallel arrays read by position. The row count comes from
 * offers, so the other two must be at least as long.
 */
public class CustomOffersAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] offers;
    private final Integer[] imageId;
    private final String[] coins;
    private final FindTheDifferenceApplication app;

    public CustomOffersAdapter(Activity context, String[] offers,String[] coins, Integer[] imageId,FindTheDifferenceApplication appl) {
        super(context,  R.layout.list_item_offers, offers);
        this.context = context;
        this.offers = offers;
        this.imageId = imageId;
        this.coins=coins;
        app=appl;
        // The stored language is applied once, at construction, so later getString lookups in this
        // context follow it. Changing the language afterwards does not affect this adapter.
        app.setLocale(app.getLanguage());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Every call inflates a fresh row rather than reusing the recycled view.
        View rowView = inflater.inflate(R.layout.list_item_offers,null,true);
        AutoResizeTextView txtTitle = (AutoResizeTextView) rowView.findViewById(R.id.offerNameTextView);
        AutoResizeTextView offerValueCoins = (AutoResizeTextView) rowView.findViewById(R.id.coinValueOfferTextView);
        RelativeLayout earnItemRelLayout =(RelativeLayout)rowView.findViewById(R.id.earnItemRelLayout);

        offerValueCoins.setTypeface(app.getFontStyle());
        offerValueCoins.setText(coins[position]);

        txtTitle.setText(offers[position]);
        txtTitle.setTypeface(app.getFontStyle());
        // The image id is used as the background of the whole row layout, not as the content of an
        // image view.
        earnItemRelLayout.setBackgroundResource(imageId[position]);

        return rowView;
    }
}
