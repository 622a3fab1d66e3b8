package com.lanvatec.popstarpower;

import com.badlogic.gdx.InputProcessor;

/**
 * Base of the game's screens. PopStarPower calls load before resume when a state becomes current,
 * then update and render every frame, and unload once the next state has loaded. A state installs
 * itself as the input processor when its resources are ready; until then every event is ignored.
 */
public abstract class State implements InputProcessor {
	protected PopStarPower _parent;

	public State(PopStarPower parent) {
		_parent = parent;
	}

	public abstract void load();

	/**
	 * Runs after the next state has loaded, so the assets of both states are held together for a
	 * while.
	 */
	public abstract void unload();

	public void assignResources() {
	}

	public abstract void update(double deltaT);

	public abstract void render();

	public void pause() {
	}

	public void resume() {
	}

	/**
	 * Every input callback returns false by default, so a state overrides only the events it
	 * handles and leaves the rest unhandled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	public boolean touchMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
