/*
 * A row that never changes after construction. The constructor's name is stored as firstName.
 * compareTo looks only at score, so two entries with equal scores compare as equal whatever their
 * ids or names.
 */
package com.cydelin.findthedifferenceforkids;

/**
 * One leaderboard row: a Facebook user's id, name and score. Ordered by score, lowest first; the
 * leaderboard sorts with Collections.reverseOrder() to show the highest first.
 */
public class ScoreboardEntry implements Comparable<ScoreboardEntry> {
	private String id;
	private String firstName;
	private int score;

	public ScoreboardEntry(String id, String name, int score) {
		this.id = id;
		this.firstName = name;
		this.score = score;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public int getScore() {
		return score;
	}

	@Override
	public int compareTo(ScoreboardEntry another) {
		// Integer.compare gives the sign without subtracting, so extreme scores such as
		// Integer.MIN_VALUE against 1 cannot overflow into the wrong order.
		return Integer.compare(score, another.score);
	}
}
