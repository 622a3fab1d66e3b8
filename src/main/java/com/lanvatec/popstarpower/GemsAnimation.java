/*
 * Keeps animation timing fields, but its constructor ignores the game passed in and draw does
 * nothing.
 */
package com.lanvatec.popstarpower;

public class GemsAnimation {
	double _animTime = 0;
	double _popUpTime = 0.5, _popSnapTime = 0.3;
	
	public GemsAnimation(PopStarPower popstar) {
	}
	
	public void draw(double deltaT, int circle_x, int circle_y, int Color, int size, int pop_rate) {
		
	}
}
