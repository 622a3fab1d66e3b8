/*
 * Shows the local ranking screen. While its assets load, it draws an animated loading indicator
 * over the menu background; afterwards it draws the game background, a score panel filled by
 * ScoreTable, and two buttons. The constructor loads the loading-screen textures at once and picks
 * a layout size and asset folder from the screen resolution. load queues the screen's own assets,
 * update polls AssetManager until they are all in, and assignResources then builds the regions and
 * switches to Active. Touch down and drag set the button flags, and touch up acts on them; resume
 * puts the screen back into Loading with both flags cleared.
 */
package com.lanvatec.popstarpower;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

public class StateRank extends com.lanvatec.popstarpower.State {
	TextureRegion[] _imgLoadBubble;		//Loading的转圈气泡图片
	TextureRegion[] _imgLoading;		//Loading的文字图片
	TextureRegion _imgBg;				//背景图片	
	TextureRegion[] _imgMenu;			//菜单按钮
	TextureRegion _imgBoard;			//桌子背景图片
	TextureRegion _imgScoreBg;			//计分板背景图片
	TextureRegion _imgScoreTableTitle;	//计分板标题
	TextureRegion _imgFontLocalRank;	//本地排名标题
	TextureRegion _imgFontStartGame,	//开始游戏标题
					_imgFontBack;	//返回标题
	ScoreTable _scoreTable;				//本地排名的计分板
	/**
	 * One vector is reused for every hit test, since unproject writes the converted point back
	 * into it.
	 */
	Vector3 _mousePos = null;
	/**
	 * Written only by getOption_MenuButton, and read by touchUp to act and by render_ShowButton to
	 * pick the pressed frame.
	 */
	boolean _isGoBackClicked = false, _isGameAgainClicked = false;//菜单按钮的点击状态
	
	/**
	 * The layout size used by every draw call and hit test, fixed once in the constructor.
	 */
	private final int GDX_W, GDX_H;
	private String img_path;
	
	Sound _selectSFX;

	private enum State {
		Loading, Active, BuyIn
	};

	private State _state;
	/**
	 * Counts showLoading calls, not elapsed time, so the bubble animation speed follows the render
	 * rate.
	 */
	int _bubble_circle = 0;
	int _global_offset_x;
	int _global_offset_y;

	public StateRank(PopStarPower parent) {
		super(parent);
		LanguagesManager.getInstance();
		_state = State.Loading;
		
		//--------------------------------------------------------------------------------------------------
		// 读取LOAD界面资源
		//--------------------------------------------------------------------------------------------------
		AssetManager assetManager = _parent.getAssetManager();
		String load_path;
		int load_string_width	= 0;
		// The loading assets are chosen from the real screen width, while img_path below follows
		// GDX_W.
		if (Gdx.graphics.getWidth() == 320) {
			load_path = "data/img_320/";//320*480
			load_string_width = 19;
		} else 
		{
			load_path = "data/img/";
			load_string_width = 38;
		}
		assetManager.load(load_path + "load_font.png",Texture.class);
		assetManager.load("data/img_normal/protectdart.png", Texture.class);
		assetManager.load("data/img_normal/menu_bg.jpg", Texture.class);
		// Blocks until these three textures are in memory, so the loading screen can be drawn from
		// the first frame; the assets queued in load are polled in update instead.
		assetManager.finishLoading();

		// 背景图片
		_imgBoard = new TextureRegion(assetManager.get("data/img_normal/menu_bg.jpg", Texture.class));
		_imgBoard.flip(false, true);
		// 气泡转圈图片
		_imgLoadBubble = new TextureRegion[5];
		for (int i = 0; i < 5; i++) {
			// The five bubble frames sit side by side in one strip, frame i starting at x = 122 *
			// i.
			_imgLoadBubble[i] = new TextureRegion(assetManager.get("data/img_normal/protectdart.png", Texture.class),
					122 * i, 0, 122, 122);
			_imgLoadBubble[i].flip(false, true);
		}
		// 文字图片
		_imgLoading = new TextureRegion[3];
		for (int i = 0; i < 3; i++) {
			// Row i starts at y = w * i and is 2w wide and w high; with data/img/ (w = 38) the
			// rows are 76x38 at y = 0, 38 and 76.
			_imgLoading[i] = new TextureRegion(assetManager.get(load_path + "load_font.png", Texture.class), 0,
					load_string_width * i, load_string_width * 2, load_string_width);
			_imgLoading[i].flip(false, true);
		}
		_mousePos = new Vector3();
		//--------------------------------------------------------------------------------------------------
		// 根据手机分辨率,设定屏幕宽度(480*800,720*1280,320)
		//--------------------------------------------------------------------------------------------------
		if (Gdx.graphics.getWidth() == 720	||
			Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 800 ||
			Gdx.graphics.getWidth() == 320) {
			GDX_W = Gdx.graphics.getWidth();
			GDX_H = Gdx.graphics.getHeight();
		} else 
		{    //缺省是720*1280
			GDX_W = PopStarPower.VIRTUAL_WIDTH;
			GDX_H = PopStarPower.VIRTUAL_HEIGHT;
		}
		if (GDX_W == 720) {
			img_path = "data/img_720/";
		} else if (GDX_W == 320) {
			img_path = "data/img_320/";
		} else 
		{
			img_path = "data/img/";
		}
	}

