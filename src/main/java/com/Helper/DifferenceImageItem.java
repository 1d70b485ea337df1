/*
 * Holds a rectangle whose corner coordinates are halved on construction, plus a pass flag.
 */
package com.Helper;

public class DifferenceImageItem {
	   public int x1 = 0,x2 = 0,y1 = 0,y2 = 0;
	   public boolean pass = false;
	   public DifferenceImageItem (int x1,int y1,int x2,int y2){
		   this.x1 = x1 /2;this.y1 = y1/2;this.x2 = x2/2;this.y2 = y2/2;
	   }
	   public DifferenceImageItem (){
	
	   }
}
