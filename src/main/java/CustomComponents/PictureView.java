/*
 * Displays a difference-game picture as a RelativeLayout that holds a scale, a list of difference
 * items and an end-of-game flag, and can be linked to a partner PictureView. When breakInvalidate
 * is set, the next draw pass asks the partner to redraw once and then clears the flag.
 */
package CustomComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import com.Helper.DifferenceImageItem;

import java.util.ArrayList;

public class PictureView extends RelativeLayout {

    Canvas drawCanvas;
    Paint paint = new Paint();
    float scale;
    /**
     * Public so that other code can ask for one redraw of the partner view. setView must have been
     * called first, because onDraw calls otherView when this flag is set.
     */
    public boolean breakInvalidate= false;
    PictureView otherView;
    ArrayList<DifferenceImageItem> elements = new ArrayList<DifferenceImageItem>();
    boolean endGame =false;

    public PictureView(Context context) {
        super(context);
    }

    /**
     * Stores the caller's list reference as it is passed in, so later changes to that list are
     * visible here.
     */
    public PictureView(Context context, float qScale, ArrayList<DifferenceImageItem> qElements) {
        super(context);
        scale = qScale;
        elements = qElements;
    }

    @Override
    public void onDraw(Canvas canvas) {

        paint.setColor(Color.GREEN);
        drawCanvas = canvas;
            for(int i = 0; i < elements.size(); i++)
            {
                if(endGame)
                    paint.setColor(Color.RED);
                if(elements.get(i).pass)
                    paint.setColor(Color.GREEN);
            }


        // Redraw the paired view once when requested
        if(breakInvalidate) {
            otherView.invalidate();
            // Clearing the flag after one invalidate means the partner redraws once per request
            // rather than on every draw of this view.
            breakInvalidate = false;
        }
        paint.setColor(Color.BLACK);
    }

    /**
     * Links the partner view that breakInvalidate redraws. A pair of views can each be linked to
     * the other.
     */
    public void setView(PictureView qView) {
       otherView =qView;
    }
}
