/*
 * Holds a grid square's position plus direction, type, status and time; the no-argument
 * constructor sets every int field to -1 and time to 0 to mark an unset square.
 */
package com.lanvatec.popstarpower;

//The coordinate of the square in the terrain system.
public class Coord {
	public int x, y;
	public int dir_x, dir_y;
	public int type;
	public int status;
	public double time; 
	public Coord() {
		x = -1;
		y = -1;
		dir_x = -1;
		dir_y = -1;
		type = -1;
		status = -1;
		time = 0;
	}
	public Coord(int x_, int y_, int dir_x_, int dir_y_, int t, int s, double time_) {
		x = x_;
		y = y_;
		dir_x = dir_x_;
		dir_y = dir_y_;
		type = t;
		status = s;
		time = time_;
	}
}
