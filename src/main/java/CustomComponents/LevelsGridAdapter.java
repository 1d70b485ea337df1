/*
 * Fills one page of the level grid. The page number and position give a level index into the
 * application's shared ArcadeScoresByLevel list, and that decides whether a cell is locked, is the
 * next level to play, or shows a 0 to 3 star image. The drawable names are built from the page
 * number and looked up at runtime with getIdentifier. The adapter's own object list is not read,
 * and the nested SquareImageView keeps a view square by setting its height to its width.
 */
package CustomComponents;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;
import com.cydelin.findthedifferenceforkids.LevelItem;

import java.util.ArrayList;

/**
 * Shows one page of 12 levels: page p covers levels p*12+1 to p*12+12. The page number also
 * goes to ArrayAdapter as its resource id, which getView never uses.
 */
public class LevelsGridAdapter extends ArrayAdapter<LevelItem> {
    private int _PageNum;
    private Context _Context;
    ArrayList<LevelItem> data = new ArrayList<LevelItem>();
    /**
     * Filled with the locked drawable id, one entry per level on the page. Its length is also the
     * grid's item count.
     */
    private Integer[] mThumbIds = {};

    public LevelsGridAdapter(Context context, int pageNum, ArrayList<LevelItem> objects) {
        super(context, pageNum, objects);
        this._Context = context;
        this._PageNum = pageNum;
        mThumbIds = new Integer[PagerGalleryAdapter.LEVELS_PER_PAGE];
        for (int i = 0; i < mThumbIds.length; i++) {
            mThumbIds[i] = _Context.getResources().getIdentifier("lvl_locked", "drawable", _Context.getPackageName());
        }
    }

    /**
     * The count is always the page size, however many levels exist, so a page is always full of
     * cells, some of them locked.
     */
    public int getCount() {
        return this.mThumbIds.length;
    }

    /**
     * Cell data is read straight from ArcadeScoresByLevel in getView, so getItem and getItemId
     * return placeholders.
     */
    public LevelItem getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public int get_PageNum() {
        return this._PageNum;
    }

    public void set_PageNum(int num) {
        this._PageNum = num;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LevelHolder holder;
        View row = convertView;

        // The holder pattern: views are looked up once per inflated row and then reused through
        // the tag. The image set here is overwritten below in both branches.
        if (row == null) {
            LayoutInflater vi = (LayoutInflater) _Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = vi.inflate(R.layout.level_in_grid_item, null, true);
            holder = new LevelHolder();
            holder.levelTextView = (TextView) row.findViewById(R.id.levelNumTextView);
            holder.levelImageView = (ImageView) row.findViewById(R.id.image);
            holder.levelImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            holder.levelImageView.setImageResource(mThumbIds[position]);

            row.setTag(holder);
        } else {
            holder = (LevelHolder) row.getTag();
        }
        // The label font is loaded from assets on every call, whether the row is new or recycled.
        holder.levelTextView.setTypeface(Typeface.createFromAsset(_Context.getResources().getAssets(),"fonts/" + _Context.getString(R.string.fontStyle)));
        // Levels up to and including the next unplayed one are shown unlocked
        if (_PageNum * PagerGalleryAdapter.LEVELS_PER_PAGE + position <= FindTheDifferenceApplication.ArcadeScoresByLevel.size()) {
            // Each page has its own set of unlocked drawables, for example page 1 uses
            // lvl_unlocked_1. The suffixes _1, _2 and _3 select the star versions.
            String idName = "lvl_unlocked_" + String.valueOf(_PageNum);


            // Example with 12 levels per page: page 1, position 3 gives index 15 and the label "
            // 16 ".
            holder.levelTextView.setText(" "+String.valueOf((_PageNum * PagerGalleryAdapter.LEVELS_PER_PAGE) + position + 1) +" ");

            if (FindTheDifferenceApplication.ArcadeScoresByLevel != null) {
                // When the index equals the list size, this is the first level with no record yet,
                // so it shows the plain unlocked image. For example, with 15 records, index 15
                // takes this path.
                if (FindTheDifferenceApplication.ArcadeScoresByLevel.size() == (_PageNum * PagerGalleryAdapter.LEVELS_PER_PAGE) + position)
                    holder.levelImageView.setImageResource(_Context.getResources().getIdentifier(idName, "drawable", _Context.getPackageName()));
                else {
                    // A stored record exists for this index, so its star count picks the image.
                    // Any count other than 0, 1 or 2 falls through to the three-star image.
                    if (FindTheDifferenceApplication.ArcadeScoresByLevel.get((_PageNum * PagerGalleryAdapter.LEVELS_PER_PAGE) + position).getStarsNum() == 0) {
                        holder.levelImageView.setImageResource(_Context.getResources().getIdentifier(idName, "drawable", _Context.getPackageName()));
                    }
                    else if (FindTheDifferenceApplication.ArcadeScoresByLevel.get((_PageNum * PagerGalleryAdapter.LEVELS_PER_PAGE) + position).getStarsNum() == 1) {
                        holder.levelImageView.setImageResource(_Context.getResources().getIdentifier(idName + "_1", "drawable", _Context.getPackageName()));
                    }
                    else if (FindTheDifferenceApplication.ArcadeScoresByLevel.get((_PageNum * PagerGalleryAdapter.LEVELS_PER_PAGE) + position).getStarsNum() == 2) {
                        holder.levelImageView.setImageResource(_Context.getResources().getIdentifier(idName + "_2", "drawable", _Context.getPackageName()));
                    }
                    else {
                        holder.levelImageView.setImageResource(_Context.getResources().getIdentifier(idName + "_3", "drawable", _Context.getPackageName()));
                    }
                }
            }
        } else {
            // Locked cells clear the label and reset the locked image. This is needed because a
            // recycled row may still show an unlocked level.
            holder.levelTextView.setText("");
            holder.levelImageView.setImageResource(mThumbIds[position]);
        }
        return row;
    }

    class LevelHolder {
        TextView levelTextView;
        ImageView levelImageView;
    }

    /**
     * Keeps the view square by measuring its height to match its width.
     */
    public class SquareImageView extends ImageView {
        public SquareImageView(Context context) {
            super(context);
        }

        public SquareImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }


        void setImageResource(Integer integer) {
            super.setImageResource(integer);
        }

        // Height always follows the measured width
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Only the width spec is used. The height spec is ignored and the width is reported
            // for both dimensions.
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            setMeasuredDimension(width, width);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The width is passed as the new height, so the superclass sees the same square size
            // that onMeasure reported.
            super.onSizeChanged(w, w, oldw, oldh);
        }
    }
}