	@Override
	public void load() {
		AssetManager assetManager = _parent.getAssetManager();
		// Flipping the font keeps its glyphs upright alongside the regions that are flipped with
		// flip(false, true).
		BitmapFontLoader.BitmapFontParameter fontParameters = new BitmapFontLoader.BitmapFontParameter();
		fontParameters.flip = true;
		assetManager.load("data/img_normal/menu_name.png", Texture.class);
		assetManager.load("data/img_normal/game_bg.png", Texture.class);
		assetManager.load(img_path + "Font_Score_Title.png", Texture.class);
		assetManager.load(img_path + "score_bg.png", Texture.class);
		assetManager.load(img_path + "img_ButtonFont.png", Texture.class);
		assetManager.load(img_path + "buttonS.png", Texture.class);
		assetManager.load(img_path + "buttonU.png", Texture.class);
		assetManager.load(img_path + "RankFont.png",Texture.class);
		assetManager.load(img_path + "You.png", Texture.class);
		assetManager.load(img_path+"normalFont.fnt", BitmapFont.class,fontParameters);
		assetManager.load("data/sound/EffectSelectStar.wav", Sound.class);
	}

	@Override
	public void unload() {
		_selectSFX = null;
		AssetManager assetManager = _parent.getAssetManager();
		assetManager.unload("data/img_normal/menu_name.png");
		assetManager.unload("data/img_normal/game_bg.png");
		assetManager.unload(img_path+ "Font_Score_Title.png");
		assetManager.unload(img_path+ "score_bg.png");
		assetManager.unload(img_path+ "img_ButtonFont.png");
		assetManager.unload(img_path+ "buttonS.png");
		assetManager.unload(img_path+ "buttonU.png");
		assetManager.unload(img_path+ "RankFont.png");
		assetManager.unload(img_path+ "You.png");
		assetManager.unload("data/sound/EffectSelectStar.wav");
		assetManager.unload(img_path+"normalFont.fnt");
	}

	@Override
	public void assignResources() {
		AssetManager assetManager = _parent.getAssetManager();
		_selectSFX = assetManager.get("data/sound/EffectSelectStar.wav", Sound.class);
		// 背景图片
		_imgBg = new TextureRegion(assetManager.get("data/img_normal/game_bg.png", Texture.class));
		_imgBg.flip(false, true);

		// 菜单按钮(偶数为普通状态,奇数为按下状态)
		_imgMenu = new TextureRegion[6];
		// Column i starts at x = 200 * i; the normal row starts at y = 0 and the pressed row at y
		// = 61, one pixel below the 60-pixel normal row.
		for (int i = 0; i < 3; i++) {
			_imgMenu[i * 2] = new TextureRegion(assetManager.get("data/img_normal/menu_name.png", Texture.class), i * 200, 0, 200,
					60);
			_imgMenu[i * 2].flip(false, true);
			_imgMenu[i * 2 + 1] = new TextureRegion(assetManager.get("data/img_normal/menu_name.png", Texture.class), i * 200, 61, 200,
					60);
			_imgMenu[i * 2 + 1].flip(false, true);
		}
		_imgScoreBg = new TextureRegion(assetManager.get(img_path + "score_bg.png", Texture.class));
		_imgScoreBg.flip(false, true);
		_imgScoreTableTitle = new TextureRegion(assetManager.get(img_path + "Font_Score_Title.png", Texture.class));
		_imgScoreTableTitle.flip(false, true); 
		// The 320 layout uses a half-size title region, 70x18 against 140x36.
		if(GDX_W==320){
			_imgFontLocalRank=new TextureRegion(assetManager.get(img_path + "RankFont.png", Texture.class),		
					0,0,70,18);
		}else if(GDX_W==720){
			_imgFontLocalRank=new TextureRegion(assetManager.get(img_path + "RankFont.png", Texture.class),		
					0,0,140,36);
		}else{
			_imgFontLocalRank=new TextureRegion(assetManager.get(img_path + "RankFont.png", Texture.class),		
					0,0,140,36);
		}
		_imgFontStartGame = new TextureRegion(assetManager.get(img_path + "img_ButtonFont.png", Texture.class),		
				0, 68, 127, 33);
		_imgFontBack = new TextureRegion(assetManager.get(img_path + "img_ButtonFont.png", Texture.class),		
				0, 102, 127, 33);
		_imgFontLocalRank.flip(false, true);
		_imgFontStartGame.flip(false, true);
		_imgFontBack.flip(false, true);
		_scoreTable = new ScoreTable(_parent, 0);
		// Touches and keys go to this state only from this point on, after every region and the
		// sound have been assigned.
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void update(double deltaT) {
		if (_state == State.Loading) {
			AssetManager assetManager = _parent.getAssetManager();
			// Each call loads a slice of the queue and returns true only once it is empty; the
			// state change then keeps assignResources from running a second time.
			if (assetManager.update()) {
				assignResources();
				_state = State.Active;
			}
		}
	}

	@Override
	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
		// A slight grey tint is applied to the background and the buttons; render_ShowScoreTable
		// changes the colour afterwards.
		batch.setColor(0.95f, 0.95f, 0.95f, 1f);
		if (_state == State.Loading) {
			batch.draw(_imgBoard, 0, 0,GDX_W,GDX_H);
			showLoading(batch);
		} else {
			/* 游戏背景 */
			batch.draw(_imgBg, 0, 0,GDX_W,GDX_H);
			
			// The buttons are drawn before the score table because the table leaves the batch
			// colour at alpha 0.3, which would otherwise fade them.
			render_ShowButton();
			render_ShowScoreTable();
		}
	}

