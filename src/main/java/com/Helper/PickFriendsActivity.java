/*
 * Builds its screen in code: a list filling the space above a Done button. It then asks the active
 * Facebook session for the user's friends asynchronously. The callback fills two lists in the same
 * order, friends holding the GraphUser objects and an adapter of their names, so a row's position
 * is also its index in friends. onDone maps the checked positions back through that shared index
 * and hands the result to the application object.
 */
package com.Helper;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's Facebook friends for a multiple choice. "Done" hands the checked ones to
 * FindTheDifferenceApplication.setSelectedUsers and finishes with RESULT_OK; back cancels.
 */
public class PickFriendsActivity extends Activity {
	public static final Uri FRIEND_PICKER = Uri.parse("picker://friend");

	/**
	 * Must stay in the same order as the names in the adapter; onDone reads position i as
	 * friends.get(i).
	 */
	private final List<GraphUser> friends = new ArrayList<GraphUser>();
	private ListView friendsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		friendsListView = new ListView(this);
		friendsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Height 0 with weight 1 makes the list take all the height the Done button leaves.
		layout.addView(friendsListView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button doneButton = new Button(this);
		doneButton.setText("Done");
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDone();
			}
		});
		layout.addView(doneButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		// The callback runs after onCreate has returned, while the list is still empty on screen.
		Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				// An error is only logged; the list is still rebuilt, and it is empty when users
				// is null.
				if (response != null && response.getError() != null) {
					Log.e("PickFriendsActivity", response.getError().toString());
				}
				// Cleared first, so a second callback would replace the rows rather than append to
				// them and shift every index.
				friends.clear();
				ArrayList<String> names = new ArrayList<String>();
				if (users != null) {
					for (GraphUser user : users) {
						friends.add(user);
						names.add(user.getName());
					}
				}
				friendsListView.setAdapter(new ArrayAdapter<String>(PickFriendsActivity.this,
						android.R.layout.simple_list_item_multiple_choice, names));
			}
		}).executeAsync();
	}

	private void onDone() {
		List<GraphUser> selected = new ArrayList<GraphUser>();
		SparseBooleanArray checked = friendsListView.getCheckedItemPositions();
		// Before the friends arrive, friends is empty, so Done stores an empty selection.
		for (int i = 0; checked != null && i < friends.size(); i++) {
			if (checked.get(i)) {
				selected.add(friends.get(i));
			}
		}
		((FindTheDifferenceApplication) getApplication()).setSelectedUsers(selected);
		// The result carries no data; the caller reads the choice from
		// FindTheDifferenceApplication.
		setResult(RESULT_OK);
		finish();
	}
}
