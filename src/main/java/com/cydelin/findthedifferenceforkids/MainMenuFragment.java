/*
 * Shows the main menu with arcade, endless, help and leaderboard buttons and passes each click to
 * the host activity through OnMainMenuSelectListener. Labels get the application's font and string
 * resources padded with a space on each side. The leaderboard button and label appear only while a
 * Facebook session is open. On each resume the fragment reloads the inventory, refreshes the
 * header fragment, redoes the leaderboard visibility and relabels the buttons, so changes made on
 * other screens show up. It also holds a pendingPost flag and can ask an open session for publish
 * permissions.
 */
package com.cydelin.findthedifferenceforkids;

import CustomComponents.MagicTextView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;

import java.util.Arrays;
import java.util.List;

public class MainMenuFragment extends Fragment implements HeaderFragment.OnSettingsSelectListener {

	
	private static final String PENDING_POST_KEY = "pendingPost";
	/**
	 * The permissions requestPublishPermissions asks for.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "user_friends");
	
	/**
	 * The request code attached to the permission request. Its result reaches onActivityResult,
	 * which only passes it to super.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	
	public interface OnMainMenuSelectListener {
		public void onArcadeButtonClicked();
		public void onEndlessButtonClicked();
		public void onHelpButtonClicked();   
		public void onScoreBoardClicked();
	}
	
	/**
	 * Assigned in onAttach. The click methods below call it without a null check.
	 */
	private OnMainMenuSelectListener listener;

	private FindTheDifferenceApplication application;
	
	private MagicTextView leaderboardsTextView;
	
	private MagicTextView arcadeTextView;

	private MagicTextView endlessTextView;

	private MagicTextView helpTextView;
	
	ImageView leadbordButton;
	
	HeaderFragment headerFragment;

	private boolean pendingPost = false;
	
	/**
	 * A public no-argument constructor lets the framework recreate the fragment.
	 */
	public MainMenuFragment() {};
	
	//Click listeners
	public void onHelpButtonClicked() {
		listener.onHelpButtonClicked();
	}
	
    public void onArcadeButtonClicked() {
    	listener.onArcadeButtonClicked();
    }
    
    public void onEndlessButtonClicked() {
    	listener.onEndlessButtonClicked();
    }
    
    public void onScoreBoardClicked() {
    	listener.onScoreBoardClicked();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_main_menu, container, false);
		
		leadbordButton = (ImageView) v.findViewById(R.id.leaderboardBtn);
		
