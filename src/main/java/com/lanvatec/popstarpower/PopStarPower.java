/*
 * libGDX application listener that owns the sprite batch, camera, asset manager and a name-keyed
 * table of screen states, and drives the current state each frame. changeState only records the
 * requested state and toggles ads through the host Activity, which must implement
 * IActivityRequestHandler. The swap happens at the end of render, after the batch ends: the
 * current state is paused, the new one loaded and resumed, and the replaced one unloaded at the
 * end of the following frame. resize must run before the first render, because render reads the
 * viewport that resize sets.
 */
package com.lanvatec.popstarpower;

import android.app.Activity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;

public class PopStarPower implements ApplicationListener, IActivityRequestHandler {
	public static enum Platform {
		Desktop, Android, Web,
	}
	
	/**
	 * Equals 1280/720, the virtual height divided by the virtual width.
	 */
	private static final float ASPECT_RATIO = 1.7778f;
	
	/**
	 * Virtual portrait resolution used for the camera unless the screen is exactly 480x800 or 320
	 * wide.
	 */
	public static final int VIRTUAL_WIDTH  = 720;
	public static final int VIRTUAL_HEIGHT = 1280;
	
	public static final String HISTORY_FILE = "data/sys/popstar/history.xml";
	public static final String SCORES_FILE = "data/sys/popstar/scores1.xml";

	// 左边分数表长度
	public static final int LeftScoreLen = 10;
	// 各级目标分数
	public static final int StageScore[] = {
		1000,  2500,  4000,  6000,  8000,  10000, 12000, 14000, 16000, 18000,
		20000, 22500, 25000, 27500, 30000, 32500, 35000, 37500, 40000, 43000,
		46000, 49000, 52000, 55000, 58500, 62000, 65500, 69000, 73000, 77000,
		81000, 85000, 89500, 94000, 98500, 103000,108000,113000,118000,123000,
		129000,135000,141000,147000,153000,160000,166000,172000,180000,190000
	};
	
	
	// 宫格数量
	public static final int VIRTUAL_GRID_NUM = 10;
	// 宫格宽度
	public static final int VIRTUAL_GRID_WIDTH = (VIRTUAL_WIDTH / VIRTUAL_GRID_NUM);
	// 宫格开头
	public static final int VIRTUAL_GRID_BEGIN = 485;
	// 顶部图标高度
	public static final int VIRTUAL_BANNER_HEIGHT = 75;	
	// 各级菜单开头
	public static final int VIRTUAL_MENU_BEGIN = 640;
	// 菜单之间间隔
	public static final int VIRTUAL_MENU_GAP = 128;
	// 每一关左边显示的分数
	public static final int LeftScore[] = {
		2000, 1990, 1980, 1960, 1920, 1840, 1680, 1360, 720, 0
	};

	/**
	 * Static so the host can set it before the game is constructed; render reads it to skip
	 * pointer unprojection on Android.
	 */
	public static Platform platform = Platform.Desktop;
	public boolean g_music_switch = false;
	public boolean g_sound_switch = true;
	public int game_mode = 0;
	
	/**
	 * Filled once in create; its keys are the only names changeState can switch to.
	 */
	private HashMap<String, State> _states = null;
	private State _currentState = null;
	/**
	 * _nextState is a pending switch consumed at the end of render; _oldState is the replaced
	 * state waiting to be unloaded on the next frame.
	 */
	private State _nextState    = null;
	private State _oldState     = null;
	private AssetManager _assetManager = null;
	private SpriteBatch _batch = null;
	private OrthographicCamera _camera = null;
	private Rectangle _viewport = null;
	
	private IActivityRequestHandler myRequestHandler;
	
	// 获取当前环境
	public Activity activity;
	
	// Mouse or Touch position
	private Vector3 _mousePos = null;
	
	public PopStarPower(Activity activity) {
		super();
		// The cast throws ClassCastException if the activity does not implement
		// IActivityRequestHandler; the banner starts hidden.
		myRequestHandler = (IActivityRequestHandler)activity;
		myRequestHandler.showAds(false);
		
		this.activity = activity;
	}
	