	/**
	 * Called when the screen was touched or a mouse button was pressed.
	 * 
	 * @param x
	 * @param y
	 * @param pointer
	 * @param button
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Only the left button updates the flags; other buttons leave them as they were.
		if (button == Buttons.LEFT){
			getOption_MenuButton();
		}
		return false;
	}

	/**
	 * Called when a finger or the mouse was dragged.
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Rechecking on each drag clears a flag when the finger slides off a button, so a release
		// elsewhere does nothing.
		getOption_MenuButton();
		return false;
	}

	/**
	 * Called when a finger was lifted or a mouse button was released.
	 * 
	 * @param button
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (button == Buttons.LEFT) {

			// The two x ranges in getOption_MenuButton do not overlap, so at most one of these
			// branches runs.
			if (_isGoBackClicked) {
				_parent.changeState("StateMenu");
			}
			if (_isGameAgainClicked) {
				// Mode 2 is set before the state change, so StateGame is entered with that mode
				// already in place.
				_parent.setGameMode(2);
				_parent.changeState("StateGame");
			}
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		Log.e("keyDown", "arg0="+keycode);
		// On the back key, keyDown plays the click sound while sound is on, and keyUp leaves for the
		// menu.
		if(keycode == Keys.BACK && _parent.getSoundSwitch()){
			_selectSFX.play();
		}
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode) {
		if(keycode == Keys.BACK){				
			_parent.changeState("StateMenu");
		}
		return false;
	}
	
	/**
	 * Called when the game is resumed. Resets the button states and reloads the resources.
	 */
	@Override
	public void resume() {
		// Going back to Loading makes update call assignResources again once the queue is empty,
		// rebuilding the regions and re-registering input.
		_isGoBackClicked = false;
		_isGameAgainClicked = false;
		_state = State.Loading;
	}

	/**
	 * 根据触摸位置设定菜单按钮的点击状态
	 */
	private void getOption_MenuButton() {
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		// Converts the screen position into the camera's coordinates, the same space the buttons
		// are drawn in.
		_parent.getCamera().unproject(_mousePos);
		// Button band starts 6/7 down the screen and extends down from offset_y, as the buttons are
		// drawn with the flipped region's negated height.
		int offset_y = GDX_H * 6/ 7;
		int offset_height = GDX_W / 2 - 40;
		// Height follows the button aspect ratio at width GDX_W/2-40; for 720 that is 60*320/200
		// = 96.
		offset_height = -_imgMenu[0].getRegionHeight() * offset_height / _imgMenu[0].getRegionWidth();
		if (_mousePos.y >= offset_y && _mousePos.y <= (offset_y + offset_height)) {
			// At width 720 the left zone is 20 < x < 340 and the right zone is 380 < x < 700; the
			// 40-pixel gap between them sets neither flag.
			if (_mousePos.x > 20 && _mousePos.x < (GDX_W / 2 - 20))
				_isGoBackClicked = true;
			else 
				_isGoBackClicked = false;
			if (_mousePos.x > (GDX_W / 2 + 20) && _mousePos.x < (GDX_W - 20))
				_isGameAgainClicked = true;
			else
				_isGameAgainClicked = false;
		} else {
			_isGameAgainClicked = false;
			_isGoBackClicked = false;
		}
	}

