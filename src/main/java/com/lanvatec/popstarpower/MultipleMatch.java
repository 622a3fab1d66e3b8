/*
 * Reports whether a square lies in any of its matches, stopping at the first one that holds it.
 */
package com.lanvatec.popstarpower;

import java.util.ArrayList;

public class MultipleMatch extends ArrayList<Match> {
	public boolean isMatched(Coord coord) {
		int numMatches = size();

		for (int i = 0; i < numMatches; ++i) {
			if (get(i).isMatched(coord)) {
				return true;
			}
		}
	
		return false;
	}
}