	@Override
	public void create() {
		_languagesManager = LanguagesManager.getInstance();
		
		_mousePos = new Vector3();
		_assetManager = new AssetManager();
		_states = new HashMap<String, State>();
		// Blocks until queued assets finish loading; the manager was created on the line above, so
		// nothing is queued yet.
		_assetManager.finishLoading();
		// Draws a region at its own size as the batch of the states' libGDX did: the absolute width
		// and height, whatever the region's flip.
		_batch = new SpriteBatch() {
			@Override
			public void draw(com.badlogic.gdx.graphics.g2d.TextureRegion region, float x, float y) {
				draw(region, x, y, Math.abs(region.getRegionWidth()), Math.abs(region.getRegionHeight()));
			}
		};
		Gdx.input.setCursorCatched(true);
		// A screen of exactly 480x800, or any screen 320 wide, gets a camera of that size; all
		// others use 720x1280. setToOrtho(true, ...) points y downward from the top-left, matching
		// touch coordinates.
		if (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 800)
		{
			_camera = new OrthographicCamera(480, 800);
			_camera.setToOrtho(true, 480, 800);
		}else if (Gdx.graphics.getWidth() == 320)
		{
			_camera = new OrthographicCamera(320, 480);
			_camera.setToOrtho(true, 320, 480);
		}else
		{
			_camera = new OrthographicCamera(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
			_camera.setToOrtho(true, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		}
		Gdx.input.setCursorCatched(true);
		// Names registered here are the only ones changeState can switch to; "StateQuit" is
		// handled separately.
		_states.put("StateGame", new StateGame(this));
		_states.put("StateMenu", new StateMenu(this));
		_states.put("StateRank", new StateRank(this));
		_states.put("StateHelp", new StateHelp(this));
		
		// Only schedules the menu; it becomes current at the end of the first render.
		changeState("StateMenu");
		
	}

	@Override
	public void dispose() {
		_assetManager.dispose();
		_batch.dispose();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void render() {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		_camera.update();
		
		// Uses the rectangle built in resize, which is null until resize has run.
		Gdx.gl.glViewport((int)_viewport.x, (int)_viewport.y, (int)_viewport.width, (int)_viewport.height);
		
		_batch.begin();
		_batch.setProjectionMatrix(_camera.combined);
		

		// The state first updates with this frame's delta in seconds, then draws into the batch
		// opened above.
		if(_currentState != null) {
			_currentState.update(Gdx.graphics.getDeltaTime());
			_currentState.render();
		}
		
		// On desktop and web the pointer is mapped into camera space each frame; the y-down camera
		// keeps the result aligned with screen y.
		if(PopStarPower.platform != PopStarPower.Platform.Android){
			_mousePos.x = Gdx.input.getX();
			_mousePos.y = Gdx.input.getY();
			
			_camera.unproject(_mousePos);
		}

		_batch.end();
		// Unloading runs before the state change, so a state replaced in this frame is unloaded
		// only at the end of the next frame.
		performPendingAssetsUnloading();
		performPendingStateChange();
	}

	@Override
	public void resize(int width, int height) {
		
		// Example: a 720x1280 window gives 0.5625, below ASPECT_RATIO, so the taller branch runs
		// with scale 720/720 = 1 and a y offset of (1280 - 1280)/2 = 0.
		float aspectRatio = (float)width/height;
	
		// the computed offsets are not used; the viewport always covers the whole screen
		Vector2 origin = new Vector2(0.0f,0.0f);

		// The branches test the current Gdx.graphics size rather than the width and height
		// arguments, choosing the same base size the camera uses in create.
		if (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 800)
		{
			if (aspectRatio > ASPECT_RATIO)
			{
				// wider than the game 
				float scaleFactor = (float)height/800;
				origin.x = (width - 480*scaleFactor)/2.0f;
			}
			else if (aspectRatio < ASPECT_RATIO)
			{								
				// taller than the game
				float scaleFactor = (float)width/480;
				origin.y = (height - 800*scaleFactor)/2.0f;
			}
		}
		else if (Gdx.graphics.getWidth() == 320)
		{
			if (aspectRatio > ASPECT_RATIO)
			{
				// wider than the game 
				float scaleFactor = (float)height/480;
				origin.x = (width - 320*scaleFactor)/2.0f;
			}
			else if (aspectRatio < ASPECT_RATIO)
			{								
				// taller than the game
				float scaleFactor = (float)width/320;
				origin.y = (height - 480*scaleFactor)/2.0f;
			}
		}else 
		{
			if (aspectRatio > ASPECT_RATIO)
			{
				// wider than the game 
				float scaleFactor = (float)height/VIRTUAL_HEIGHT;
				origin.x = (width - VIRTUAL_WIDTH*scaleFactor)/2.0f;
			}
			else if (aspectRatio < ASPECT_RATIO)
			{								
				// taller than the game
				float scaleFactor = (float)width/VIRTUAL_WIDTH;
				origin.y = (height - VIRTUAL_HEIGHT*scaleFactor)/2.0f;
			}
		}

		_viewport = new Rectangle(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public void resume() {
	}
	
	public void setMusicSwitch(boolean show) {
		g_music_switch = show;
	}
	
	public boolean getMusicSwitch() {
		return g_music_switch;
	}
	
	public void setSoundSwitch(boolean show) {
		g_sound_switch = show;
	}
	
	public boolean getSoundSwitch() {
		return g_sound_switch;
	}
	
	public void setGameMode(int mode) {
		game_mode = mode;
	}
	
	public int getGameMode() {
		return game_mode;
	}
	
	public Activity getContext() {
		return activity;
	}
	
	
	/**
	 * For "StateQuit" it calls Gdx.app.exit and carries on; that name is not in the table, so it
	 * returns false. Any unknown name also returns false and sets _nextState to null, which
	 * cancels a switch requested earlier in the frame.
	 */
	public boolean changeState(String stateName) {
		
		if(stateName.equals("StateQuit")) {
			Gdx.app.exit();
		}
		
		// change ads
		if ( stateName.equals("StateGame"))
		{
			// The banner is shown only when the game state is requested; every other name, even an
			// unknown one, hides it.
			myRequestHandler.showAds(true);
		}else
		{
			myRequestHandler.showAds(false);
		}
		
		_nextState = _states.get(stateName);
		return (_nextState != null);
	}

	public AssetManager getAssetManager() {
		return _assetManager;
	}

	public SpriteBatch getSpriteBatch() {
		return _batch;
	}
	public OrthographicCamera getCamera() {
		return _camera;
	}

	/**
	 * Runs after the batch ends. Pause comes before the swap and load before resume. The input
	 * processor is cleared on every switch and not restored here, while back-key catching is
	 * turned on again for each new state.
	 */
	private void performPendingStateChange() {
		
		if(_nextState != null) {
			if(_currentState != null) {
				_currentState.pause();
			}
			Gdx.input.setInputProcessor(null);
			_oldState = _currentState;
			_currentState = _nextState;
			_currentState.load();
			_nextState = null;
			_currentState.resume();
			Gdx.input.setCatchBackKey(true);
		}
	}
	
	/**
	 * Unloads the replaced state only if it differs from the current one. Switching to the state
	 * that is already current reloads and resumes it, and it stays in _oldState without being
	 * unloaded.
	 */
	private void performPendingAssetsUnloading() {
		if(_oldState != null) {
			if(_oldState != _currentState) {
				_oldState.unload();
				_oldState = null;
			}
		}
	}
	
	/**
	 * Set from LanguagesManager.getInstance in create and null before that.
	 */
	LanguagesManager _languagesManager = null;

	/**
	 * This object's own showAds does nothing; changeState reaches the host through
	 * myRequestHandler instead.
	 */
	@Override
	public void showAds(boolean show) {
	}
}