		// This looks in the activity's fragment manager, not in this view, and may return null.
		// onResume checks for that.
		headerFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.headerFragment);
		
		arcadeTextView = (MagicTextView) v.findViewById(R.id.arcadeTextView);
		arcadeTextView.setTypeface(application.getFontStyle());
		// The same padded format is used again by updateButtonsLanguage, so the labels look the
		// same after a resume.
		arcadeTextView.setText(" " + getString(R.string.arcadeText) + " ");

		endlessTextView = (MagicTextView) v.findViewById(R.id.endlessTextView);
		endlessTextView.setTypeface(application.getFontStyle());
		endlessTextView.setText(" " + getString(R.string.endlessText) + " ");

		helpTextView = (MagicTextView) v.findViewById(R.id.helpTextView);
		helpTextView.setTypeface(application.getFontStyle());
		helpTextView.setText(" " + getString(R.string.helpText) + " ");
		
		leaderboardsTextView = ((MagicTextView) v.findViewById(R.id.leaderboardsTextView));
		leaderboardsTextView.setTypeface(application.getFontStyle());
		leaderboardsTextView.setText(" " + getString(R.string.leaderboardsText) + " ");
		
		// This must come after leadbordButton and leaderboardsTextView are assigned above, because
		// personalizeMainMenuFragment uses both.
		personalizeMainMenuFragment();
		
		ImageView helpButton = (ImageView) v.findViewById(R.id.helpBtn);
		if (helpButton != null) {
			helpButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick (View view) {
					onHelpButtonClicked();
				}	
			});
		}
		
		ImageView arcadeButton = (ImageView) v.findViewById(R.id.arcadeBtn);
		if (arcadeButton != null) {
			arcadeButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick (View view) {
					onArcadeButtonClicked();
				}	
			});
		}
		
		ImageView endlessButton = (ImageView) v.findViewById(R.id.endlessBtn);
		if (endlessButton != null) {
			endlessButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick (View view) {
					onEndlessButtonClicked();
				}	
			});
		}
		
		// This local refers to the same view as the leadbordButton field, which
		// personalizeMainMenuFragment uses for visibility.
		ImageView leadbordButton = (ImageView) v.findViewById(R.id.leaderboardBtn);
		if (leadbordButton != null) {
			leadbordButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick (View view) {
					onScoreBoardClicked();
				}	
			});
		}
		
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setRetainInstance(true);
	    
	    // onCreate runs before onCreateView, so application is ready for the getFontStyle calls
	    // there.
	    application = ((FindTheDifferenceApplication)getActivity().getApplication());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement OnMainMenuSelectListener causes a ClassCastException
		// here.
		listener = (OnMainMenuSelectListener) activity;
	}
	
	public boolean isPendingPost() {
		return pendingPost;
	}

	public void setPendingPost(boolean pendingPost) {
		this.pendingPost = pendingPost;
	}
	
	/**
	 * Does nothing for a null session. Otherwise it asks for PERMISSIONS with a FRIENDS audience
	 * and tags the request with REAUTH_ACTIVITY_CODE (100).
	 */
	void requestPublishPermissions(Session session) {
	    if (session != null) {
	        Session.NewPermissionsRequest newPermissionsRequest = new Session
	                .NewPermissionsRequest(this, PERMISSIONS)
	                .setDefaultAudience(SessionDefaultAudience.FRIENDS)
	                .setRequestCode(REAUTH_ACTIVITY_CODE);
	        session.requestNewPublishPermissions(newPermissionsRequest);
	    }
	}
	
	void personalizeMainMenuFragment() {
		
		Log.v("MainManuFragment", "Personalziing fragment");
	    Session session = Session.getActiveSession();
	    
	    // Only the typefaces are reapplied here. The label text is set in onCreateView and
	    // updateButtonsLanguage.
	    setTextOnViews();
	    
	    // The leaderboard is only available with an open Facebook session
	    if (session != null && session.isOpened()) {
	    	Log.v("MainManuFragment", "Session is opened setting leaderboard button");
		    // The visibility of both the button and its label changes together with the session
		    // state.
		    leadbordButton.setVisibility(View.VISIBLE);
		    leaderboardsTextView.setVisibility(View.VISIBLE);
		    // Invalidating forces the label to redraw after its visibility has changed.
		    leaderboardsTextView.invalidate();
	        
	    } else {
	    	// GONE removes the button from layout, while INVISIBLE keeps the label's space.
	    	leadbordButton.setVisibility(View.GONE);
	    	leaderboardsTextView.setVisibility(View.INVISIBLE);
	    	leaderboardsTextView.invalidate();
	    }
	}
	
	public void setTextOnViews() {
		leaderboardsTextView.setTypeface(application.getFontStyle());
		arcadeTextView.setTypeface(application.getFontStyle());
		endlessTextView.setTypeface(application.getFontStyle());
		helpTextView.setTypeface(application.getFontStyle());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Header callbacks need no action in this fragment.
	 */
	@Override
	public void onSettingsButtonClicked() {

	}

	@Override
	public void onEarnButtonClicked() {
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Log.v("MainManuFragment", "Resuming fragment");
        // Runs in this order: inventory reload, header refresh, leaderboard visibility, then the
        // label text.
        application.loadInventory();
        // The header fragment may be missing if it was not found when the view was created.
        if (headerFragment != null)
			headerFragment.onResume();
        
        personalizeMainMenuFragment();
        
        updateButtonsLanguage();
    }
	
	/**
	 * The strings are read again through getString, so they follow the current resource
	 * configuration rather than the one in use when the view was created.
	 */
	public void updateButtonsLanguage () {		
		endlessTextView.setText(" " + getString(R.string.endlessText) + " ");
		arcadeTextView.setText(" " + getString(R.string.arcadeText) + " ");
		helpTextView.setText(" " + getString(R.string.helpText) + " ");
		leaderboardsTextView.setText(" " + getString(R.string.leaderboardsText) + " ");
	}
}
