/*
 * Holds a challenge response: the first challenger's score and the responding player's score, name
 * and id. ChallengeFinishedActivity reads it when coinsPerGame is -1, showing scoreFirstChallenger
 * as the player's coins and the responder as the opponent.
 */
package com.cydelin.findthedifferenceforkids;

public class ChallengeResponseData{
	int scoreFirstChallenger;
	int scoreResponsePlayer;
	String ResponsePlayerId;
	String ResponsePlayerName;
	
	ChallengeResponseData(){
		
	}
	
	/**
	 * The name comes before the id in the parameter order, even though the id field is assigned
	 * first.
	 */
	ChallengeResponseData(int scoreFirstChallenger, int scoreResponsePlayer,String responsePlayerName, String responsePlayerId){
		this.scoreFirstChallenger=scoreFirstChallenger;
		this.scoreResponsePlayer=scoreResponsePlayer;
		this.ResponsePlayerId=responsePlayerId;
		this.ResponsePlayerName=responsePlayerName;
	}
	
	
	public int getScoreFirstChallenger() {
		return scoreFirstChallenger;
	}
	public void setScoreFirstChallenger(int scoreFirstChallenger) {
		this.scoreFirstChallenger = scoreFirstChallenger;
	}
	public int getScoreResponsePlayer() {
		return scoreResponsePlayer;
	}
	public void setScoreResponsePlayer(int scoreResponsePlayer) {
		this.scoreResponsePlayer = scoreResponsePlayer;
	}
	public String getResponsePlayerName() {
		return ResponsePlayerName;
	}
	public void setResponsePlayerName(String responsePlayerName) {
		ResponsePlayerName = responsePlayerName;
	}
	public String getResponsePlayerId() {
		return ResponsePlayerId;
	}
	public void setResponsePlayerId(String responsePlayerId) {
		ResponsePlayerId = responsePlayerId;
	}

}
