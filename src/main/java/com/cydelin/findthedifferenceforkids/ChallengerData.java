/*
 * Its fields are set only by the three-argument constructor and read through getters, so the empty
 * constructor leaves name and id null.
 */
package com.cydelin.findthedifferenceforkids;

/**
 * The friend whose challenge was accepted: score to beat, name and Facebook id. The no-argument
 * constructor gives score 0 with no name and no id.
 */
public class ChallengerData {
	private int score;
	private String name;
	private String id;

	public ChallengerData() {

	}

	public ChallengerData(int score, String name, String id) {
		this.score = score;
		this.name = name;
		this.id = id;
	}

	public int getScore() {
		return score;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
