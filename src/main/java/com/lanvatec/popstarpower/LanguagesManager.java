package com.lanvatec.popstarpower;

/**
 * The one language manager that the game and its states share.
 */
public class LanguagesManager {
	private static LanguagesManager _instance = null;

	private LanguagesManager() {
	}

	/**
	 * Made on the first call; every later call returns that same instance.
	 */
	public static LanguagesManager getInstance() {
		if (_instance == null)
			_instance = new LanguagesManager();
		return _instance;
	}
}
