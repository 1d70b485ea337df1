/*
 * Supplies the ViewPager with pages, each a new four-column GridView created on demand, added to
 * the container and removed when the pager lets it go. The grid is both the view and the key
 * object for its page, which is why isViewFromObject compares by identity. A tap sends only the
 * cell's position, so the page offset must be added by the receiver.
 */
package CustomComponents;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cydelin.findthedifferenceforkids.ArcadeMapActivity;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;
import com.cydelin.findthedifferenceforkids.LevelItem;

import java.util.ArrayList;

/**
 * Pages of the arcade level map: each page is a grid of 12 levels drawn by LevelsGridAdapter.
 * A tap passes the level's position inside its page (0-11); ArcadeMapActivity.levelSelected adds
 * the current page's first level to it.
 */
public class PagerGalleryAdapter extends PagerAdapter {
	/**
	 * Twelve cells over COLUMNS 4 give three rows per page.
	 */
	public static final int LEVELS_PER_PAGE = 12;
	private static final int COLUMNS = 4;
	/**
	 * Kept as an Activity because it is handed both to each grid and to
	 * ArcadeMapActivity.levelSelected.
	 */
	private final Activity context;

	public PagerGalleryAdapter(Activity context) {
		this.context = context;
	}

	/**
	 * TOTAL_NUM_LEVELS is the index of the last level (levels 0 to 47), so 47 gives 4 pages.
	 */
	@Override
	public int getCount() {
		return FindTheDifferenceApplication.TOTAL_NUM_LEVELS / LEVELS_PER_PAGE + 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int page) {
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setGravity(Gravity.CENTER);
		// LevelsGridAdapter is given the page index (tests read it back through get_PageNum) and a
		// list that starts empty.
		grid.setAdapter(new LevelsGridAdapter(context, page, new ArrayList<LevelItem>()));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is the same on every page, so a tap on cell 3 of page 0 and cell 3
				// of page 2 both pass 3.
				ArcadeMapActivity.levelSelected(context, position);
			}
		});
		container.addView(grid);
		// Returning the same grid that was added lets destroyItem remove it and isViewFromObject
		// match it by reference.
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int page, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
