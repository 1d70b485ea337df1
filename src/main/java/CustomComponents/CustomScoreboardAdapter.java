/*
 * Renders one leaderboard row per ScoreboardEntry: the profile picture by id, the first name, the
 * score, and a rank computed from the list position. Every row is first drawn with the normal
 * player colors. The row whose id equals the current user's id then gets the highlight color and
 * backgrounds, so the list must already be in rank order.
 */
package CustomComponents;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FindtheDifferenceGameDogs.R;
import com.facebook.widget.ProfilePictureView;
import com.cydelin.findthedifferenceforkids.ScoreboardEntry;

import java.util.ArrayList;

public class CustomScoreboardAdapter extends ArrayAdapter<ScoreboardEntry> {
    private final Activity context;
    /**
     * The empty list created here is replaced by the constructor argument. That same list also
     * backs ArrayAdapter, so both see the same entries.
     */
    private ArrayList<ScoreboardEntry> scoreboardEntriesList = new ArrayList<ScoreboardEntry>();
    private String currentFBUserId;

    /**
     * currentFBUserId is compared against every row's id in getView, so it has to be non-null
     * before the list is shown.
     */
    public CustomScoreboardAdapter(Activity context, ArrayList<ScoreboardEntry> scoreboardEntriesList, String currentFBUserId)
    {
        super(context,  R.layout.leaderboard_item, scoreboardEntriesList);
        this.context = context;
        this.scoreboardEntriesList = scoreboardEntriesList;
        this.currentFBUserId = currentFBUserId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.leaderboard_item,null,true);
        TextView userFirstName = (TextView) rowView.findViewById(R.id.UserFirsNameTextView);
        TextView userScore = (TextView) rowView.findViewById(R.id.coinsLeaderboardTextView);
        // The default colors are set on every row first, so the highlight branch below is the only
        // place they change.
        userScore.setTextColor(context.getResources().getColor(R.color.textColorPlayersLeaderboard));
        userFirstName.setTextColor(context.getResources().getColor(R.color.textColorPlayersLeaderboard));
        MagicTextView userNumInScoreboard =(MagicTextView)rowView.findViewById(R.id.usersNumInScoreboard);
        ProfilePictureView profilePic= (ProfilePictureView)rowView.findViewById(R.id.usersImageLeaderboard);
        LinearLayout nameBg=(LinearLayout)rowView.findViewById(R.id.leaderboardItemBackground);
        LinearLayout scoreBg=(LinearLayout)rowView.findViewById(R.id.leaderboardScoreBackground);

        // Names and scores use the leaderboard font, while the rank number uses the general
        // fontStyle. Each font is loaded from assets every time a row is drawn.
        userFirstName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.fontStylePlayerLeaderboard)));
        userScore.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.fontStylePlayerLeaderboard)));
        userNumInScoreboard.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.fontStyle)));

        // The id serves two purposes: it loads the Facebook profile picture and it identifies the
        // current user's row below.
        profilePic.setProfileId(scoreboardEntriesList.get(position).getId());
        userFirstName.setText(scoreboardEntriesList.get(position).getFirstName());
        // The rank is the position plus one, padded with spaces, so position 0 shows " 1 ".
        userNumInScoreboard.setText(" "+String.valueOf(position+1) +" ");
        userScore.setText(String.valueOf(scoreboardEntriesList.get(position).getScore()));

        // Highlight the current user's own entry
        if(currentFBUserId.compareTo(scoreboardEntriesList.get(position).getId()) == 0)
        {
            // compareTo returns 0 only for equal strings, so exactly the rows whose id matches the
            // current user switch to the my-player color and background.
            userScore.setTextColor(context.getResources().getColor(R.color.textColorMyPlayerLeaderboard));
            userFirstName.setTextColor(context.getResources().getColor(R.color.textColorMyPlayerLeaderboard));
            nameBg.setBackgroundResource(R.drawable.leaderboards_score_player);
            scoreBg.setBackgroundResource(R.drawable.leaderboards_score_player);
        }

        return rowView;
    }


}
