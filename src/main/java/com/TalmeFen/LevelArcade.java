/*
 * Holds one arcade level's number, score and star count; the no-argument constructor gives level 1
 * with a score of 0 and no stars.
 */
package com.TalmeFen;

public class LevelArcade {
	
	int starsNum, lvl, score;
	
	public LevelArcade(){
		lvl=1;
		score=0;
		starsNum=0;
	}
	public LevelArcade(int level, int score, int stars){
		lvl=level;
		this.score=score;
		this.starsNum=stars;
	}
	public int getStarsNum(){
		return starsNum;
	}
	public int getLevelNum(){
		return lvl;
	}
	public int getLevelScore(){
		return score;
	}
	public void setStarsNum(int num){
		starsNum=num;
	}
	public void setLevelNum(int l){
		lvl=l;
	}
	public void setLevelScore(int s){
		score=s;
	}
}
