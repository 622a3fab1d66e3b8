/*
 * Holds the squares of one match as a list, tests membership, picks a middle square and prints
 * coordinates.
 */
package com.lanvatec.popstarpower;

import java.util.ArrayList;

public class Match extends ArrayList<Coord> {
	public boolean isMatched(Coord coord) {
		return contains(coord);
	}
	/**
	 * For five squares this returns index 2; an empty match gives null.
	 */
	public Coord getMidSquare() {
		if (size() > 0)
			return get(size() / 2);
		else
			return null;
	}
	
	public String toString() {
		String str = "Matches: ";
		
		for (int i=0; i<size(); i++) {
			str += "("+get(i).x +", "+get(i).y+")";
		}
		
		return str;
	}
	
}
