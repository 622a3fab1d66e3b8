/*
 * Runs the help screen as a state: the constructor loads the loading-animation textures at once
 * and picks an image folder from the screen size, load() queues the help assets, and update()
 * polls them until assignResources() can build the regions and switch from Loading to Active.
 * render() draws the background, then either the loading bubbles or the help panel and two
 * buttons. The touch handlers share the two clicked flags: getOption_MenuButton sets them from the
 * pointer, render_ShowButton draws pressed frames from them, and touchUp acts on them to open the
 * menu or start a game. resume() clears the flags and goes back to Loading.
 */
package com.lanvatec.popstarpower;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

public class StateHelp extends com.lanvatec.popstarpower.State{
	/**
	 * Loading lasts until the asset manager reports every queued file done; then update() moves to
	 * Active.
	 */
	private enum State
	{
		Loading,
		Active,
		BuyIn		
	}
	private State	_state;
	
	private TextureRegion[] _imgLoading;
	private TextureRegion[] _imgLoadBubble;
	private int _global_offset_x;
	private int _global_offset_y;
	
	private TextureRegion _imgHelpTitle;
	private TextureRegion _imgHelpBg;
	private TextureRegion _imgHelpDetail;
	
	/**Sound*/
	private	Sound	_selectSFX;
	private TextureRegion[] _imgMenu;
	private TextureRegion _imgBoard;
	/**按下之前的触碰位置*/
	private Vector3 _mousePos = null;
	private boolean _isGoBackClicked = false;
	private boolean _isGameAgainClicked = false;
	private int _bubble_circle = 0;
	/**
	 * Drawing size used by all layout math; set once in the constructor.
	 */
	private final int GDX_W;
	private final int GDX_H;
	private String	img_path;
	public StateHelp(PopStarPower parent) {
		super(parent);
		LanguagesManager.getInstance();
		_state = State.Loading;
		
		AssetManager assetMgr = _parent.getAssetManager();
		String	load_path;
		int 	load_string_width;
		// 320-wide screens take the small folder, whose load-font rows are 19 pixels tall; other
		// screens use 38-pixel rows.
		if(Gdx.graphics.getWidth()==320)
		{
			load_string_width = 19;
			load_path = "data/img_320/";
		}
		else
		{
			load_string_width = 38;
			load_path = "data/img/";
		}
		assetMgr.load(load_path+"load_font.png", Texture.class);
		assetMgr.load("data/img_normal/protectdart.png", Texture.class);
		assetMgr.load("data/img_normal/game_bg.png", Texture.class);		
		// finishLoading blocks, so these textures are ready for the loading screen that render()
		// draws before load()'s assets arrive.
		assetMgr.finishLoading();

		_imgBoard = new TextureRegion(assetMgr.get("data/img_normal/game_bg.png", Texture.class));
		_imgBoard.flip(false, true);

		_imgLoadBubble = new TextureRegion[5];
		for(int i=0;i<5;i++)
		{
			// The strip holds five 122x122 frames side by side, so frame i starts at x = i*122.
			_imgLoadBubble[i] = new TextureRegion(assetMgr.get("data/img_normal/protectdart.png", Texture.class), i*122, 0, 122, 122);
			_imgLoadBubble[i].flip(false, true);
		}
		
		_imgLoading = new TextureRegion[3];
		for(int i=0;i<3;i++)
		{
			// Labels are stacked bands, each load_string_width tall and twice as wide; with 38,
			// label 2 starts at y=76 and is 76 wide.
			_imgLoading[i] = new TextureRegion(assetMgr.get(load_path+"load_font.png", Texture.class), 0, load_string_width*i, load_string_width*2, load_string_width);
			_imgLoading[i].flip(false, true);
		}
		
		_mousePos = new Vector3();

		// The real screen size is used only for 720-wide, 480x800 or 320-wide screens; any other
		// screen draws at PopStarPower's virtual size.
		if (Gdx.graphics.getWidth() == 720 || (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 800) || Gdx.graphics.getWidth() == 320) {
			GDX_W = Gdx.graphics.getWidth();
		    GDX_H = Gdx.graphics.getHeight();
		} else {
			GDX_W = PopStarPower.VIRTUAL_WIDTH;
			GDX_H = PopStarPower.VIRTUAL_HEIGHT;
		}
		// The folder follows GDX_W, not the raw width, so screens using the virtual size pick the
		// folder from the virtual width.
		if(GDX_W==720)
			img_path = "data/img_720/";
		else if(GDX_W==320)
			img_path = "data/img_320/";
		else
			img_path = "data/img/";
	}