	private void showLoading(SpriteBatch batch) {
		TextureRegion img;
		// At width 720 the bubbles are 180x180 squares with left edges at 90, 270 and 450, so they
		// are centred on x = 180, 360 and 540, and each text frame is centred at the same x.
		_global_offset_x = GDX_W / 4;
		_global_offset_y = GDX_H * 3 / 5;

		_bubble_circle += 1;
		// The counter runs from 0 to 50 and steps through bubble frames every 10 ticks; 50 gives
		// anim_frame = 5, which is still safe because of the % 5.
		if (_bubble_circle > 50)
			_bubble_circle = 0;
		int anim_frame = _bubble_circle / 10;
		for (int i = 0; i < 3; i++) {
			img = _imgLoading[i];
			//转圈点
			batch.draw(_imgLoadBubble[(anim_frame + i * 2) % 5], _global_offset_x - _global_offset_x / 2 + GDX_W * i / 4,
					_global_offset_y - _global_offset_x / 2, _global_offset_x, _global_offset_x);
			//Loading 字样
			batch.draw(img, _global_offset_x + GDX_W * i / 4 - img.getRegionWidth() / 2, _global_offset_y + img.getRegionHeight() / 2);
		}
	}
	public void render_ShowButton() {
		SpriteBatch batch = _parent.getSpriteBatch();

		int offset_y = GDX_H * 6/ 7;
		int offset_x = 40;
		// Button size scales with screen width relative to the 720 layout, e.g. 200x60 becomes
		// 133x40 at 480; the flipped region's negated height draws it down from offset_y.
		int offset_height = -_imgMenu[0].getRegionHeight() * GDX_W/720;
		int offset_width = _imgMenu[0].getRegionWidth() * GDX_W/720;
		// Centres the pair with a 40-pixel gap between them; at width 720 each button is 200 wide,
		// the left one starts at (720 - 40 - 400) / 2 = 140 and the right one at 720 - 140 - 200 =
		// 380.
		offset_x=(GDX_W-offset_x-offset_width*2)/2;

		TextureRegion img;
		if (_isGoBackClicked)
			img = _imgMenu[1];
		else 
			img = _imgMenu[0];
		batch.draw(img, offset_x, offset_y, offset_width,offset_height);
		if (_isGameAgainClicked)
			img = _imgMenu[5];
		else 
			img = _imgMenu[4];
		// The right button mirrors the left one's margin from the opposite edge.
		batch.draw(img, GDX_W - offset_x-offset_width, offset_y,offset_width,offset_height);
	}
	
	public void render_ShowScoreTable() {
		SpriteBatch batch = _parent.getSpriteBatch();

		// A small top margin, for example 1280 / 40 = 32.
		int offset_y = GDX_H/40;
		batch.setColor(1 ,1, 1, 1);
		batch.draw(_imgScoreTableTitle, GDX_W / 2 - _imgScoreTableTitle.getRegionWidth() / 2, offset_y);
		//local_rank字
		if(GDX_W==720){	
			// offset_y starts near the top; subtracting the flipped title's negative height moves it
			// down in this y-down space, the factor depending on the screen width.
			offset_y-=_imgScoreTableTitle.getRegionHeight()*2.2;
		}else if(GDX_W==320){
			// The compound assignment converts the double result back to int by truncation.
			offset_y-=_imgScoreTableTitle.getRegionHeight()*1.2;
		}else if(GDX_W==480){
			offset_y-=_imgScoreTableTitle.getRegionHeight()*1.5;
		}
		batch.setColor(0, 1 ,0, 1);
		batch.draw(_imgFontLocalRank, GDX_W / 2 - _imgFontLocalRank.getRegionWidth() / 2, offset_y );
		batch.setColor(1 ,1, 1, 1);
		offset_y-=_imgFontLocalRank.getRegionHeight()*1.6;
		//Score_bg
		batch.setColor(1 ,1, 1, 0.3f);
		// The panel spans the middle 80 percent of the width (x = 72, width 576 at 720) and ends
		// at GDX_H * 6 / 7, where the button row begins.
		batch.draw(_imgScoreBg, GDX_W / 10, offset_y-10,GDX_W*8/10,GDX_H*6/7-offset_y+10);
		//本地排名
		if(GDX_W==720){
			// At width 720 the list runs from x = 150 to x = 570, starting GDX_H / 50 below the
			// panel top.
			_scoreTable.draw_local_rank(GDX_W * 5/24,GDX_H / 50 + offset_y, GDX_W-GDX_W * 5/24,8);
		}else{
			_scoreTable.draw_local_rank(GDX_W * 5/24,GDX_H / 50 + offset_y, GDX_W-GDX_W * 5/24,7);
		}
	}
	
}