	@Override
	public void load() {
		AssetManager assetMgr = _parent.getAssetManager();
		assetMgr.load("data/img_normal/menu_name.png", Texture.class);
		assetMgr.load("data/img_normal/help_title.png", Texture.class);
		assetMgr.load(img_path+"help_detail.png", Texture.class);
		assetMgr.load(img_path+"score_bg.png", Texture.class);
		
		assetMgr.load("data/sound/EffectSelectStar.wav", Sound.class);
	}

	@Override
	public void unload() {
		_selectSFX = null;
		AssetManager assetMgr = _parent.getAssetManager();
		assetMgr.unload("data/img_normal/menu_name.png");
		assetMgr.unload("data/img_normal/help_title.png");
		assetMgr.unload(img_path+"help_detail.png");
		assetMgr.unload(img_path+"score_bg.png");
		assetMgr.unload("data/sound/EffectSelectStar.wav");
	}

	@Override
	public void assignResources() {
		AssetManager assetMgr=_parent.getAssetManager();
		_selectSFX=assetMgr.get("data/sound/EffectSelectStar.wav",Sound.class);
		
		_imgHelpBg = new TextureRegion(assetMgr.get(img_path+"score_bg.png", Texture.class));
		_imgHelpBg.flip(false, true);
		
		_imgHelpDetail = new TextureRegion(assetMgr.get(img_path+"help_detail.png", Texture.class));
		_imgHelpDetail.flip(false, true);
		
		_imgHelpTitle = new TextureRegion(assetMgr.get("data/img_normal/help_title.png", Texture.class));
		_imgHelpTitle.flip(false, true);
		
		_imgMenu = new TextureRegion[6];
		for(int j=0;j<3;j++)
		{
			_imgMenu[j*2] = new TextureRegion(assetMgr.get("data/img_normal/menu_name.png", Texture.class), j*200, 0, 200, 60);
			_imgMenu[j*2].flip(false, true);
			_imgMenu[j*2+1] = new TextureRegion(assetMgr.get("data/img_normal/menu_name.png", Texture.class), j*200, 61, 200, 60);
			_imgMenu[j*2+1].flip(false, true);
		}
		// The processor is set only after _imgMenu exists, since getOption_MenuButton reads
		// _imgMenu[0] on each touch.
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void update(double deltaT) {
		if (_state == State.Loading) {
			AssetManager assetMgr = _parent.getAssetManager();
			// update() returns true once the queue is empty; assignResources then runs once per
			// Loading phase.
			if (assetMgr.update()) {
				assignResources();
				_state = State.Active;
			}
		}
	}

	@Override
	public void render() {
		SpriteBatch sb = _parent.getSpriteBatch();

		// A 0.95 tint slightly darkens the background.
		sb.setColor(0.95f, 0.95f, 0.95f, 1);
		sb.draw(_imgBoard, 0, 0, GDX_W, GDX_H);
		sb.setColor(0.95f, 0.95f, 0.95f, 1);
		
		if (_state == State.Loading) {
			showLoading(sb);
		}
		else {
			sb.setColor(1.0f, 1.0f, 1.0f, 1);
			sb.draw(_imgHelpTitle, (GDX_W-_imgHelpTitle.getRegionWidth())/2 , GDX_H/40);
			// The panel is drawn at 25% alpha behind the detail image, which is drawn fully
			// opaque.
			sb.setColor(1.0f, 1.0f, 1.0f, 0.25f);
			if(GDX_W==320)
			{
				sb.draw(_imgHelpBg, GDX_W/15, GDX_H/60 - 1.5f*_imgHelpTitle.getRegionHeight(), GDX_W*13/15, GDX_H*2/3);
				sb.setColor(1.0f, 1.0f, 1.0f, 1);
				sb.draw(_imgHelpDetail, GDX_W/12, GDX_H/60 - 1.6f*_imgHelpTitle.getRegionHeight());
			}
			else
			{
				// For a 720 width the panel starts at x=60 and is 600 wide and 3/4 of the height
				// tall; subtracting the negative flipped title height pushes it 1.5 title heights
				// down.
				sb.draw(_imgHelpBg, GDX_W/12, GDX_H/40 - 1.5f*_imgHelpTitle.getRegionHeight(), GDX_W-GDX_W/6, GDX_H*3/4);
				sb.setColor(1.0f, 1.0f, 1.0f, 1);
				sb.draw(_imgHelpDetail, GDX_W/8, GDX_H/40 - 2f*_imgHelpTitle.getRegionHeight());
			}
			render_ShowButton();
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Returning false on every path lets other input processors see the event too.
		if (button != Buttons.LEFT) {
			return false;
		}
		getOption_MenuButton();
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Dragging re-tests the pointer, so sliding off a button clears its flag before release.
		getOption_MenuButton();
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (button != Buttons.LEFT) {
			return false;
		}
		// The two x-ranges are disjoint, so at most one flag is set and only one state change
		// happens.
		if(_isGoBackClicked)
			_parent.changeState("StateMenu");
		if(_isGameAgainClicked)
		{
			// Game mode 2 is set before the state change.
			_parent.setGameMode(2);
			_parent.changeState("StateGame");
		}
			
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		Log.e("keyDown","arg0="+keycode);
		// Pressing BACK plays the select sound when sound is on; the menu switch waits for keyUp.
		if(keycode==Keys.BACK && _parent.getSoundSwitch())
			_selectSFX.play();
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if(keycode==Keys.BACK)
			_parent.changeState("StateMenu");
		return false;
	}		
	
	@Override
	public void resume()
	{
		// Clearing the flags stops a stale press from firing on return, and Loading makes update()
		// reassign resources.
		_isGoBackClicked = false;
		_isGameAgainClicked = false;
		_state = State.Loading;
	}	
	
	private void getOption_MenuButton()
	{
		// Reads the pointer from Gdx.input rather than the handler arguments; unproject maps
		// screen pixels into the camera's coordinates.
		_mousePos.x = Gdx.input.getX();
        _mousePos.y = Gdx.input.getY();
        _parent.getCamera().unproject(_mousePos);
        
		int offset_y = GDX_H*6/7;
		int offset_x = 40;
		// the flipped region's height is negative, so this is positive: the buttons extend down
		// from offset_y
		int offset_height = -_imgMenu[0].getRegionHeight()*(GDX_W/2-offset_x)/_imgMenu[0].getRegionWidth();

        if(_mousePos.y>=offset_y && _mousePos.y<=(offset_y+offset_height))
        {
	        // Left half, less 20-pixel margins, is back; the right half is play again. At width
	        // 720 back is x in (20,340) and play again (380,700), with a band 60*320/200 = 96
	        // tall.
	        if(_mousePos.x>(offset_x/2) && _mousePos.x<(GDX_W/2-offset_x/2))
	        {
	        	_isGoBackClicked = true;
	        }
	        else
	        	_isGoBackClicked = false;
	        
	        if(_mousePos.x>(GDX_W/2+offset_x/2) && _mousePos.x<(GDX_W-offset_x/2))
	        {
	        	_isGameAgainClicked = true;
	        }
	        else
	        	_isGameAgainClicked = false;
        }
        else
        {
        	_isGoBackClicked = false;
        	_isGameAgainClicked = false;
        }
	}
	
	private void showLoading(SpriteBatch sb)
	{
		_global_offset_x = GDX_W/4;
		_global_offset_y = GDX_H*3/5;
		TextureRegion img;

		// Counter runs 0..50, so anim_frame is 0..5 and each frame lasts 10 render calls, not a
		// fixed time. The 2*i shift makes the three bubbles show different frames.
		_bubble_circle ++;
		if(_bubble_circle>50)
			_bubble_circle = 0;
		int anim_frame = _bubble_circle/10;
		for(int i=0;i<3;i++)
		{
			img = _imgLoading[i];
			// Each bubble is a square of side W/4, centred at x = W/4 + W*i/4 and y = 3H/5.
			sb.draw(_imgLoadBubble[(anim_frame+2*i)%5], _global_offset_x - _global_offset_x/2+GDX_W*i/4, _global_offset_y - _global_offset_x/2, _global_offset_x, _global_offset_x);
			sb.draw(img, _global_offset_x+GDX_W*i/4 - img.getRegionWidth()/2, _global_offset_y + img.getRegionHeight()/2);
		}
	}
	
	public void render_ShowButton()
	{
		SpriteBatch sb = _parent.getSpriteBatch();
		TextureRegion img;
        int offset_y = GDX_H*6/7;
        int offset_x = 40;
        // The negated height of the flipped region draws each button down from offset_y, the same
        // direction as the hit band in getOption_MenuButton.
        int offset_height = -_imgMenu[0].getRegionHeight()*GDX_W/720;
        // Sizes scale the 200x60 region by W/720; at width 320 a button draws 88 by 26 pixels.
        int offset_width = _imgMenu[0].getRegionWidth()*GDX_W/720;
        
        // Centres the pair with a 40-pixel gap; at width 720 it is (720-40-400)/2 = 140, so back
        // spans 140..340.
        offset_x = (GDX_W-offset_x-2*offset_width)/2; 
        
        if(_isGoBackClicked)
    		img = _imgMenu[1];
    	else
    		img = _imgMenu[0];
    	sb.draw(img, offset_x, offset_y, offset_width, offset_height);

    	if(_isGameAgainClicked)
    		img = _imgMenu[5];
    	else
    		img = _imgMenu[4];
    	// The play-again button mirrors back's position from the right edge.
    	sb.draw(img, GDX_W-offset_x-offset_width, offset_y, offset_width, offset_height);
	} 
}
