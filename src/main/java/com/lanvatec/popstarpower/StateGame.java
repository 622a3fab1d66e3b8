/*
 * Runs the in-game screen of a tap-to-clear puzzle on a 10-by-10 grid of five colours: it loads
 * and slices its art and sounds, advances a state machine in update, draws the matching layers in
 * render, and turns touches into selections and pops. A first tap flood-fills same-coloured
 * neighbours through CanBeSelected, and a second tap on that group marks it for popping. The cycle
 * LittleStar, FallDown, Active then repeats until Check_CanMoveOrNot finds no adjacent pair, and
 * StageClear awards a leftover bonus and either starts the next stage or ends the game. All board
 * data lives in _starGridArray, which the update, render and input methods share, and _animTime is
 * one clock carried through the opening states. The board can be copied into _starContinueArray
 * and written to an XML file so a later session can continue it.
 */
package com.lanvatec.popstarpower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Expected order of use: the constructor loads the loading-screen art synchronously and builds a
 * random board, and load queues every game asset. update then polls the AssetManager in the
 * Loading state until assignResources can slice the assets, and only after that do render and the
 * input handlers use the game images.
 */
public class StateGame extends com.lanvatec.popstarpower.State {
	private TextureRegion _imgAdbg; 
	private TextureRegion _imgMusicOn;
	private TextureRegion _imgMusicOff;
	private TextureRegion _imgSoundOn;
	private TextureRegion _imgSoundOff;
	private TextureRegion _imgBoard;
	private TextureRegion _imgScoreBg;
	/**
	 * Unselected and selected button backgrounds on the score-table screen; render_ShowButton
	 * swaps them according to the _isGoBackClicked and _isGameAgainClicked highlights.
	 */
	private TextureRegion _imgButtonUns;
	private TextureRegion _imgButtonSel;
	private TextureRegion _imgFontStartGame;
	private TextureRegion _imgFontBack;
	
	private Music _song;
	private Sound _sfxReadyGo;
	private Sound[] _popstarClick;
	private Sound _sfxStage;
	private Sound _sfxSelected;
	private Sound _sfxFall;
	private Sound _sfxGameOver;
	private Sound _sfxGood;
	private Sound _sfxLevelUp;
	
	/**
	 * Length in seconds of the blinking phase at stage clear. update holds StageClear in its
	 * countdown until _animTimeStageClear passes this value, and render_ShowStageClear blinks the
	 * board for the same span.
	 */
	final double _AllSelectTime = 1.6;
	/**
	 * Screen point that score popups fly toward. render_drawTitle sets it every frame to the last
	 * digit of the current score, and render_drawAddScore reads it, so the target follows the
	 * score as it grows wider.
	 */
	private int _scorePosition_y = 0;
	private int _scorePosition_x = 0;
	private TextureRegion _imgGameOver;
	private TextureRegion _imgReady;
	private TextureRegion _imgGo;
	
	private TextureRegion[] _imgRunP;
	private TextureRegion[] _imgStar;
	/**
	 * Ten-digit strips indexed by digit value: _imgScoreNum0 draws the header numbers and the
	 * score table, _imgScoreNum1 the current score, the selection line, the stage banner and the
	 * reward line, and _imgScoreNum2 the flying popups.
	 */
	private TextureRegion[] _imgScoreNum0;
	private TextureRegion[] _imgScoreNum1;
	private TextureRegion[] _imgScoreNum2;
	private TextureRegion[] _imgLittleStar;
	private TextureRegion[] _imgFallStar;
	private TextureRegion[] _imgEffectStar;
	private TextureRegion[] _imgSelectStar;
	private TextureRegion[] _imgGlory;
	private TextureRegion[] _imgSelectStarFire;
	private TextureRegion _imgStagePass;
	private TextureRegion _imgFontStage;
	private TextureRegion _imgFontTarget;
	private TextureRegion _imgFontReward;
	private TextureRegion _imgFontBirds;
	private TextureRegion _imgFontLeft;
	private TextureRegion _imgFontScore;
	private TextureRegion _imgFontSelected;
	private TextureRegion _imgFontGameBest;
	private TextureRegion _imgFontBest;
	private TextureRegion _imgFontLocalRank;
	private TextureRegion _imgFontThisGame;
	private TextureRegion _imgFontCurrent;
	private TextureRegion _imgScoreTableTitle;
	/**
	 * Scratch reference that render_ShowFontTitle and render_ShowButton reuse to hold whichever
	 * image they are about to draw.
	 */
	private TextureRegion _img = null;
	/**
	 * Best score shown in the header. It is read from _scoreTable only when InitialGems ends, so
	 * it shows 0 during the opening drop.
	 */
	private int _highscore = 0;
	/**
	 * 1-based stage number; PopStarPower.StageScore and the header digits are indexed with
	 * _stage-1.
	 */
	private int _stage = 1;
	private int _currentScore = 0;
	/**
	 * Score at the moment the stage-clear phase starts, with any popups still in flight already
	 * added; the leftover-star bonus is counted up on top of it.
	 */
	private int _currentScoreTmp = 0;
	/**
	 * Size of the selected group including the tapped star. It is -1 after a reset and at least 2
	 * while a group is highlighted.
	 */
	private int _selectNum = 0;
	/**
	 * Number of stars popped so far from the current group. It is set to 0 on the popping tap, and
	 * each pop uses it to pick the popup value and the click sound.
	 */
	private int _scoreNum = 0;
	/**
	 * Stars left at stage clear, counted as they burst. It is capped at 9 before it indexes
	 * PopStarPower.LeftScore.
	 */
	private int _starLeftNum;
	/**
	 * Seconds left of the 0.25 s grow animation of the selection line in render_drawTitle.
	 */
	private double _selectScoreExpandTime = 0;
	/**
	 * While true, render_drawTitle draws the selection line. _selectedType below picks one of its
	 * seven scaling styles.
	 */
	private boolean _selectedFlag = false;
	private int _selectedType = 0;
	/**
	 * Button highlights: touchDown and touchDragged set them from the finger position, and touchUp
	 * acts on them. A press therefore counts only if the finger is released while still over a
	 * button.
	 */
	private boolean _isGoBackClicked = false;
	private boolean _isGameAgainClicked = false;
	
	/**
	 * Banner animations, each run by a countdown in time. _glory.type is a level from 1 to 4 (0
	 * means hidden), and _stagePass and _gameOver use type 1 as an on flag.
	 */
	private Coord _glory = new Coord();
	private Coord _stagePass = new Coord();
	private Coord _gameOver = new Coord();
	private Coord _stageNum = new Coord();
	/**
	 * Board cells as [column][row][field]. Field 0 is the pixel x, 1 the pixel y, and 2 the colour
	 * 1..5, or 0 for an empty cell. Field 3 is the selection state: 0 none, 1 in the tapped group,
	 * 2 popping. Field 4 is a frame countdown used for the bounce, the pop delay and the
	 * stage-clear delay. Fields 5 and 6 hold the start x and start y of a slide. Row 9 is the
	 * bottom row.
	 */
	private int[][][] _starGridArray = new int[10][10][7];  
	/**
	 * Continue snapshot: row 0 holds the stage, the score and a flag (1 when the board may be
	 * resumed), and slot 2 of row i*10+j+1 holds the colour of cell (i, j).
	 */
	private int[][] _starContinueArray = new int[101][3];
	/**
	 * One-shot sound flags: entries 0..9 mark which rows have played their landing sound, and
	 * entry 10 gates the blink sound at stage clear.
	 */
	private int[] _starFallSound = new int[11];
	/**
	 * Frame counter that runs 0..119; dividing by 10 gives highlight animation frames 0..11, which
	 * match the 12 frames of each select sheet.
	 */
	private int _selectCircle = 0;
	/**
	 * Reused touch position, converted to world coordinates by the camera's unproject before any
	 * hit test.
	 */
	private Vector3 _mousePos = null; 
	/**
	 * Frame counter for the loading bubbles; it wraps after 50.
	 */
	private int _bubble_circle = 0;
	private ScoreTable _scoreTable;
	/**
	 * States run roughly in this order: Loading, InitialGems, Ready, Go, Stage, FallIn, then the
	 * Active, LittleStar, FallDown loop. StageClear leads back to Stage, on to GameOver and then
	 * ShowingScoreTable, or to Victory once stage 49 is cleared.
	 */
	public enum State {
		Loading, 
		InitialGems, 
		Ready, 
		Go, 
		Stage, 
		FallIn, 
		Active, 
		LittleStar, 
		FallDown, 
		GameOver, 
		StageClear, 
		ShowingScoreTable, 
		Victory
	}
	private State _state = State.Loading;
	private TextureRegion _imgLoadingBg;
	private TextureRegion _imgLoading;
	private TextureRegion _imgLoading0;
	private TextureRegion _imgLoading1;
	private TextureRegion[] _imgLoadBubble;
	private ArrayList<Coord> _StarArray;
	private ArrayList<Coord> _ScoreArray;
	private ArrayList<Coord> _FallStarArray;
	private ArrayList<Coord> _FallEffectArray;
	/**
	 * Cumulative deadlines on the shared _animTime clock: 0.8 s for InitialGems, 1.8 s for Ready,
	 * 2.8 s for Go and 4.3 s for FallIn. _animFallDownTime counts the post-pop slide down to 0,
	 * and _animTimeStageClear counts the clear phase up from 0.
	 */
	private double _animInitTime, _animReadyTime, _animGoTime, 
			_animFallInTime, _animFallDownTime, _animTime, _animTimeStageClear;
	/**
	 * Loading-screen anchor, recomputed each frame by showLoading as a quarter of the width and
	 * half of the height.
	 */
	private int _global_offset_x, _global_offset_y;
	/**
	 * Layout size: the real screen size for 720-wide, 480x800 and 320-wide displays, and
	 * PopStarPower's virtual size for any other display.
	 */
	private final int GDX_W ;
	private final int GDX_H; 
	/**
	 * Y positions of the four header lines: the best score and sound toggles, the stage and
	 * target, the current score, and the selection or reward line.
	 */
	private int[] title_position_y ;
	private String img_path;
	/**
	 * Cell side in pixels, a tenth of the layout width, so the grid is a GDX_W-by-GDX_W square.
	 */
	private final int GRID_W; 
	private final int GRID_B; // top edge of the star grid
	/**
	 * Builds the loading screen synchronously, picks the layout size and asset folder for this
	 * display, derives the grid geometry and starts a fresh random game state. The game assets
	 * themselves are only queued later, by load.
	 */
	public StateGame(PopStarPower parent) {
		super(parent);
		
		_popstarClick = new Sound[14];
		AssetManager assetManager = _parent.getAssetManager();
		
		String load_path;
		final int load_string_width;
		// The loading labels come from a 320-specific sheet or the default one; each label is
		// load_string_width pixels high and twice that wide.
		if (Gdx.graphics.getWidth() == 320) {
			load_string_width =  19;
			load_path = "data/img_320/";
		} else {
			load_string_width =  38;
			load_path = "data/img/";
		}
		assetManager.load(load_path + "load_font.png", Texture.class);
		assetManager.load("data/img_normal/protectdart.png", Texture.class);
		assetManager.load("data/img_normal/menu_bg.jpg",Texture.class);
		// finishLoading blocks until these three textures are ready, so the very first Loading
		// frame can draw them.
		assetManager.finishLoading();
		_imgLoadingBg = new TextureRegion(assetManager.get("data/img_normal/menu_bg.jpg", Texture.class));
		// The three labels are stacked as rows of load_font.png, one label height apart.
		_imgLoading =  new TextureRegion(assetManager.get(load_path +
				"load_font.png", Texture.class), 0, 0, load_string_width*2, load_string_width);
		_imgLoading0 =  new TextureRegion(assetManager.get(load_path +
				"load_font.png", Texture.class), 0, load_string_width, load_string_width*2, load_string_width);
		_imgLoading1 =  new TextureRegion(assetManager.get(load_path +
				"load_font.png", Texture.class), 0, 2*load_string_width, load_string_width*2, load_string_width);
		_imgLoadBubble = new TextureRegion[5];
		// Five 122-pixel bubble frames lie side by side in one strip; showLoading cycles through
		// them.
		for(int i = 0 ; i < 5 ; i ++) {
			_imgLoadBubble[i] = new TextureRegion(assetManager.get("data/img_normal/protectdart.png", Texture.class),
					i*122, 0, 122, 122);
			// Every region in this class is flipped vertically, matching a drawing space whose y
			// grows downward from the top (rows below sit at larger y, as GRID_B + row*GRID_W
			// shows).
			_imgLoadBubble[i].flip(false ,true);
		}
		_imgLoadingBg.flip(false ,true);
		_imgLoading.flip(false ,true);
		_imgLoading0.flip(false ,true);
		_imgLoading1.flip(false ,true);
		_StarArray = new ArrayList<Coord>();
		_ScoreArray= new ArrayList<Coord>();
		_FallStarArray= new ArrayList<Coord>();
		_FallEffectArray= new ArrayList<Coord>();
		_mousePos = new Vector3();
		// Worked timeline: InitialGems ends at 0.8 s, Ready at 1.8 s, Go at 2.8 s and FallIn at
		// 4.3 s, all measured on the same _animTime.
		_animInitTime = 0.800;
		_animReadyTime = _animInitTime + 1.000;
		_animGoTime = _animReadyTime + 1.000;
		_animFallInTime = _animGoTime +1.500;
		_animFallDownTime = 0.0;
		_global_offset_x = 0;
		_global_offset_y = 0;

    	// Only these three display sizes use real pixels; any other size lays out in
    	// PopStarPower's virtual resolution.
    	if (Gdx.graphics.getWidth()  == 720 || 
    			(Gdx.graphics.getWidth()  == 480 && Gdx.graphics.getHeight() == 800) || 
    			Gdx.graphics.getWidth()  == 320) {
    		GDX_W = Gdx.graphics.getWidth();
    		GDX_H = Gdx.graphics.getHeight();
    	}
    	else {
    		GDX_W = PopStarPower.VIRTUAL_WIDTH;
    		GDX_H = PopStarPower.VIRTUAL_HEIGHT;
    	}
    	
    	// The header rows and the image folder follow the layout width; anything that is not 720
    	// or 320 wide uses the 480x800 set.
    	if(GDX_W == 720) { // 720 1280
    		title_position_y = new int[] {25, 100, 220, 330};
    		img_path = "data/img_720/";
    	}
    	else if (GDX_W == 320) {
    		title_position_y = new int[] {2, 30, 58, 86};
    		img_path = "data/img_320/";
    	}
    	else { // 480 800
    		title_position_y = new int[] {20, 72, 120, 180};
    		img_path = "data/img/";
    	}
    	
    	// Worked numbers: at 480x800, GRID_W is 48 and GRID_B is 800 - 75 - 480 = 245; at
    	// 720x1280, GRID_W is 72 and GRID_B is 1280 - 112 - 720 = 448.
    	GRID_W = GDX_W / 10;
    	// 320-wide screens leave a fixed 52-pixel strip below the grid; with a 480-pixel height
    	// the grid top is at 480 - 320 - 52 = 108.
    	if (Gdx.graphics.getWidth() == 320) {
    		GRID_B = GDX_H - GDX_W - 52;
    	}
    	else {
    		GRID_B = GDX_H - GDX_W*75/480 - GDX_W; 
    	}
		// init zeroes the counters and generates a random board, so the state is consistent before
		// any asset is loaded.
		init();
	}
	
	/**
	 * Queues every game asset without waiting. update's Loading state pumps the AssetManager until
	 * they finish and then calls assignResources. Paths built on img_path come from the
	 * resolution-specific set, and data/img_normal paths are shared by all sizes.
	 */
	public void load() {
		AssetManager assetManager = _parent.getAssetManager();
		BitmapFontLoader.BitmapFontParameter fontParameters = new BitmapFontLoader.BitmapFontParameter();
		// The font is loaded flipped so its glyphs match the flipped drawing space of the
		// textures.
		fontParameters.flip = true;
		assetManager.load(img_path + "normalFont.fnt", BitmapFont.class, fontParameters);
		assetManager.load(img_path + "star_0.png", Texture.class);
		assetManager.load(img_path + "star_1.png", Texture.class);
		assetManager.load(img_path + "star_2.png", Texture.class);
		assetManager.load(img_path + "star_3.png", Texture.class);
		assetManager.load(img_path + "star_4.png", Texture.class);
		assetManager.load(img_path + "MusicOff.png", Texture.class);
		assetManager.load(img_path + "MusicOn.png", Texture.class);
		assetManager.load(img_path + "SoundOff.png", Texture.class);
		assetManager.load(img_path + "SoundOn.png", Texture.class);
		assetManager.load(img_path + "FallingStar0.png", Texture.class);
		assetManager.load(img_path + "FallingStar1.png", Texture.class);
		assetManager.load(img_path + "FallingStar2.png", Texture.class);
		assetManager.load("data/img_normal/img_Ad.png", Texture.class);
		assetManager.load("data/img_normal/game_bg.png", Texture.class);
		assetManager.load("data/img_normal/flash_star.png", Texture.class);
		assetManager.load("data/img_normal/imgRun.png", Texture.class);
		assetManager.load("data/img_normal/select_fire.png", Texture.class);
		assetManager.load("data/img_normal/select_light.png", Texture.class);
		assetManager.load("data/img_normal/StageClear_Zh.png", Texture.class);
		assetManager.load(img_path + "font.png", Texture.class);
		assetManager.load(img_path + "combonumber.png", Texture.class);
		assetManager.load(img_path + "combonumber_green.png", Texture.class);
		assetManager.load(img_path + "combonumber_red.png", Texture.class);
		assetManager.load(img_path + "Glory0.png", Texture.class);
		assetManager.load(img_path + "Glory1.png", Texture.class);
		assetManager.load(img_path + "Glory2.png", Texture.class);
		assetManager.load(img_path + "Glory3.png", Texture.class);
		assetManager.load(img_path + "star_effect0.png", Texture.class);
		assetManager.load(img_path + "star_effect1.png", Texture.class);
		assetManager.load(img_path + "star_effect2.png", Texture.class);
		assetManager.load(img_path + "star_effect3.png", Texture.class);
		assetManager.load(img_path + "star_effect4.png", Texture.class);
		assetManager.load(img_path + "imgFontGo.png", Texture.class);
		assetManager.load(img_path + "imgFontReady.png", Texture.class);
		assetManager.load(img_path + "Font_Score_Title.png", Texture.class);
		assetManager.load(img_path + "GameOver_Zh.png", Texture.class);
		assetManager.load(img_path + "score_bg.png", Texture.class);
		assetManager.load(img_path + "RankFont.png", Texture.class);
		assetManager.load(img_path + "img_ButtonFont.png", Texture.class);
		assetManager.load(img_path + "buttonS.png", Texture.class);
		assetManager.load(img_path + "buttonU.png", Texture.class);
		assetManager.load(img_path + "You.png", Texture.class);
		assetManager.load("data/sound/V_ready.ogg", Sound.class);
		assetManager.load("data/sound/map_bg.m4a", Music.class);
		assetManager.load("data/sound/EliminateEffect1.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect2.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect3.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect4.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect5.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect6.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect7.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect8.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect9.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect10.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect11.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect12.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect13.wav", Sound.class);
		assetManager.load("data/sound/EliminateEffect14.wav", Sound.class);
		assetManager.load("data/sound/EffectLevelCleared.wav", Sound.class);
		assetManager.load("data/sound/EffectSelectStar.wav", Sound.class);
		assetManager.load("data/sound/EffectGood.wav", Sound.class);
		assetManager.load("data/sound/EffectFall.wav", Sound.class);
		assetManager.load("data/sound/EffectGameOver.wav", Sound.class);
		assetManager.load("data/sound/pandora_alert.ogg", Sound.class);
		// A fresh board is built here regardless of mode; the Stage state later chooses between
		// continueGame and resetGame.
		resetGame();
	}
	
	/**
	 * Drops every cached region and sound reference and then releases the textures and sounds that
	 * load queued, plus the font. The three loading-screen textures from the constructor are not
	 * released here.
	 */
	public void unload() {
		_song = null;
		_sfxGameOver = null;
		_sfxReadyGo = null;
		_sfxSelected = null;
		_sfxGood = null;
		_sfxLevelUp = null;
		_sfxStage = null;
		_sfxFall = null;
		int i = 0;
		for (i = 0; i < _popstarClick.length; i++)
			_popstarClick[i] = null;

		for ( i = 0; i < _imgStar.length; i++)
			_imgStar[i] = null;
		
		for ( i = 0; i < _imgScoreNum0.length; i++)
			_imgScoreNum0[i] = null;
		for ( i = 0; i < _imgScoreNum1.length; i++)
			_imgScoreNum1[i] = null;
		for ( i = 0; i < _imgScoreNum2.length; i++)
			_imgScoreNum2[i] = null;
		for ( i = 0; i < _imgRunP.length; i++)
			_imgRunP[i] = null;
		for ( i = 0; i < _imgGlory.length; i++)
			_imgGlory[i] = null;
		for ( i = 0; i < _imgLittleStar.length; i++)
			_imgLittleStar[i] = null;
		for ( i = 0; i < _imgFallStar.length; i++)
			_imgFallStar[i] = null;
		for ( i = 0; i < _imgEffectStar.length; i++)
			_imgEffectStar[i] = null;
		for ( i = 0; i < _imgSelectStar.length; i++)
			_imgSelectStar[i] = null;
		_imgAdbg = null;
		_imgReady = null;
		_imgGo = null;
		_imgScoreTableTitle= null;
		_imgStagePass = null;
		_imgGameOver = null;
		_imgScoreBg = null;
		_imgSoundOn = null;
		_imgSoundOff = null;
		_imgMusicOn = null;
		_imgMusicOff = null;
		_imgFontGameBest = null;
		_imgFontCurrent= null;
		_imgFontTarget= null;
		_imgFontStage= null;
		_imgFontScore= null;
		_imgFontReward= null;
		_imgFontThisGame= null;
		_imgFontBest= null;
		_imgFontLocalRank= null;
		_imgFontBack = null;
		_imgFontStartGame= null;
		_imgButtonSel= null;
		_imgButtonUns= null;
		_img = null;
		AssetManager assetManager = _parent.getAssetManager();
		assetManager.unload("data/img_normal/flash_star.png");
		assetManager.unload("data/img_normal/game_bg.png");
		assetManager.unload(img_path + "star_0.png");
		assetManager.unload(img_path + "star_1.png");
		assetManager.unload(img_path + "star_2.png");
		assetManager.unload(img_path + "star_3.png");
		assetManager.unload(img_path + "star_4.png");
		assetManager.unload(img_path + "MusicOff.png");
		assetManager.unload(img_path + "MusicOn.png");
		assetManager.unload(img_path + "SoundOff.png");
		assetManager.unload(img_path + "SoundOn.png");
		assetManager.unload(img_path + "FallingStar0.png");
		assetManager.unload(img_path + "FallingStar1.png");
		assetManager.unload(img_path + "FallingStar2.png");
		assetManager.unload("data/img_normal/img_Ad.png");
		assetManager.unload("data/img_normal/select_fire.png");
		assetManager.unload("data/img_normal/select_light.png");
		assetManager.unload("data/img_normal/imgRun.png");
		assetManager.unload("data/img_normal/StageClear_Zh.png");
		assetManager.unload(img_path + "font.png");
		assetManager.unload(img_path + "combonumber.png");
		assetManager.unload(img_path + "combonumber_green.png");
		assetManager.unload(img_path + "combonumber_red.png");
		assetManager.unload(img_path + "Glory0.png");
		assetManager.unload(img_path + "Glory1.png");
		assetManager.unload(img_path + "Glory2.png");
		assetManager.unload(img_path + "Glory3.png");
		assetManager.unload(img_path + "star_effect0.png");
		assetManager.unload(img_path + "star_effect1.png");
		assetManager.unload(img_path + "star_effect2.png");
		assetManager.unload(img_path + "star_effect3.png");
		assetManager.unload(img_path + "star_effect4.png");
		assetManager.unload(img_path + "Font_Score_Title.png");
		assetManager.unload(img_path + "imgFontGo.png");
		assetManager.unload(img_path + "imgFontReady.png");
		assetManager.unload(img_path + "GameOver_Zh.png");
		assetManager.unload(img_path + "score_bg.png");
		assetManager.unload(img_path + "RankFont.png");
		assetManager.unload(img_path + "img_ButtonFont.png");
		assetManager.unload(img_path + "buttonS.png");
		assetManager.unload(img_path + "buttonU.png");
		assetManager.unload(img_path + "You.png");
		assetManager.unload("data/sound/map_bg.m4a");
		assetManager.unload("data/sound/V_ready.ogg");
		assetManager.unload("data/sound/EliminateEffect1.wav");
		assetManager.unload("data/sound/EliminateEffect2.wav");
		assetManager.unload("data/sound/EliminateEffect3.wav");
		assetManager.unload("data/sound/EliminateEffect4.wav");
		assetManager.unload("data/sound/EliminateEffect5.wav");
		assetManager.unload("data/sound/EliminateEffect6.wav");
		assetManager.unload("data/sound/EliminateEffect7.wav");
		assetManager.unload("data/sound/EliminateEffect8.wav");
		assetManager.unload("data/sound/EliminateEffect9.wav");
		assetManager.unload("data/sound/EliminateEffect10.wav");
		assetManager.unload("data/sound/EliminateEffect11.wav");
		assetManager.unload("data/sound/EliminateEffect12.wav");
		assetManager.unload("data/sound/EliminateEffect13.wav");
		assetManager.unload("data/sound/EliminateEffect14.wav");
		assetManager.unload("data/sound/EffectLevelCleared.wav");
		assetManager.unload("data/sound/EffectSelectStar.wav");
		assetManager.unload("data/sound/EffectGood.wav");
		assetManager.unload("data/sound/EffectFall.wav");
		assetManager.unload("data/sound/pandora_alert.ogg");
		assetManager.unload("data/sound/EffectGameOver.wav");
		assetManager.unload(img_path + "normalFont.fnt");
	}

	/**
	 * Runs once the queue has finished. It cuts the loaded textures into regions and fetches the
	 * sounds, starts the music if allowed, opens the score table, reads the continue file and
	 * makes this object the input processor.
	 */
	public void assignResources() {
		super.assignResources();

		AssetManager assetManager = _parent.getAssetManager();
				
		_imgAdbg  =  new TextureRegion(assetManager.get(
				"data/img_normal/img_Ad.png", Texture.class));
		
		_imgBoard = new TextureRegion(assetManager.get(
				"data/img_normal/game_bg.png", Texture.class));
		// Each region below is flipped right after creation, for the same downward-y drawing space
		// as the loading art.
		_imgBoard.flip(false, true);

		_imgStar  = new TextureRegion[5];
		for(int i = 0 ; i < 5 ; i ++) {
			String dir = img_path + ("star_" + i + ".png");
			_imgStar[i] = new TextureRegion(assetManager.get(
					dir, Texture.class));
			_imgStar[i].flip(false ,true);
		}

		_imgScoreNum0 = new TextureRegion[10];
		_imgScoreNum1 = new TextureRegion[10];
		_imgScoreNum2 = new TextureRegion[10];
		// Digit i is cut at x = i*36 at 720, (int)(i*13.2) at 320 and (int)(i*27.2) otherwise. For
		// example, digit 5 at 480 starts at 136 and is 27 wide. At 720 and 480, digit 1 starts one
		// pixel further right and is one pixel narrower.
		for(int i = 0 ; i < 10 ; i ++) {
			if (GDX_W == 720) {
				if (i == 1) {
					_imgScoreNum0[i%10] = new TextureRegion(assetManager.get(
							img_path + "combonumber.png", Texture.class), i*36 + 1, 0, 35, 41);
					_imgScoreNum1[i%10] = new TextureRegion(assetManager.get(
								img_path + "combonumber_green.png", Texture.class), i*36 + 1, 0, 35, 41);
					_imgScoreNum2[i%10] = new TextureRegion(assetManager.get(
								img_path + "combonumber_red.png", Texture.class), i*36 + 1, 0, 35, 41);
				} else {
					_imgScoreNum0[i%10] = new TextureRegion(assetManager.get(
							img_path + "combonumber.png", Texture.class), i*36, 0, 36, 41);
					_imgScoreNum1[i%10] = new TextureRegion(assetManager.get(
								img_path + "combonumber_green.png", Texture.class), i*36, 0, 36, 41);
					_imgScoreNum2[i%10] = new TextureRegion(assetManager.get(
								img_path + "combonumber_red.png", Texture.class), i*36, 0, 36, 41);
				}
			} else if (GDX_W == 320) {
				_imgScoreNum0[i%10] = new TextureRegion(assetManager.get(
						img_path + "combonumber.png", Texture.class), (int)(i*13.2), 0, 13, 15);
				_imgScoreNum1[i%10] = new TextureRegion(assetManager.get(
						img_path + "combonumber_green.png", Texture.class), (int)(i*13.2), 0, 13, 15);
				_imgScoreNum2[i%10] = new TextureRegion(assetManager.get(
						img_path + "combonumber_red.png", Texture.class), (int)(i*13.2), 0, 13, 15);
			} else {
				if (i == 1){
					_imgScoreNum0[i%10] = new TextureRegion(assetManager.get(
							img_path + "combonumber.png", Texture.class), (int)(i*27.2+1), 0, 26, 31);
					_imgScoreNum1[i%10] = new TextureRegion(assetManager.get(
							img_path + "combonumber_green.png", Texture.class), (int)(i*27.2+1), 0, 26, 31);
					_imgScoreNum2[i%10] = new TextureRegion(assetManager.get(
							img_path + "combonumber_red.png", Texture.class), (int)(i*27.2+1), 0, 26, 31);
				}
				else{
					_imgScoreNum0[i%10] = new TextureRegion(assetManager.get(
							img_path + "combonumber.png", Texture.class), (int)(i*27.2), 0, 27, 31);
					_imgScoreNum1[i%10] = new TextureRegion(assetManager.get(
							img_path + "combonumber_green.png", Texture.class), (int)(i*27.2), 0, 27, 31);
					_imgScoreNum2[i%10] = new TextureRegion(assetManager.get(
							img_path + "combonumber_red.png", Texture.class), (int)(i*27.2), 0, 27, 31);
				}
			}
			_imgScoreNum0[i%10].flip(false ,true);
			_imgScoreNum1[i%10].flip(false ,true);
			_imgScoreNum2[i%10].flip(false ,true);
		}
		
		_imgRunP = new TextureRegion[5];
		for(int i = 0 ; i < 5 ; i ++) {
				_imgRunP[i] = new TextureRegion(assetManager.get(
					"data/img_normal/imgRun.png", Texture.class), i*30, 0, 30, 33);
			_imgRunP[i].flip(false ,true);
		}
		
		// The select-light sheet is a 4-by-3 grid of 120-pixel frames, stored row-major as 4*row +
		// column, which gives 12 frames for anim_frame 0..11.
		_imgSelectStar = new TextureRegion[12];
		for (int i = 0; i < 3; i ++) {
			for(int j = 0 ; j < 4 ; j ++) {
				_imgSelectStar[4*i + j] = new TextureRegion(assetManager.get(
					"data/img_normal/select_light.png", Texture.class), j*120, i*120, 120, 120);
				_imgSelectStar[4*i + j].flip(false ,true);
			}
		}
		
		// The fire sheet is laid out like the light sheet, with 150-pixel frames.
		_imgSelectStarFire = new TextureRegion[12];
		for (int i = 0; i < 3; i ++) {
			for(int j = 0 ; j < 4 ; j ++) {
				_imgSelectStarFire[4*i + j] = new TextureRegion(assetManager.get(
					"data/img_normal/select_fire.png", Texture.class), j*150, i*150, 150, 150);
				_imgSelectStarFire[4*i + j].flip(false ,true);
			}
		}

		_imgFallStar  = new TextureRegion[3];
		for(int i = 0 ; i < 3 ; i ++) {
			String dir = img_path + ("FallingStar" + i + ".png");
			_imgFallStar[i] = new TextureRegion(assetManager.get(dir, Texture.class));
			_imgFallStar[i].flip(false ,true);
		}
		
		// Four sparkle frames in one strip: 18-pixel frames on 320-wide screens and 36-pixel
		// frames otherwise.
		_imgEffectStar = new TextureRegion[4];
		for (int i = 0 ; i < 4 ; i ++) {
			String dir = "data/img_normal/flash_star.png";
			if (GDX_W == 320)
				_imgEffectStar[i] = new TextureRegion(
						assetManager.get(dir, Texture.class),
						i*18, 0, 18, 18);
			else
				_imgEffectStar[i] = new TextureRegion(
						assetManager.get(dir, Texture.class),
						i*36, 0, 36, 36);
			_imgEffectStar[i].flip(false ,true);
		}
		
		_imgScoreBg  =  new TextureRegion(assetManager.get(
				 img_path + "score_bg.png", Texture.class));
		_imgScoreBg.flip(false ,true);

		_imgReady =  new TextureRegion(assetManager.get(
				img_path + "imgFontReady.png", Texture.class));
		_imgGo =  new TextureRegion(assetManager.get(
				img_path + "imgFontGo.png", Texture.class));
		_imgGameOver =  new TextureRegion(assetManager.get(
				img_path + "GameOver_Zh.png", Texture.class));
		_imgReady.flip(false ,true);
		_imgGo.flip(false ,true);
		_imgGameOver.flip(false ,true);

		_imgSoundOn  =  new TextureRegion(assetManager.get(
				img_path + "SoundOn.png", Texture.class));
		_imgSoundOff = new TextureRegion(assetManager.get(
				 img_path + "SoundOff.png", Texture.class));
		_imgMusicOn  =  new TextureRegion(assetManager.get(
				 img_path + "MusicOn.png", Texture.class));
		_imgMusicOff = new TextureRegion(assetManager.get(
				img_path + "MusicOff.png", Texture.class));
		_imgSoundOn.flip(false ,true);
		_imgSoundOff.flip(false ,true);
		_imgMusicOn.flip(false ,true);
		_imgMusicOff.flip(false ,true);
		// The header labels sit at fixed offsets in font.png, and the rows and label sizes differ
		// for each resolution set.
		if  (GDX_W == 720)  {
			_imgFontStage =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 0, 120, 40);
			_imgFontTarget  =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 49, 120, 40);
			_imgFontCurrent =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 98, 150, 40);
			_imgFontGameBest =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 147, 100, 40);
			_imgFontSelected =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 196, 165, 40);
			_imgFontScore =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 244, 115, 40);
			_imgFontLeft =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 294, 80, 40);
			_imgFontBirds =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 343, 105, 40);
			_imgFontReward =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 392, 145, 40);
		} else if (GDX_W == 320){
			_imgFontStage =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 0, 60, 20);
			_imgFontTarget  =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 24, 60, 20);
			_imgFontCurrent =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 49, 75, 20);
			_imgFontGameBest =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 73, 50, 20);
			_imgFontSelected =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 98, 82, 20);
			_imgFontScore =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 122, 58, 20);
			_imgFontLeft =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 147, 40, 20);
			_imgFontBirds =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 171, 53, 20);
			_imgFontReward =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 196, 73, 20);
		} else {
			_imgFontStage =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 0, 85, 35);
			_imgFontTarget  =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 35, 85, 35);
			_imgFontCurrent =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 70, 105, 35);
			_imgFontGameBest =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 105, 70, 35);
			_imgFontSelected =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 140, 115, 35);
			_imgFontScore =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 175, 80, 35);
			_imgFontLeft =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 210, 55, 35);
			_imgFontBirds =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 245, 75, 35);
			_imgFontReward =  new TextureRegion(assetManager.get(
					img_path + "font.png", Texture.class), 0, 280, 95, 35);
		}
		_imgFontStage.flip(false ,true);
		_imgFontTarget.flip(false ,true);
		_imgFontReward.flip(false ,true);
		_imgFontBirds.flip(false ,true);
		_imgFontLeft.flip(false ,true);
		_imgFontScore.flip(false ,true);
		_imgFontSelected.flip(false ,true);
		_imgFontGameBest.flip(false ,true);
		_imgFontCurrent.flip(false ,true);
		
		// The three score-table headings are stacked rows of RankFont.png; the 720 and default
		// sets share the same layout.
		if (GDX_W == 320) {
			_imgFontLocalRank = new TextureRegion(assetManager.get(
				 img_path + "RankFont.png", Texture.class), 0, 0, 70, 18);
			_imgFontThisGame = new TextureRegion(assetManager.get(
					img_path + "RankFont.png", Texture.class),0, 18, 70, 18);
			_imgFontBest =  new TextureRegion(assetManager.get(
					img_path + "RankFont.png", Texture.class), 0, 36, 70, 18);
		} else if (GDX_W == 720){
			_imgFontLocalRank = new TextureRegion(assetManager.get(
					 img_path + "RankFont.png", Texture.class), 0, 0, 140, 36);
				_imgFontThisGame = new TextureRegion(assetManager.get(
						img_path + "RankFont.png", Texture.class),0, 36, 140, 36);
				_imgFontBest =  new TextureRegion(assetManager.get(
						img_path + "RankFont.png", Texture.class), 0, 72, 140, 36);
		} else {
			_imgFontLocalRank = new TextureRegion(assetManager.get(
					 img_path + "RankFont.png", Texture.class), 0, 0, 140, 36);
				_imgFontThisGame = new TextureRegion(assetManager.get(
						img_path + "RankFont.png", Texture.class),0, 36, 140, 36);
				_imgFontBest =  new TextureRegion(assetManager.get(
						img_path + "RankFont.png", Texture.class), 0, 72, 140, 36);
		}
		_imgFontThisGame.flip(false ,true);
		_imgFontBest.flip(false ,true);
		_imgFontLocalRank.flip(false ,true);
		
		_imgGlory = new TextureRegion[4];
		for(int i = 0 ; i < 4 ; i ++) {
			String dir = img_path + ("Glory" + i + ".png");
			_imgGlory[i] = new TextureRegion(assetManager.get(dir, Texture.class));
			_imgGlory[i].flip(false ,true);
		}
		_imgLittleStar = new TextureRegion[5];
		for(int i = 0 ; i < 5 ; i ++) {
			String dir = img_path + ("star_effect" + i + ".png");
			_imgLittleStar[i] = new TextureRegion(assetManager.get(dir, Texture.class));
			_imgLittleStar[i].flip(false ,true);
		}
		_imgScoreTableTitle = new TextureRegion(assetManager.get(
			img_path + "Font_Score_Title.png", Texture.class));
		_imgScoreTableTitle.flip(false ,true);
		_imgStagePass =  new TextureRegion(assetManager.get(
			"data/img_normal/StageClear_Zh.png",Texture.class));
		_imgStagePass.flip(false ,true);
		
		if (GDX_W == 320) {
			_imgFontStartGame = new TextureRegion(assetManager.get(
					img_path + "img_ButtonFont.png",Texture.class),0, 0, 63, 16);
			_imgFontBack = new TextureRegion(assetManager.get(
					img_path + "img_ButtonFont.png",Texture.class), 0,16, 63, 16);
		} else {
			_imgFontStartGame = new TextureRegion(assetManager.get(
					img_path + "img_ButtonFont.png",Texture.class),0, 0, 127, 33);
			_imgFontBack = new TextureRegion(assetManager.get(
					img_path + "img_ButtonFont.png",Texture.class), 0,33, 127, 33);
		}
		_imgButtonUns= new TextureRegion(assetManager.get(
			img_path + "buttonU.png",Texture.class));
		_imgButtonSel= new TextureRegion(assetManager.get(
			img_path + "buttonS.png",Texture.class));
		_imgButtonUns.flip(false ,true);
		_imgButtonSel.flip(false ,true);
		_imgFontStartGame.flip(false ,true);
		_imgFontBack.flip(false ,true);
		
		_song = assetManager.get("data/sound/map_bg.m4a", Music.class);
		_sfxReadyGo= assetManager.get("data/sound/V_ready.ogg", Sound.class);
		_sfxStage= assetManager.get("data/sound/EffectLevelCleared.wav", Sound.class);
		_sfxGood= assetManager.get("data/sound/EffectGood.wav", Sound.class);
		_sfxSelected = assetManager.get("data/sound/EffectSelectStar.wav", Sound.class);
		_sfxLevelUp= assetManager.get("data/sound/pandora_alert.ogg", Sound.class);
		_sfxFall= assetManager.get("data/sound/EffectFall.wav", Sound.class);
		_sfxGameOver= assetManager.get("data/sound/EffectGameOver.wav", Sound.class);
		// The clip files are numbered 1..14 and stored at indices 0..13, so the nth star popped in
		// one move plays index n-1.
		for(int i = 1 ; i <= 14 ; i ++) {
			String dir = "data/sound/EliminateEffect"+i+".wav";
			_popstarClick[i-1] = assetManager.get(dir, Sound.class);
		}
		// Music is started only when it is not already playing, so a second call after resume
		// leaves a running track alone.
		if(!_song.isPlaying() && _parent.getMusicSwitch()) {
			_song.setLooping(true);
			_song.play();
		}
		_scoreTable = new ScoreTable(_parent, 0);
		// The continue snapshot must be filled before the Stage state consults its flag.
		readContinuFlag();
		Gdx.input.setInputProcessor(this);
	}

	/**
	 * Advances the state machine by deltaT seconds. Each state either runs a timer toward its exit
	 * or calls the shared effect updaters (glory, stage-pass banner, particles, score popups) and
	 * then checks its exit condition.
	 */
	@Override
	public void update(double deltaT) {
		if (_state == State.Loading) {
		    // AssetManager.update loads a slice of the queue and returns true once everything
		    // queued is ready; only then is it valid to fetch the assets.
		    if (_parent.getAssetManager().update()) {
		    	assignResources();
		    	_state = State.InitialGems;
		    	return;
		    }
		} else  if(_state == State.InitialGems) {
			// The opening states share _animTime: InitialGems waits until 0.8 s, then plays the
			// ready sound and reads the best score.
			if(_animTime < _animInitTime) {
				_animTime += deltaT;
			} else {
				if(_parent.getSoundSwitch())
	            	_sfxReadyGo.play();
				_state = State.Ready;
				_highscore = _scoreTable.readHighScore();
			}
		} else  if(_state == State.Ready) {
			if(_animTime < _animReadyTime) {
				_animTime += deltaT;
			} else {
				_state = State.Go;
			}
		} else  if(_state == State.Go) {
			if(_animTime < _animGoTime) {
				_animTime += deltaT;
			} else {
				// The stage banner starts off the right edge with 2.5 s on its countdown;
				// update_StageShow slides it in.
				_stageNum.x = GDX_W;
				_stageNum.time= 2.5;
				_state = State.Stage;
				if( _parent.getSoundSwitch())
					_sfxStage.play();
			}
		} else  if(_state == State.Stage) {
			update_LittleStarStatus(deltaT);
			update_GloryTime(deltaT);
			update_ShowStagePass(deltaT);
			update_AddScore(deltaT);
			update_StageShow(deltaT);
			// The banner countdown has run out, so the board for this stage is built.
			if(_stageNum.time <= 0) {
				if (_parent.getGameMode() == 1) {
					// In continue mode, a saved continue flag restores the board. Either way the
					// mode switches to 2, so a later stage starts fresh instead of reloading the
					// snapshot taken during play.
					_parent.setGameMode(2);
					if (_starContinueArray[0][2] == 1) {
						continueGame();
					} else {
						resetGame();
					}
				} else {
					resetGame();
				}
				// _animTime is rewound to _animGoTime so Falling_ShowStars replays the drop from
				// above for the new board. FallIn then lasts 1.5 s, up to _animFallInTime.
				_animTime = _animGoTime;
				_state = State.FallIn;
			}
		} else  if(_state == State.FallIn) {
			if(_animTime < _animFallInTime) {
				_animTime += deltaT;
			} else {
				// Once the drop has landed, the new board is copied into the in-memory snapshot
				// unless the game is still in mode 1.
				if (_parent.getGameMode() != 1) {
					saveContinueData(true);
				}
				_state = State.Active;
			}
		} else  if(_state == State.Active) {
			// The selection-line grow timer counts down and is clamped at 0, which
			// render_drawTitle treats as full size.
			if (_selectScoreExpandTime > 0)
				_selectScoreExpandTime -= deltaT;
			if (_selectScoreExpandTime < 0)
				_selectScoreExpandTime = 0;
			update_GloryTime(deltaT);
			update_ShowStagePass(deltaT);
			update_LittleStarStatus(deltaT);
			update_AddScore(deltaT);
		} else  if(_state == State.LittleStar) {
			update_LittleStarStatus(deltaT);
			update_GloryTime(deltaT);
			update_ShowStagePass(deltaT);
			update_AddScore(deltaT);
		}  else  if(_state == State.FallDown) {
			update_GloryTime(deltaT);
			update_ShowStagePass(deltaT);
			update_StarPosition(deltaT);
			update_LittleStarStatus(deltaT);
			update_AddScore(deltaT);
			// When the slide finishes, a board with any adjacent same-colour pair goes back to
			// Active with a fresh snapshot; otherwise the stage-clear phase begins.
			if(_animFallDownTime <= 0) {
				_animFallDownTime = 0.000;
				 if(Check_CanMoveOrNot()) {
					 saveContinueData(true);
					 _state = State.Active;
				 }
				 else {
					_state = State.StageClear;
					update_StageClearInit();
				 }
			}
		} else if(_state == State.StageClear) {
			// Stage clear has three timed parts. The first 1.6 s only blink. After that,
			// update_StageClear runs down the per-star countdowns and the clock stays put until
			// every star is gone. Once the board is empty, the clock advances again toward the
			// bonus settlement.
			if (_animTimeStageClear <  _AllSelectTime) {
				_animTimeStageClear += deltaT;
			} else {
				 // update_StageClear returns true only when every cell is empty;
				 // render_ShowStageClear empties cells whose countdown has reached 0.
				 if (update_StageClear(deltaT)) {
					_animTimeStageClear += deltaT;
					 // With 9 or more stars left, the bonus count-up is skipped and the next-stage
					 // decision is made at once with the score as it stands.
					 if (_starLeftNum >= 9) {
						if (update_NextStageOrNot()) {
							_stageNum.x = GDX_W;
							_stageNum.time= 2.5;
							_stage ++;
							// Clearing stage 49 raises _stage to 50 and ends the run in Victory.
							// update has no branch for Victory, so the game stays there.
							if(_stage >= 50) {
								_state = State.Victory;
								_scoreTable.saveScore(_currentScore);
								saveContinueData(false);
								saveContinuFlag();
							} else {
								if( _parent.getSoundSwitch())
									_sfxStage.play();
								_state = State.Stage;
							}
						} else {
							if (_gameOver.type != 1) {
								_gameOver.type = 1;
								_gameOver.time = 2.0;
								if( _parent.getSoundSwitch())
									_sfxGameOver.play();
							}
							_scoreTable.saveScore(_currentScore);
							_state = State.GameOver;
							saveContinueData(false);
							saveContinuFlag();
						}
					} else if (_animTimeStageClear > _AllSelectTime + 2.5) {
						 _currentScore = _currentScoreTmp + PopStarPower.LeftScore[_starLeftNum];
						 if (_currentScore >= PopStarPower.StageScore[_stage-1]) {
							 if (_stagePass.type != 1) {
								 _stagePass.type = 1;
								 _stagePass.time = 2.0;
								 if( _parent.getSoundSwitch())
									_sfxLevelUp.play();
							}	
						 } else {
							_stagePass.type = 0;
						 }
						 // Both are zeroed so the next stage's clear counts from scratch.
						 _starLeftNum = 0;
						 _currentScoreTmp = 0;
						 if (update_NextStageOrNot()) {
							_stageNum.x = GDX_W;
							_stageNum.time= 2.5;
							_stage ++;
							if(_stage >= 50) {
								_state = State.Victory;
								_scoreTable.saveScore(_currentScore);
								saveContinueData(false);
								saveContinuFlag();
							} else {
								if( _parent.getSoundSwitch())
									_sfxStage.play();
								_state = State.Stage;
							}
						} else {
							if (_gameOver.type != 1) {
								_gameOver.type = 1;
								_gameOver.time = 2.0;
								if( _parent.getSoundSwitch())
									_sfxGameOver.play();
							}
							_scoreTable.saveScore(_currentScore);
							_state = State.GameOver;
							saveContinueData(false);
							saveContinuFlag();
						 }
					 }
				}
			}
			// The effect updaters run every frame of StageClear, including the waiting frames, so
			// particles and popups keep moving.
			update_LittleStarStatus(deltaT);
			update_AddScore(deltaT);
			update_GloryTime(deltaT);
			update_ShowStagePass(deltaT);
		} else  if(_state == State.GameOver) {
			// The game-over banner plays out its 2 s before the score table appears.
			if(_gameOver.time > 0) {
				update_ShowGameOver(deltaT);
			} else {
				_state = State.ShowingScoreTable;
			}
		}
	}

	/**
	 * Draws one frame in layers chosen by _state; in each branch, later calls land on top of
	 * earlier ones. Some draw helpers also advance animation state (fallstar moves its particles,
	 * Active_ShowStar and render_ShowStageClear step counters, and render_ShowStageClear empties
	 * cells), so render must run once per frame for those to progress.
	 */
	@Override
	public void render() {	
		SpriteBatch batch = _parent.getSpriteBatch();
		batch.setColor(1, 1, 1, 1);
		// The Loading state shows only the loading screen, because the game regions do not exist
		// yet.
		if(_state == State.Loading) {
			showLoading(batch);
			return;
		}
		if(_state != State.Loading && _state != State.ShowingScoreTable) {
			// The board image fills the layout, and the banner strip sits directly under the grid,
			// at GRID_B + GDX_W.
			batch.draw(_imgBoard, 0, 0, GDX_W, GDX_H);
			batch.draw(_imgAdbg, 0, GRID_B + GDX_W, GDX_W, _imgAdbg.getRegionHeight());
		}
		if(_state == State.InitialGems) {
			fallstar();
			Falling_ShowStars();
			render_drawTitle();
			render_SoundMusic(batch);
		} else if(_state == State.Ready || _state == State.Go) {
			fallstar();
			Falling_ShowStars();
			render_drawTitle();
			render_SoundMusic(batch);
			// The Ready and Go words are drawn last so they cover the falling stars.
			render_ShowFontTitle(batch);
		} else if(_state == State.Stage) {
			fallstar();
			Falling_ShowStars();
			render_drawTitle();
			render_SoundMusic(batch);
			render_ShowGlory();
			render_ShowLittleStar();
			render_StageShow();
			render_drawAddScore();
		} else if(_state == State.FallIn) {
			fallstar();
			Falling_ShowStars();
			render_drawTitle();
			render_SoundMusic(batch);
		} else if(_state == State.Active || _state == State.LittleStar || _state == State.FallDown) {
			fallstar();
			Active_ShowStar();
			render_drawTitle();
			render_SoundMusic(batch);
			render_ShowGlory();
			render_ShowLittleStar();
			render_drawAddScore();
			render_ShowStagePass();
		} else if(_state == State.GameOver) {
			fallstar();
			render_SoundMusic(batch);
			render_drawTitle();
			render_ShowGameOver();
		} else if(_state == State.StageClear) {
			fallstar();
			render_SoundMusic(batch);
			render_ShowGlory();
			render_drawTitle();
			render_ShowStageClear();
			render_ShowStagePass();
			render_drawAddScore();
		} else if(_state == State.ShowingScoreTable) {
			// The score table replaces the board with the menu background.
			batch.draw(_imgLoadingBg, 0, 0, GDX_W, GDX_H);
			fallstar();
			render_ShowButton();
			render_ShowScoreTable();
		} else {
			// Victory reaches this branch and shows only the two toggle icons.
			render_SoundMusic(batch);
		}
	}

	@Override
	public boolean keyDown(int keyCode) {
		// The back key writes whatever snapshot saveContinueData last stored to the file, then
		// returns to the menu.
		if(keyCode == Input.Keys.BACK) {
			saveContinuFlag();
			_parent.changeState("StateMenu");
		}
		return false;
	}
	
	@Override
	public boolean keyUp(int keyCode) {
		// Releasing the power key turns music off, both as a setting and for the current track.
		if(keyCode == Input.Keys.POWER) {
			_parent.setMusicSwitch(false);
			_song.stop();
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Dragging only updates the button highlights, so sliding off a button before release
		// cancels it.
		_mousePos.x = screenX;
		_mousePos.y = screenY;
		_parent.getCamera().unproject(_mousePos);
		getOption_MenuButton();
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Each of the three handlers checks _state itself and re-reads the pointer through
		// Gdx.input before testing its targets.
		if(button == Input.Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.getCamera().unproject(_mousePos);
			getOption_MenuButton();
			getOption_SoundMusic();
			getOption();
		}
		return false;
	}

	@Override
	public boolean touchMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if(button == Input.Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.getCamera().unproject(_mousePos);
			// Button actions fire only on release and only on the score table, using the
			// highlights that touchDown and touchDragged set.
			if(_state == State.ShowingScoreTable) {
				if(_isGoBackClicked) {
					_parent.changeState("StateMenu");
				}
				if(_isGameAgainClicked) {
					// Play again starts a new game in mode 2, so no continue snapshot is loaded.
					_parent.setGameMode(2);
					_parent.changeState("StateGame");
				}
			}
		}
		return false;
	}

	/**
	 * Full reset used by the constructor and by resume: it zeroes the timers, stage and scores,
	 * then builds a new board through resetGame. The best score is read again when InitialGems
	 * ends.
	 */
	private void init() {
		_animTime = 0.0;
		_animTimeStageClear = 0.0;
		_animFallDownTime = 0.0;
		_starLeftNum = 0;
		_highscore = 0;
		_stage = 1;
		_currentScore = 0;
		_currentScoreTmp = 0;
		resetGame();
	}
	
	/**
	 * Restores the stage, score and colours saved in _starContinueArray and clears every transient
	 * effect, like resetGame does, but without drawing random colours.
	 */
	private void continueGame() {
		_StarArray.clear();
		_ScoreArray.clear();
		_FallStarArray.clear();
		_FallEffectArray.clear();
		_selectNum = -1;
		_scoreNum = -1;
		_starLeftNum = 0;
		
		_stageNum.type = 0;
		_stageNum.x = 0;
		_stageNum.y = 0;
		_stageNum.time = 0.00;
		_stagePass.type = 0;
		_stagePass.x = 0;
		_stagePass.y = 0;
		
		_gameOver.type = 0;
		_gameOver.time = 0;
		_isGameAgainClicked = false;
		_isGoBackClicked = false;
		_selectedFlag = false;
		_selectedType = 0;
		_animTimeStageClear = 0.0;
		
		_stage = _starContinueArray[0][0];
		_currentScore = _starContinueArray[0][1];
		// A snapshot stage below 1 would index StageScore at -1, so it is raised to 1.
		if (_stage < 1)
			_stage = 1;
		
		for(int i = 0 ; i < 11 ; i ++)
			_starFallSound[i] = 0;
		// Cell (i, j) reads its colour from snapshot row i*10+j+1. Pixel y starts one cell above
		// the top so the FallIn drop brings the stars in.
		for(int i = 0 ; i < 10 ; i ++) {
			for(int j = 0 ; j < 10 ; j ++) {
				_starGridArray[i][j][0] = GRID_W*i;
				_starGridArray[i][j][1] = -GRID_W;
				_starGridArray[i][j][2] = _starContinueArray[i*10 + j + 1][2];
				_starGridArray[i][j][3] = 0;
				_starGridArray[i][j][4] = 0;
				_starGridArray[i][j][5] = 0;
				_starGridArray[i][j][6] = 0;
			}
		}
	}

	/**
	 * Clears all particles, popups, selections and banners for a new stage and fills the board
	 * with random colours positioned above the screen, ready for the FallIn drop.
	 */
	private void resetGame() {
		_StarArray.clear();
		_ScoreArray.clear();
		_FallStarArray.clear();
		_FallEffectArray.clear();
		_selectNum = -1;
		_selectedFlag = false;
		_selectedType = 0;
		_scoreNum = -1;
		_starLeftNum = 0;
		
		_stageNum.type = 0;
		_stageNum.x = 0;
		_stageNum.y = 0;
		_stageNum.time = 0.00;
		_stagePass.type = 0;
		_stagePass.x = 0;
		_stagePass.y = 0;
		_animTimeStageClear = 0.0;
		
		_gameOver.type = 0;
		_gameOver.time = 0;
		_isGameAgainClicked = false;
		_isGoBackClicked = false;
		
		for(int i = 0 ; i < 11 ; i ++) {
			_starFallSound[i] = 0;
		}
		update_InitStar();
	}
	
	/**
	 * Goes back to Loading with a fresh game; assignResources runs again once AssetManager.update
	 * reports that the queue is finished.
	 */
	@Override
    public void resume() {
		init();
		_state = State.Loading;
    }
	
	/**
	 * Flood fill from (x, y) that returns how many same-coloured cells it newly marks, not
	 * counting (x, y) itself. The caller must mark (x, y) first. Each neighbour is marked (state
	 * 1, bounce 20) before the recursion, so no cell is counted twice. For example, a 2-by-2 block
	 * tapped at one corner returns 3.
	 */
	private int CanBeSelected(int x, int y) {
		int ret = 0;
		// Neighbours are tried in the order left, up, right, down, and each check keeps the index
		// inside 0..9.
		if(x > 0 && _starGridArray[x-1][y][3] == 0 &&
			_starGridArray[x][y][2] == _starGridArray[x-1][y][2]) {
			ret ++;
			_starGridArray[x-1][y][3] = 1;
			_starGridArray[x-1][y][4] = 20;
			ret += CanBeSelected(x-1, y);
		}
		if(y > 0 && _starGridArray[x][y-1][3] == 0 &&
			_starGridArray[x][y][2] == _starGridArray[x][y-1][2]) {
			ret ++;
			_starGridArray[x][y-1][3] = 1;
			_starGridArray[x][y-1][4] = 20;
			ret += CanBeSelected(x, y-1);
		}
		if(x < 9 && _starGridArray[x+1][y][3] == 0 &&
			_starGridArray[x][y][2] == _starGridArray[x+1][y][2]) {
			ret ++;
			_starGridArray[x+1][y][3] = 1;
			_starGridArray[x+1][y][4] = 20;
			ret += CanBeSelected(x+1, y);
		}
		if(y < 9 && _starGridArray[x][y+1][3] == 0 &&
			_starGridArray[x][y][2] == _starGridArray[x][y+1][2]) {
			ret ++;
			_starGridArray[x][y+1][3] = 1;
			_starGridArray[x][y+1][4] = 20;
			ret += CanBeSelected(x, y+1);
		}
		return ret;
	}
	

	/**
	 * Turns a tap in Active into either a new selection or the pop of the current one. A tap on a
	 * star outside the highlighted group selects that star's group, and a tap on any highlighted
	 * star pops the whole group.
	 */
	private void getOption() {
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		_parent.getCamera().unproject(_mousePos);
		if(_state == State.Active) {
			 // Only taps inside the grid band, from GRID_B to GRID_B + GDX_W, reach the cell
			 // lookup.
			 if (_mousePos.y > GRID_B && _mousePos.y < GRID_B + GDX_W) {
				// Worked example at 480x800: a tap at (130, 400) gives column 130/48 = 2 and row
				// (400-245)/48 = 3.
				int x = (int)_mousePos.x / GRID_W;
				int y = ((int)_mousePos.y - GRID_B)/ GRID_W;
				// Empty cells and positions past the last column do nothing.
				if (x > 9 || y > 9 || _starGridArray[x][y][2] == 0)
					return;
					
				if (_starGridArray[x][y][3] == 0) {
					if( _parent.getSoundSwitch())
		            	_sfxSelected.play();
					// Any earlier highlight is cleared before the new flood fill.
					for(int i = 0 ; i < 10 ; i ++) {
						for(int j = 0 ; j < 10 ; j ++) {
							_starGridArray[i][j][3] = 0;
							_starGridArray[i][j][4] = 0;
						}
					}
					_starGridArray[x][y][3] = 1;
					_starGridArray[x][y][4] = 20;
					_selectNum = CanBeSelected(x, y);
					// A star with no same-coloured neighbour cannot be selected, so its mark is
					// undone and nothing changes.
					if(_selectNum == 0) {
						_starGridArray[x][y][3] = 0;
						_starGridArray[x][y][4] = 0;
						return;
					}
					// Adds 1 for the tapped star itself, so two touching stars give _selectNum =
					// 2.
					_selectNum = _selectNum + 1;
					_selectedFlag = true;
					// A random style from 0 to 6 picks how the selection line grows in
					// render_drawTitle.
					_selectedType = MathUtils.random(0,6);
					_selectScoreExpandTime = 0.25;
				} else {
					_selectedFlag = false;
					_selectedType = 0;
					_scoreNum = 0;
					// Groups of 10 or more show the glory banner at the right edge of the tapped
					// cell. The level is (n-5)/5: 10..14 give 1, 15..19 give 2, 20..24 give 3, and
					// 25 or more give 4 or higher, which render_ShowGlory caps at 4.
					if(_selectNum >= 10) {
						_glory.x = (x + 1) * GRID_W;
						_glory.y = GRID_W * y + GRID_B;
						_glory.type = (_selectNum - 5)/5;
						_glory.time = 1.6f;
						_glory.status = 1;
						if( _parent.getSoundSwitch())
							_sfxGood.play();
					}
					// Pop delays grow by 10 per star in column-major scan order. With
					// update_StarToLittleStar taking about 1 off per frame at 60 fps, the stars
					// burst roughly 10 frames apart.
					int k = 0;
					for(int i = 0 ; i < 10 ; i ++) {
						for(int j = 0 ; j < 10 ; j ++) {
							if (_starGridArray[i][j][3] == 1) {
								k += 10;
								_starGridArray[i][j][3] = 2;
								_starGridArray[i][j][4] = k;
							}
						}
					}
					_state = State.LittleStar;
					// A group of n stars is worth n*n*5 (6 stars give 180). If that reaches the
					// stage target, the stage-pass banner starts once and does not restart on
					// later pops.
					if (_currentScore + (_selectNum * _selectNum * 5) >=  PopStarPower.StageScore[_stage-1]) {
						 if (_stagePass.type != 1) {
							 _stagePass.type = 1;
							 _stagePass.time = 2.0;
							 if( _parent.getSoundSwitch())
								_sfxLevelUp.play();
						}
					} else{
						_stagePass.type = 0;
					}
				}
			 }
		}
	}

	/**
	 * Sets the two button highlights from the current pointer position, only while the score table
	 * is shown.
	 */
	private void getOption_MenuButton() {
		if(_state == State.ShowingScoreTable) {
			_mousePos.x = Gdx.input.getX();
			_mousePos.y = Gdx.input.getY();
			_parent.getCamera().unproject(_mousePos);

			// Button height follows the button image's aspect ratio at half-screen width minus
			// margins. The flipped region's height is negative, so this is positive and the band
			// reaches down from offset_y, as render_ShowButton draws it.
			int offset_height = (GDX_W/2 - 40) *(-_imgButtonUns.getRegionHeight()) / _imgButtonUns.getRegionWidth();
			// Worked example at 480x800: the band starts at 800 - 75 - h, where h is the button
			// height, so it ends 75 pixels above the bottom edge.
			int offset_y = GDX_H - GDX_H*75/800 - offset_height ;
			if(_mousePos.y >= offset_y && _mousePos.y <= offset_y + offset_height) {
				// The left half, from 20 to GDX_W/2 - 20, is the back button and the right half,
				// from GDX_W/2 + 20 to GDX_W - 20, is play again; the 40 pixels in between belong
				// to neither.
				if(_mousePos.x > 20 && _mousePos.x < GDX_W/2 - 20) {
					_isGoBackClicked = true;
				} else {
					_isGoBackClicked = false;
				}
				if(_mousePos.x > GDX_W/2 + 20 && _mousePos.x < GDX_W  - 20) {
					_isGameAgainClicked = true;
				} else {
					_isGameAgainClicked = false;
				}
			} else {
				_isGameAgainClicked = false;
				_isGoBackClicked = false;
			}
		}
	}
	
	/**
	 * Animates the slide after a pop. The timer runs down from 0.25 s, and any cell with a start y
	 * in field 6 or a start x in field 5 is interpolated from that start toward its grid position,
	 * plus a small extra drift of up to GRID_W/40 pixels.
	 */
	private void update_StarPosition(double Delta) {
		double fall_time = 0.25;
		_animFallDownTime -= Delta;
		// update_LittleStarStatus sets 0.3 s; clamping to 0.25 on the first frame makes the
		// interpolation start exactly at the start position.
		if( _animFallDownTime > fall_time)
			_animFallDownTime =  fall_time;
		// When the time runs out, every cell snaps to its exact grid position and the selection
		// and slide markers are cleared.
		if (_animFallDownTime < 0) {
			_animFallDownTime = 0;
			int i , j;
			for( i = 0 ; i < 10 ; i ++) {
				for( j = 9 ; j >=0 ; j --) {
					_starGridArray[i][j][3] = 0;
					_starGridArray[i][j][1] = GRID_W * j + GRID_B;
					_starGridArray[i][j][0] = GRID_W * i;
					_starGridArray[i][j][5] = 0;
					_starGridArray[i][j][6] = 0;
				}
			}
		} else {
			int i , j ;
			for (i = 0 ; i < 10 ; i ++) {
				for (j = 9 ; j >= 0 ; j --) {
					// Example at 480x800 for a star moving from row 1 (y 293) to row 3 (y 389):
					// halfway, at 0.125 s left, y = 293 + 0.5*96 + 0.125*4.8 = 341.
					if(_starGridArray[i][j][6] != 0)
						_starGridArray[i][j][1] = (int)(_starGridArray[i][j][6] +
							(1 - _animFallDownTime / fall_time )*(GRID_W * j + GRID_B - _starGridArray[i][j][6]) +
							(fall_time - _animFallDownTime)*GRID_W / 10); 
					if(_starGridArray[i][j][5] != 0)
						_starGridArray[i][j][0] = (int)(_starGridArray[i][j][5] +
							(1- _animFallDownTime / fall_time )*(GRID_W * i - _starGridArray[i][j][5]) -
							(fall_time - _animFallDownTime)*GRID_W / 10); 
				}
			}
		} 
	}
	
	/**
	 * Applies gravity to the board data after a pop, before any animation. First each column is
	 * compacted downward, then empty columns are closed from the right so the stars shift left.
	 * The old pixel positions are kept in fields 6 and 5 so update_StarPosition can animate from
	 * them.
	 */
	private void update_StarStatus() {
		int i , j , k , m , n;
		int[] emptyarray = new int[10];
		for (i = 0 ; i < 10 ; i ++) {
			emptyarray[i] = 0;
			for (j = 9 ; j >= 0 ; j --) {
				// For each empty cell, scanning from the bottom row up, the nearest star above it
				// is moved down into it.
				if(_starGridArray[i][j][2] == 0) {
					for (m = j-1 ; m>= 0 ; m --) {
						if (_starGridArray[i][m][2] != 0) {
							for (n = 0 ; n < 5 ; n ++) {
								// Fields 0..4 move with the star; field 1 still holds the old
								// pixel y, which becomes the slide start in field 6.
								_starGridArray[i][j][n] = _starGridArray[i][m][n];
								_starGridArray[i][m][n] = 0;
							}
							_starGridArray[i][j][6] = _starGridArray[i][j][1];
							emptyarray[i] = 1;
							break;
						} 
					}
				} else {
					// emptyarray[i] ends as 1 if column i holds any star after compaction.
					emptyarray[i] = 1;
				}
			}
		}
		// Second pass: for each empty column i, k scans rightward for the next column that still
		// has stars.
		k = 0;
		for (i = 0 ; i < 10 ; i ++) {
			if (emptyarray[i] == 0) {
				// k never moves back, so each search continues from the furthest column already
				// examined.
				if(k <= i)
					k = i;
				for (; k < 10 ; k ++) {
					if(emptyarray[k] == 0)
						continue;
					// The found column is moved cell by cell from the bottom, with all seven
					// fields, and its old pixel x becomes the slide start in field 5.
					for (m = 9 ; m >= 0 ; m --) {
						if (_starGridArray[i][m][2] == 0) {
							if(_starGridArray[k][m][2] != 0) {
								for(n = 0 ; n < 7 ; n ++) {
									_starGridArray[i][m][n] = _starGridArray[k][m][n];
									_starGridArray[k][m][n] = 0;
								}
								_starGridArray[i][m][5] = _starGridArray[i][m][0];
							}
						} else {
							break;
						}
					}
					// The flags are swapped so the emptied column k can be filled by a later pass.
					emptyarray[i] = 1;
					emptyarray[k] = 0;
					break;
				}
				// No column to the right has stars, so nothing else can shift.
				if(k == 10)
					return;
			}
		}
	}
	
	/**
	 * Advances popping. Each cell in state 2 loses 110 per second from its delay, truncated per
	 * frame, which is about 1 per frame at 60 fps. When the delay is used up, the cell spawns a
	 * score popup and ten particles, plays a click and is emptied. Returns 1 while any cell is
	 * still in state 2.
	 */
	private int update_StarToLittleStar(double Delta) {
		int i , j , k;
		int FallFlag = 0;
		
		for(i = 0 ; i < 10 ; i ++) {
			for(j = 0 ; j < 10 ; j ++) {
				if (_starGridArray[i][j][3] == 2) {
					FallFlag = 1;
					if (_starGridArray[i][j][4] > 0) {
						_starGridArray[i][j][4] -= (int)(110.0 * Delta);
					} else {
						getOption_AddScore(i, j, _starGridArray[i][j][2]);
						getOption_AddLittleStar(i, j, _starGridArray[i][j][2], 0);
						if(_parent.getSoundSwitch()) {
							// getOption_AddScore has already incremented _scoreNum, so the first
							// star of a move plays clip 0 and the fourteenth and later stars all
							// play clip 13.
							if(_scoreNum <= 13)
								_popstarClick[_scoreNum-1].play();
							else
								_popstarClick[13].play();
						}
						for (k = 0 ; k < 7 ; k ++)
							_starGridArray[i][j][k] = 0;
					}
				}
			}
		}
		return FallFlag;
	}

	private void update_LittleStarStatus(double Delta) {
		if (_state == State.LittleStar) {
			if (update_StarToLittleStar(Delta) == 0) {
				// When the pops are finished, update_StarStatus rearranges the board data at once
				// and FallDown then animates it from the recorded start positions.
				_animFallDownTime = 0.3;
				update_StarStatus();
				_state = State.FallDown;
			}
		}	

		// Particle time starts at 20 and falls 10 per second, so each particle lives 2 s. Walking
		// the list backward keeps index removal from skipping entries.
		for(int i = _StarArray.size() - 1 ; i >= 0 ; i --) {
			_StarArray.get(i).time -= 10*Delta;
			if(_StarArray.get(i).time < 0) {
				_StarArray.remove(i);
			}
		}
	}

	/**
	 * Adds a score popup at the popped cell: ((2x+1)/2) is x in integer arithmetic, so px is the
	 * cell's left edge and py its top. The popup carries the current _scoreNum, which becomes its
	 * value.
	 */
	private void getOption_AddScore(int x, int y, int color) {
		int px = ((x*2 + 1)/2) * GRID_W;
		int py = GRID_W * y + GRID_B;
		_ScoreArray.add(new Coord(px, py, px, py, color, _scoreNum, 1.0));
		_scoreNum++;
	}
	
	/**
	 * Each popup lives 1 s. When it expires, its value status*10+5 is added to the score, so a
	 * group of n pops adds 5+15+25+… = n*n*5 (for 4 stars, 5+15+25+35 = 80).
	 */
	private void update_AddScore(double Delta) {
		for(int i = _ScoreArray.size() - 1 ; i >= 0 ; i --)  {
			_ScoreArray.get(i).time -= Delta;
			if(_ScoreArray.get(i).time < 0) {
				_currentScore += _ScoreArray.get(i).status*10+5;
				_ScoreArray.remove(i);
			}
		}
	}
	
	/**
	 * Draws each popup on a straight line from its star, at time 1, to the score position, at time
	 * 0. The digits are drawn right to left: a final 5, then the status digits, so status 12 reads
	 * "125", which is the amount it adds.
	 */
	private void render_drawAddScore() {
		SpriteBatch batch = _parent.getSpriteBatch();
		float scale = 1.f;
		float num_width = scale*_imgScoreNum2[5].getRegionWidth() ;
		float num_height = -scale*_imgScoreNum2[5].getRegionHeight();
		int x, y;
		batch.setColor(1, 1, 1, 1);
		for(int i = 0 ; i < _ScoreArray.size() ; i ++) {
			y =  (int) (_ScoreArray.get(i).y * _ScoreArray.get(i).time + 
				(1 - _ScoreArray.get(i).time)*_scorePosition_y);
			x =  (int) (_ScoreArray.get(i).x * _ScoreArray.get(i).time + 
				(1 - _ScoreArray.get(i).time)*_scorePosition_x);
			int score = _ScoreArray.get(i).status;
			if(score == 0) {
				batch.draw(_imgScoreNum2[5], x, y, num_width, num_height);
			} else if (score < 10) {
				batch.draw(_imgScoreNum2[5], x, y, num_width, num_height);
				x -= (int)(_imgScoreNum1[5].getRegionWidth()*scale);
				batch.draw(_imgScoreNum2[score], x, y, num_width, num_height); 
			} else  {
				batch.draw(_imgScoreNum2[5], x, y);
				x -= (int)(_imgScoreNum1[5].getRegionWidth()*scale);
				batch.draw(_imgScoreNum2[score%10], x, y, num_width, num_height); 
				x -= (int)(_imgScoreNum1[5].getRegionWidth()*scale);
				batch.draw(_imgScoreNum2[score/10], x, y, num_width, num_height); 
			}
		}
	}
	
	/**
	 * Spawns ten burst particles at a cell with random speeds of -75..75 horizontally and -150..10
	 * vertically, so most rise before falling back. The last value, num+20, is their starting
	 * time.
	 */
	private void getOption_AddLittleStar(int x, int y, int color, int num) {
		int px = ((x*2 + 1)/2) * GRID_W;
		int py = GRID_W * y + GRID_B ;
		int n = 0;
		int dir_x, dir_y;
		for (n = 0 ; n < 10 ; n++) {
			dir_x = MathUtils.random(-75, 75);
			dir_y = MathUtils.random(-150, 10); 
			_StarArray.add(new Coord(px, py, dir_x ,dir_y, color , 0, num + 20));
		}
	}
	
	/**
	 * Particles move on an arc: elapsed = 20 - time, in tenths of a second, gives x +
	 * dir_x*elapsed and y + dir_y*elapsed + 12*elapsed². Colours above 5 fall back to frame 0, and
	 * colour 0 is skipped.
	 */
	private void render_ShowLittleStar() {
		SpriteBatch batch = _parent.getSpriteBatch();
		int i , x, y;
		for(i = _StarArray.size() - 1 ; i >= 0 ; i --) {
			int color = _StarArray.get(i).type;
			if (color > 5)
				color = 1;
			if (color != 0) {
				double tmp_time = 20 - _StarArray.get(i).time;
				if (tmp_time < 0)
					tmp_time = 0;
				x =  (int) (_StarArray.get(i).x + _StarArray.get(i).dir_x * tmp_time);
				y =  (int) (_StarArray.get(i).y + _StarArray.get(i).dir_y * tmp_time + tmp_time * tmp_time * 12.0);
				batch.setColor(1, 1, 1, 1);
				batch.draw(_imgLittleStar[color - 1], x, y);
				// Particles that fall more than 10 pixels below the screen are removed early.
				if(y > GDX_H + 10)
					_StarArray.remove(i);
			} 
		}
	}
	
	/**
	 * Draws the loading screen: three animated bubbles centred at a quarter, half and three
	 * quarters of the width, each with one of the three labels.
	 */
	private void showLoading(SpriteBatch batch) {
		_global_offset_x = GDX_W/4;
		_global_offset_y = GDX_H/2;
		// The counter wraps at 50, so anim_frame runs 0..5 and each bubble index cycles through all
		// five frames.
		_bubble_circle ++;
		if (_bubble_circle > 50)
			_bubble_circle = 0;
		int anim_frame = _bubble_circle/10;
		batch.draw(_imgLoadingBg, 0, 0, GDX_W, GDX_H);
		for (int i = 0 ; i < 3 ; i ++) {
			TextureRegion img;
			if(i==0) {
				img = _imgLoading;
			} else if (i == 1) {
				img = _imgLoading0;
			} else {
				img = _imgLoading1;
			}
			// Each bubble is GDX_W/4 wide and is two frames ahead of the previous one, so the
			// three pulse out of step.
			batch.draw(_imgLoadBubble[(i*2+anim_frame)%5],
					_global_offset_x-_global_offset_x/2 + GDX_W*i/4, _global_offset_y - _global_offset_x/2,
						_global_offset_x, _global_offset_x); 
			batch.draw(img,
					_global_offset_x + GDX_W*i/4 - img.getRegionWidth()/2,
					_global_offset_y + img.getRegionHeight()/2); 
		}
	}
	
	/**
	 * Fills every cell with a random colour 1..5, puts it at its column's pixel x and one cell
	 * above the top, and clears the selection, bounce and slide fields.
	 */
	public void update_InitStar() {
		for(int i = 0 ; i < 10 ; i ++) {
			for(int j = 0 ; j < 10 ; j ++) {
				_starGridArray[i][j][0] = GRID_W*i;
				_starGridArray[i][j][1] = -GRID_W;
				_starGridArray[i][j][2] = MathUtils.random(1, 5);
				_starGridArray[i][j][3] = 0;
				_starGridArray[i][j][4] = 0;
				_starGridArray[i][j][5] = 0;
				_starGridArray[i][j][6] = 0;
			}
		}
	}

	/**
	 * Draws the board from stored positions and advances two animations: the shared highlight
	 * frame and each cell's bounce countdown in field 4.
	 */
	public void Active_ShowStar() {
		SpriteBatch batch = _parent.getSpriteBatch();
		_selectCircle ++;
		if (_selectCircle >= 120)
			_selectCircle = 0;
		int anim_frame =  _selectCircle/10;
		// Centres each star texture inside its cell.
		int img_width_offset = (GRID_W - _imgStar[0].getRegionWidth())/2;
		for(int i = 0 ; i < 10 ; i ++) {
			for(int j = 0 ; j < 10 ; j ++) {
				if(_starGridArray[i][j][2] > 0) {
					// A highlighted cell's countdown starts at 20, and ((c%16) - 8)/2 gives an
					// offset between -4 and 3 pixels (20 gives -2, 15 gives 3). The countdown
					// loses 1 per frame and the wobble stops at 0.
					int offset = (_starGridArray[i][j][4]%16);
					offset = (offset - 8)/2;
					if(_starGridArray[i][j][4] > 0)
						_starGridArray[i][j][4] --;
					else 
						offset = 0;
					// In popping cells, field 4 holds the pop delay, so no bounce is applied
					// there.
					if(_starGridArray[i][j][3] == 2)
						offset = 0;
					TextureRegion img = _imgStar[_starGridArray[i][j][2] - 1];
					batch.draw(img, _starGridArray[i][j][0] +  img_width_offset, _starGridArray[i][j][1] +
						offset + img_width_offset);
					if(_starGridArray[i][j][3] == 1) {
						// Groups under 10 get a light ring 1.5 cells wide; larger groups get a
						// 2-cell fire frame offset by i+j, so neighbouring cells flicker out of
						// step.
						if(_selectNum < 10) {
							img = _imgSelectStar[anim_frame%12];
							batch.draw(img,
									_starGridArray[i][j][0] - GRID_W*1/4,
									_starGridArray[i][j][1] + offset - GRID_W*1/4, 
									GRID_W*1.5f, GRID_W*1.5f);
						} else {
							img = _imgSelectStarFire[(anim_frame + i + j) %12];
							batch.draw(img,  _starGridArray[i][j][0] - GRID_W*1/2,
									_starGridArray[i][j][1] + offset - GRID_W*1/2, 
									GRID_W*2, GRID_W*2);
						}
					}
				}
			}
		}
	}

	/**
	 * Positions every star for the opening drop from _animTime and draws the board. Each row
	 * starts (10-j)*0.08 s after _animGoTime, so the bottom row moves first. Each column has its
	 * own start height, and each star stops at its row.
	 */
	public void Falling_ShowStars() {
		int i, j;
		double t ;
		int offset[] = {-148, -172, -196, -148, -164, -196, -172, -180, -188, -148};
		for( i= 0; i < 10 ; i ++) {
			for(j = 0; j < 10 ; j ++) {
					t = _animTime - _animGoTime;
					t -= (10- j)*0.08;
					// t*|t| keeps the sign: before a row's start time, t is negative and the star
					// stays above the screen, and after it the fall accelerates. Example at
					// 480x800, column 0, row 9: y reaches its stop at 677 when t² =
					// (677+148)/2000, about 0.80 s after _animGoTime.
					t *= Math.abs(t);
					if (t > 1)
						t = 1;
					_starGridArray[i][j][1] = (int) (GDX_H*2*1.25f*t + offset[i]);
					if ( _starGridArray[i][j][1] > GRID_W * j + GRID_B)
						_starGridArray[i][j][1] = GRID_W * j + GRID_B;
			}
		}
		// Column 0's landing triggers the fall sound once per row; _starFallSound remembers which
		// rows have already played it.
		for( j = 0; j < 10 ; j ++) {
			if (_starGridArray[0][j][1] == GRID_W * j + GRID_B) {
				if( _parent.getSoundSwitch() &&
					_starFallSound[j] == 0) {
					_sfxFall.play();
					_starFallSound[j] = 1;
				}
			}
		}
		Active_ShowStar();
	}
	
	/**
	 * Slides the Ready or Go word through the middle of the screen over one second. From 0 to 0.3
	 * s it eases in from the right, from 0.3 to 0.7 s it holds at the centre, and from 0.7 to 1.0
	 * s it eases out to the left. For example, with a 200-wide image at 480, len is 340 and x goes
	 * 310 → 140 → 140 → 0.
	 */
	public void render_ShowFontTitle(SpriteBatch batch) {
		double Time ;
		if (_state == State.Ready) {
			Time = _animTime - _animInitTime;
			_img = _imgReady;
		} else if (_state == State.Go) {
			Time = _animTime - _animReadyTime;
			_img = _imgGo;
		} else { 
			return;
		}
		int offset;
		int len = GDX_W/2 + _img.getRegionWidth()/2; 
		if(Time <= 0.3 && Time > 0)  {
			Time -= 0.3;
			offset = (int)(-Time * Time * len / 0.09);
		} else if (Time >= 0.7 && Time < 1.0) {
			Time -= 0.7;
			offset = (int)(Time * Time * len / 0.09);
		} else if (Time < 0.7 && Time > 0.3) {
			offset = 0;
		} else {
			// Outside that second, the offset moves the image 500 pixels left of centre.
			offset = 1000;
		}
		batch.setColor(1, 1, 1, 1);
		batch.draw(_img ,
				GDX_W/2 - _img.getRegionWidth()/2 - offset/2, 
				GDX_H /2 + _img.getRegionHeight());
	}
	
	/**
	 * Toggles music or sound when an Active-state tap lands in the square around either icon. The
	 * boxes are w_sound wide, centred at GDX_W - 1.5w and GDX_W - 0.5w and at y =
	 * title_position_y[0] + w/2. At 480 that gives music at x 405 and sound at x 455, both at y
	 * 45.
	 */
	public void getOption_SoundMusic() {
		int offset_len ;
		int w_sound ;
		if (GDX_W == 320)
			w_sound = 51/2;
		else
			w_sound = 50;
		int[][] toggle_position = {{GDX_W - w_sound*3/2, w_sound/2 + 5},
				{GDX_W - w_sound/2, w_sound/2 + 5},};
		offset_len = w_sound *1/2;
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		_parent.getCamera().unproject(_mousePos);
		if(_state == State.Active) {
			for(int i = 0 ; i < 2 ; i ++) {
				if(Math.abs(_mousePos.x  - toggle_position[i][0]) < offset_len &&
						Math.abs(_mousePos.y - title_position_y[0] - offset_len) < offset_len) {
					if (i == 1)
						_parent.setSoundSwitch(_parent.getSoundSwitch() ? false : true);
					else {
						// Turning music on restarts the looping track, and turning it off stops it
						// at once.
						_parent.setMusicSwitch(_parent.getMusicSwitch() ? false : true);
						if(_parent.getMusicSwitch()) {
							_song.setLooping(true);
							_song.play();
						} else {
							_song.stop();
						}
					}
					return;
				}
			}
		}
	}

	/**
	 * Draws the two toggle icons, sound at the far right and music one icon width to its left, 5
	 * pixels above the first header row.
	 */
	public void render_SoundMusic(SpriteBatch batch) {
		int w_sound ;
		if (GDX_W == 320)
			w_sound = 51/2;
		else
			w_sound = 50;
		int y_offset = title_position_y[0] - 5;
		if(_parent.getSoundSwitch()) {
			batch.draw(_imgSoundOn, GDX_W - w_sound,  y_offset);
		} else {
			batch.draw(_imgSoundOff, GDX_W - w_sound,
					y_offset);
		}
		if(_parent.getMusicSwitch()) {
			batch.draw(_imgMusicOn, GDX_W - w_sound*2,y_offset);
		} else {
			batch.draw(_imgMusicOff, GDX_W - w_sound*2,y_offset);
		}
	}
	
	/**
	 * The glory banner counts down its time, is hidden when less than one frame remains, and rises
	 * 5 pixels each frame.
	 */
	public void update_GloryTime(double delta) {
		if (_glory.type > 0) {
			if(_glory.time >= delta) {
				_glory.time -= delta;
			} else {
				_glory.type = 0;
				_glory.time = 0;
			}
			_glory.y -= 5;
		}
	}
	
	/**
	 * Draws the glory banner whose image matches its level, capped at level 4, with alpha equal to
	 * the remaining time clamped to 0..1, so it fades during its last second. x is clamped so the
	 * banner stays on screen.
	 */
	public void render_ShowGlory() {
		SpriteBatch batch = _parent.getSpriteBatch();
		if (_glory.type > 0) {
			if (_glory.type > 4)
				_glory.type = 4;
			float filter = (float)_glory.time;
			if (filter > 1)
				filter = 1;
			else if  (filter < 0)
				filter = 0;
			int x = _glory.x - _imgGlory[_glory.type - 1].getRegionWidth()/2;
			if (x < 0)
				x = 0;
			if (x > GDX_W - _imgGlory[_glory.type - 1].getRegionWidth())
				x = GDX_W - _imgGlory[_glory.type - 1].getRegionWidth();
			batch.setColor(1, 1, 1, filter);
			batch.draw(_imgGlory[_glory.type -1], x,
					_glory.y + _imgGlory[_glory.type -1].getRegionHeight());
		}	
	}

	/**
	 * Draws the score table: a title, two dimmed panels with this game's score and the best score,
	 * then a local-rank panel filled by _scoreTable. The 720 layout shows 12 ranks and the others
	 * show 6.
	 */
	public void render_ShowScoreTable(){
		SpriteBatch batch = _parent.getSpriteBatch();
		int offset_y = 40;
		int offset_x = 20;
		int rank_num = 6;
		int o_y ;
		if (GDX_W == 720) {
			rank_num = 12;
			o_y = 30;
		} else  {
			rank_num = 6;
			o_y = 10;
		}
		batch.setColor(1, 1, 1, 1);
		batch.draw(_imgScoreTableTitle, GDX_W/2 - _imgScoreTableTitle.getRegionWidth()/2,
				offset_y);
		batch.setColor(1, 1, 1, 0.3f);
		offset_y = (int)(offset_y - _imgScoreTableTitle.getRegionHeight() * 1.5);
		batch.draw(_imgScoreBg, offset_x, offset_y, 
				GDX_W/2 - offset_x - offset_x/2, GDX_W/3 - offset_x);
		batch.draw(_imgScoreBg, GDX_W/2 + offset_x/2, offset_y, 
				GDX_W/2 - offset_x - offset_x/2, GDX_W/3 - offset_x);
		batch.setColor(1, 1, 1, 1);
		batch.draw(_imgFontThisGame, GDX_W/4 - _imgFontThisGame.getRegionWidth()/2,
				offset_y + o_y);
		batch.draw(_imgFontBest, GDX_W*3/4 - _imgFontBest.getRegionWidth()/2,
				offset_y + o_y);
		if (GDX_W == 720)
			o_y += 20;
		String str_cs = "" + _currentScore;
		int w = str_cs.length() * _imgScoreNum0[0].getRegionWidth();
		offset_x = GDX_W/4 - w/2;
		batch.setColor(1, 1, 1, 1);
		for (int i = 0; i < str_cs.length() ; i++) {
			// Subtracting 48 turns a character '0'..'9' into the digit index.
			int c = str_cs.charAt(i) - 48;
			batch.draw(_imgScoreNum0[c], offset_x,
				offset_y + o_y - _imgFontThisGame.getRegionHeight()*2);
			offset_x += _imgScoreNum0[0].getRegionWidth();
		}
		
		String str_hi = "" + _scoreTable.readHighScore();
		w = str_hi.length() * _imgScoreNum0[0].getRegionWidth();
		offset_x = GDX_W*3/4 - w/2;
		for (int i = 0; i < str_hi.length() ; i++) {
			int c = str_hi.charAt(i) - 48;
			batch.draw(_imgScoreNum0[c], offset_x,
					 offset_y + o_y - _imgFontThisGame.getRegionHeight()*2);
			offset_x += _imgScoreNum0[0].getRegionWidth();
		}
		
		offset_y = (int)(offset_y + (GDX_W/3 - 30) - _imgFontLocalRank.getRegionHeight()*0.8);
		batch.setColor(1, 1, 1, 1);
		batch.draw(_imgFontLocalRank, GDX_W/2 - _imgFontLocalRank.getRegionWidth()/2,
				offset_y);
		batch.setColor(1, 1, 1, 0.3f);
		offset_y = (int)(offset_y-_imgFontLocalRank.getRegionHeight()*1.2);
		batch.draw(_imgScoreBg, 18, offset_y, GDX_W-36,
				GDX_H - offset_y - GDX_H*72/800 + _imgButtonUns.getRegionHeight());
		// The rank list starts 15 pixels into its panel and uses 60-pixel side margins.
		_scoreTable.draw_local_rank(60, offset_y + 15, GDX_W -60, rank_num);
	}
	
	/**
	 * Draws the two score-table buttons in the same band that getOption_MenuButton tests, in the
	 * selected image while highlighted, with their labels centred at a quarter and three quarters
	 * of the width.
	 */
	public void render_ShowButton() {
		SpriteBatch batch = _parent.getSpriteBatch();
		int offset_x = 22;
		int offset_height = (GDX_W/2 - 40) *(-_imgButtonUns.getRegionHeight()) / _imgButtonUns.getRegionWidth();
		int offset_y = GDX_H - GDX_H*75/800 - offset_height ;
		if(_isGoBackClicked) {
			_img =  _imgButtonSel;
		} else {
			_img =  _imgButtonUns;
		}
		batch.draw(_img, offset_x, offset_y,
				GDX_W/2 - offset_x*2, offset_height);
		if(_isGameAgainClicked) {
			_img =  _imgButtonSel;
		} else {
			_img =  _imgButtonUns;
		}
		batch.draw(_img, GDX_W/2 + offset_x,
				offset_y, GDX_W/2 - offset_x*2, offset_height);
		offset_y += (_imgFontBack.getRegionHeight() + offset_height)/2 ;
		batch.draw(_imgFontBack, GDX_W/4 - _imgFontBack.getRegionWidth()/2,
			offset_y);
		batch.draw(_imgFontStartGame, GDX_W*3/4 - _imgFontStartGame.getRegionWidth()/2,
			offset_y);
	}

	/**
	 * Draws the reward label followed by the digits of ext_add, centred as one line on the fourth
	 * header row.
	 */
	public void render_ShowStageAddScore(int ext_add) {
		SpriteBatch batch = _parent.getSpriteBatch();
		String str = "" + ext_add;
		int offset_y_local = (_imgFontReward.getRegionHeight() - _imgScoreNum1[5].getRegionHeight())/2;
		int w = str.length() * _imgScoreNum1[0].getRegionWidth() + _imgFontReward.getRegionWidth();
		w = (GDX_W - w)/2;
		batch.draw(_imgFontReward, w, title_position_y[3]);
		w += _imgFontReward.getRegionWidth();
		for (int i = 0; i < str.length() ; i++) {
			batch.draw(_imgScoreNum1[str.charAt(i) - 48], w, title_position_y[3] -
					offset_y_local);
			w += _imgScoreNum1[0].getRegionWidth();
		}
	}
	
	/**
	 * Draws the stage-clear phases on the same clock that update uses. Up to 1.6 s the leftover
	 * stars blink; up to 1.8 s stars whose delay has run out burst and are counted; after that the
	 * bonus counts down on screen while the same amount is added to the score.
	 */
	public void render_ShowStageClear() {
		SpriteBatch batch = _parent.getSpriteBatch();
		int s ;
		int img_width_offset = (GRID_W - _imgStar[0].getRegionWidth())/2;
		if (_animTimeStageClear <=  _AllSelectTime) {
			// s flips every third of a second, so at 0.4 s s = 1 and the highlight is shown.
			s = (int)(_animTimeStageClear*3) % 2;
			_selectCircle ++;
			if (_selectCircle >= 120)
				_selectCircle = 0;
			int anim_frame =  _selectCircle/10;
			for(int i = 0 ; i < 10 ; i ++) {
				for(int j = 0 ; j < 10 ; j ++) {
					batch.setColor(1, 1, 1, 1);
					if(_starGridArray[i][j][2] > 0) {
						TextureRegion img ;
						img = _imgStar[_starGridArray[i][j][2] - 1];
						batch.draw(img,  _starGridArray[i][j][0] +
								img_width_offset, _starGridArray[i][j][1] + img_width_offset);
						if(s == 1) {
							img = _imgSelectStar[anim_frame];
							batch.draw(img,
									_starGridArray[i][j][0] - GRID_W*1/4,
									_starGridArray[i][j][1] - GRID_W*1/4, 
									GRID_W*1.5f, GRID_W*1.5f);
						}
						if(s == 1) {
							// The blink sound plays once per on-phase; the flag resets during the
							// off-phase.
							if (_starFallSound[10] == 0) {
								if( _parent.getSoundSwitch()) {
									_sfxSelected.play();
									_starFallSound[10] = 1;
								}
							}
						} else {
							_starFallSound[10] = 0;
						}
					}
				}
			}
			render_ShowStageAddScore(PopStarPower.LeftScore[_starLeftNum]);
		} else if (_animTimeStageClear <= 1.8) {
			for(int i = 0 ; i < 10 ; i ++) {
				for(int j = 0 ; j < 10 ; j ++) {
					batch.setColor(1, 1, 1, 1);
					if(_starGridArray[i][j][2] > 0) {
						// A star bursts once update_StageClear has run its delay down to 0. Each
						// burst raises _starLeftNum, and the first nine play clips 0..8.
						if(_starGridArray[i][j][4] <= 0) {
							_starLeftNum ++;
							if (_parent.getSoundSwitch())
								if(_starLeftNum <= 9)
									_popstarClick[_starLeftNum - 1].play();
							getOption_AddLittleStar(i, j, _starGridArray[i][j][2], 0);
							for (int k = 0 ; k < 7 ; k ++)
								_starGridArray[i][j][k] = 0;
						} else {
							batch.draw(_imgStar[_starGridArray[i][j][2] - 1],  _starGridArray[i][j][0]  +
									img_width_offset, _starGridArray[i][j][1]  + img_width_offset);
						}
					}
				}
			}
			if(_starLeftNum > 9)
				_starLeftNum = 9;
			render_ShowStageAddScore(PopStarPower.LeftScore[_starLeftNum]);
		} else {
			if(_starLeftNum > 9)
				_starLeftNum = 9;
			// The bonus left to add shrinks linearly from LeftScore to 0 between 1.8 and 3.6 s and
			// is rounded down to a multiple of 5. For a bonus of 2000 at 2.7 s, 1000 remains and
			// the score shows _currentScoreTmp + 1000.
			int ext_add = (int)(PopStarPower.LeftScore[_starLeftNum] - PopStarPower.LeftScore[_starLeftNum]*
					(_animTimeStageClear - 1.8)/1.8);
			if ( ext_add <= 0)
				ext_add = 0;
			ext_add = ext_add/5*5;
			render_ShowStageAddScore( ext_add);
			_currentScore = _currentScoreTmp + PopStarPower.LeftScore[_starLeftNum] - ext_add;
		}
		render_ShowLittleStar();
	}
	
	
	
	/**
	 * Stage banner path from a 2.5 s countdown: above 2.0 s, x = W*(t-1.5)²*2, which falls from 2W
	 * to W/2; it then holds at W/2 until 0.5 s and finally drops as W*t²*2 to 0. At 480, x goes
	 * 960 → 240 → 240 → 0.
	 */
	public void update_StageShow(double delta) {
		if(_stageNum.time >= 0) {
			_stageNum.time -= delta;
		} else {
			_stageNum.time = 0;
		}
		if(_stageNum.time >= 2.0) {
			_stageNum.x = (int)(GDX_W *(_stageNum.time - 1.5)*(_stageNum.time - 1.5)*2);
		} else if(_stageNum.time > 0.5) {
			_stageNum.x = GDX_W/2;
		} else {
			_stageNum.x = (int)(GDX_W * _stageNum.time*_stageNum.time*2);
		}
	}

	/**
	 * Draws the stage number and its target so both are centred when _stageNum.x is W/2 (x - w*(1
	 * - x/W) gives W/2 - w/2), the target line trailing further right on entry and further left on
	 * exit. The target shown is this stage's share, StageScore[s-1] minus StageScore[s-2].
	 */
	public void render_StageShow() {
		int i, k;
		int score;
		float offset_x;
		SpriteBatch batch = _parent.getSpriteBatch();
		String str = "" + _stage;
		int w = str.length() * _imgScoreNum1[0].getRegionWidth() + _imgFontStage.getRegionWidth();
		offset_x = 1 - (float)_stageNum.x/GDX_W;
		offset_x = _stageNum.x - w*offset_x;
		batch.draw(_imgFontStage, offset_x, GDX_H*3/7);
		offset_x += _imgFontStage.getRegionWidth();
		for(i = 0; i <str.length() ; i ++) {
			batch.draw(_imgScoreNum1[str.charAt(i) - 48], offset_x, GDX_H*3/7);
			offset_x += _imgScoreNum1[0].getRegionWidth();
		}
		if (_stage  == 1) {
			score = PopStarPower.StageScore[_stage-1];
		} else {
			score = PopStarPower.StageScore[_stage-1] - PopStarPower.StageScore[_stage-2]; 
		}
		
		String str_score = "" + score;
		w = str_score.length() * _imgScoreNum1[0].getRegionWidth() +
				_imgFontTarget.getRegionWidth() ;
		offset_x = 1 - (float)_stageNum.x/GDX_W;
		offset_x = _stageNum.x*1.5f - GDX_W/4 - w*offset_x;
		batch.draw(_imgFontTarget, offset_x, GDX_H/2);
		offset_x += _imgFontTarget.getRegionWidth();
		for(i = 0; i <str_score.length() ; i ++) {
			k = str_score.charAt(i) - 48;
			if (k > 9)
				k = 0;
			batch.draw(_imgScoreNum1[k], offset_x, GDX_H/2);
			offset_x += _imgScoreNum1[0].getRegionWidth();
		}
	}
	
	/**
	 * Runs every remaining star's stage-clear delay down by 1000 per second and returns true only
	 * when every cell is empty.
	 */
	public boolean update_StageClear(double delta) {
		boolean allclear_flag = true;
		for(int i = 0 ; i < 10 ; i ++) {
			for(int j = 0 ; j < 10 ; j ++) {
				if (_starGridArray[i][j][2] != 0) {
					allclear_flag = false;
					if (_starGridArray[i][j][4] > 0) {
						_starGridArray[i][j][4] -= (int)(1000*delta);
					} else {
						_starGridArray[i][j][4] = 0;
					}
				}
			}
		}
		return allclear_flag;
	}
	
	/**
	 * Prepares stage clear. The score plus every popup still in flight becomes _currentScoreTmp,
	 * and each remaining star is put in state 2 with an increasing delay. The delays start at that
	 * pending total (0 when no popup is in flight) and step by 180, about 11 frames each at 60
	 * fps; any value above 1800 is replaced by 1980.
	 */
	public void update_StageClearInit() {
		int i , j , k, t;
		k = 0;
		_starLeftNum = 0;

		for (i = _ScoreArray.size() - 1 ; i >= 0 ; i --) {
			k += _ScoreArray.get(i).status*10 + 5; 
		}
		_currentScoreTmp = _currentScore + k;
		for(i = 0 ; i < 10 ; i ++) {
			for (j = 0 ; j < 10 ; j ++) {
				if(_starGridArray[i][j][2] == 0) {
					for(t = 0; t < 7 ; t ++)
						_starGridArray[i][j][t] = 0;
				} else {
					if (k > 1800)
						k = 180*11;
					_starGridArray[i][j][3] = 2;
					_starGridArray[i][j][4] = k;
					k += 180;
				}
			}
		}
	}
	
	/**
	 * StageScore is treated as a running total, so the cumulative score is compared with the entry
	 * for the current stage.
	 */
	public boolean update_NextStageOrNot() {
		if  (_currentScore >= PopStarPower.StageScore[_stage-1]) {
			return true;
		} else {
			return false;
		} 
	}
	
	/**
	 * Returns true if any star has a same-coloured neighbour to its right or below. The three
	 * loops cover the inner 9-by-9 block, the last column and the last row. A pair of empty cells
	 * does not count, because the first cell must hold a star.
	 */
	public boolean Check_CanMoveOrNot() {
		for(int i = 0; i < 9 ; i ++) {
			for(int j = 0 ; j < 9 ; j ++) {
				if (_starGridArray[i][j][2] != 0) {
					if((_starGridArray[i][j][2] == _starGridArray[i+1][j][2]) ||
						(_starGridArray[i][j][2] == _starGridArray[i][j+1][2]))
						return true;
				} 
			}
		}
		for(int j = 0 ; j < 9 ; j ++) {
			if (_starGridArray[9][j][2] != 0) {
				if(_starGridArray[9][j][2] == _starGridArray[9][j+1][2])
					return true;
			} 
		}
		for(int i = 0 ; i < 9 ; i ++) {
			if (_starGridArray[i][9][2] != 0) {
				if(_starGridArray[i][9][2] == _starGridArray[i+1][9][2])
					return true;
			} 
		}
		return false;
	}
	
	/**
	 * Draws the stage-pass image with the position, size and alpha that update_ShowStagePass
	 * computed, then resets the batch colour.
	 */
	public void render_ShowStagePass() {
		if (_stagePass.type > 0) {
			SpriteBatch batch = _parent.getSpriteBatch();
			batch.setColor(1, 1, 1, _stagePass.status/100.0f);
			batch.draw(_imgStagePass, _stagePass.x, _stagePass.y, 
					_stagePass.dir_x ,_stagePass.dir_y);
			batch.setColor(1, 1, 1, 1);
		}
	}
	
	/**
	 * Stage-pass banner over a 2 s countdown. From 2.0 to 1.5 s it shrinks from 2.75 to 1 times
	 * size while alpha rises from 50% to 100%; it holds centred until 1.0 s; then it moves toward
	 * the right edge at target_y (108 at 480x800), ending at its base size.
	 */
	public void update_ShowStagePass(double deltaT) {
		int size_x, size_y, target_y ;
		if(GDX_W == 720) {
			size_x = 192; 
			size_y = 112;
			target_y = title_position_y[2]*9/10; 
		} else if ( GDX_W == 480) {
			size_x = 128; 
			size_y = 74;
			target_y = title_position_y[2]*9/10; 
		} else {
			size_x = 96; 
			size_y = 56;
			target_y = title_position_y[2]*9/10; 
		}
		if (_stagePass.type > 0) {
			
			if (_stagePass.time > 0.0) {
				_stagePass.time -= deltaT;
			}
			if (_stagePass.time >= 1.5) {
				_stagePass.dir_x = (int)((_stagePass.time*_stagePass.time - 1.25)*size_x);
				_stagePass.dir_y = (int)((_stagePass.time*_stagePass.time - 1.25)*size_y);
				_stagePass.x = (GDX_W - _stagePass.dir_x)/2;
				_stagePass.y = (GDX_H - _stagePass.dir_y)/2;
				_stagePass.status = (int)((2.5-_stagePass.time)*100);
			} else if (_stagePass.time >= 1.0) {
				_stagePass.dir_x = size_x;
				_stagePass.dir_y = size_y;
				_stagePass.x = (GDX_W - _stagePass.dir_x)/2;
				_stagePass.y = (GDX_H - _stagePass.dir_y)/2;
				_stagePass.status = 100;
			} else {
				if (_stagePass.time < 0)
					_stagePass.time = 0;
				_stagePass.status = 100;
				_stagePass.dir_x = (int)(size_x * (_stagePass.time/2.0+1) );
				_stagePass.dir_y = (int)(size_y * (_stagePass.time/2.0+1) );
				_stagePass.x = (int)((GDX_W - size_x)/2*_stagePass.time + 
						(GDX_W - _stagePass.dir_x - 5)*(1-_stagePass.time));
				_stagePass.y = (int)((GDX_H- size_y)/2*_stagePass.time + 
						target_y*(1-_stagePass.time));
			}
		}
	}
	
	/**
	 * Game-over banner over a 2 s countdown. From 2.0 to 1.5 s it shrinks to its natural size
	 * while alpha goes from 0 to 100%; it holds centred until 0.5 s; then x = (W-w)*t -
	 * 16w*(0.5-t)² carries it from the centre to 4 image widths off the left edge.
	 */
	public void update_ShowGameOver(double delta) {
		if (_gameOver.type > 0) {
			if (_gameOver.time > 0.0) {
				_gameOver.time -= delta;
			} else {
				_gameOver.time = 0;
			}
			if (_gameOver.time >= 1.5) {
				_gameOver.dir_x = (int)((_gameOver.time*_gameOver.time - 1.25)*_imgGameOver.getRegionWidth());
				_gameOver.dir_y = (int)((_gameOver.time*_gameOver.time - 1.25)*
						(-_imgGameOver.getRegionHeight()));
				_gameOver.x = (GDX_W - _gameOver.dir_x)/2;
				_gameOver.y = (GDX_H - _gameOver.dir_y)/2;
				_gameOver.status = (int)((2.0-_gameOver.time)*200);
			} else if (_gameOver.time >= 0.5) {
				_gameOver.dir_x = _imgGameOver.getRegionWidth();
				_gameOver.dir_y = -_imgGameOver.getRegionHeight();
				_gameOver.x = (GDX_W - _gameOver.dir_x)/2;
				_gameOver.y = (GDX_H - _gameOver.dir_y)/2;
				_gameOver.status = 100;
			} else {
				if (_gameOver.time < 0)
					_gameOver.time = 0;
				_gameOver.status = 100;
				_gameOver.dir_x = _imgGameOver.getRegionWidth();
				_gameOver.dir_y = -_imgGameOver.getRegionHeight();
				_gameOver.y = (GDX_H - _gameOver.dir_y)/2;
				_gameOver.x = (int)((GDX_W - _gameOver.dir_x)*_gameOver.time - 
						_gameOver.dir_x*16*(0.5 -_gameOver.time)*(0.5 -_gameOver.time));
			}
		}
	}

	/**
	 * Draws the game-over image with the alpha and geometry from update_ShowGameOver.
	 */
	public void render_ShowGameOver() {
		if (_gameOver.type > 0) {
			SpriteBatch batch = _parent.getSpriteBatch();
			batch.setColor(1, 1, 1, _gameOver.status/100.0f);
			batch.draw(_imgGameOver, _gameOver.x, _gameOver.y,
					_gameOver.dir_x ,_gameOver.dir_y);
			batch.setColor(1, 1, 1, 1);
		}
	}
	
	/**
	 * Draws the header: the best score at top left, the stage number right-aligned, the target,
	 * and the centred current score; while a group is selected it also draws the selection line.
	 * It also stores where the score's last digit sits as the popup target.
	 */
	public void render_drawTitle() {
		int w, loop_i, tmp_his;
		int num_w, num_h;
		int offset_y_local;
		int offset_x;
		SpriteBatch batch = _parent.getSpriteBatch();

		offset_x = 10;
		tmp_his = _highscore;
		loop_i = 1;
		num_w = _imgScoreNum0[0].getRegionWidth();
		num_h = -_imgScoreNum0[0].getRegionHeight();
		// Digit count by repeated division: 1234 gives 4, and the loop below prints 1234/1000 = 1,
		// 234/100 = 2, 34/10 = 3, and the last digit is drawn separately.
		while (tmp_his >= 10){
			loop_i ++;
			tmp_his /= 10;
		}
		offset_y_local = (_imgFontGameBest.getRegionHeight()-_imgScoreNum0[5].getRegionHeight())/2;
		batch.draw(_imgFontGameBest, offset_x, title_position_y[0]);
		offset_x += _imgFontGameBest.getRegionWidth();
		tmp_his = _highscore;	
		batch.setColor(1, 1, 1, 1);
		for (int k = loop_i-1; k >0; k--) {
			batch.draw(_imgScoreNum0[tmp_his/(int)Math.pow(10.0,k)],
					offset_x, title_position_y[0] - offset_y_local);
			tmp_his = tmp_his%(int)Math.pow(10.0,k);
			offset_x += num_w;
		}
		batch.draw(_imgScoreNum0[_highscore%10], offset_x,
				title_position_y[0] - offset_y_local);

		// The stage label is right-aligned to fit one digit, or two once the stage reaches 10.
		offset_x = GDX_W  - 10 -_imgFontStage.getRegionWidth() - num_w ;
		if (_stage >= 10) 
			offset_x -= num_w;
		batch.draw(_imgFontStage, offset_x, title_position_y[1]);
		offset_x += _imgFontStage.getRegionWidth();
		if (_stage >= 10) {
			batch.draw(_imgScoreNum0[_stage/10], offset_x,
				title_position_y[1] - offset_y_local);
			offset_x += num_w;
			batch.draw(_imgScoreNum0[_stage%10], offset_x,
				title_position_y[1] - offset_y_local);
			offset_x += num_w;
		} else {
			batch.draw(_imgScoreNum0[_stage%10], offset_x,
					title_position_y[1] - offset_y_local);
			offset_x += num_w;
		}
		loop_i = 1;	
		tmp_his = PopStarPower.StageScore[_stage - 1];
		while (tmp_his >= 10){
			loop_i ++;
			tmp_his /= 10;
		}
		offset_x = 10;
		batch.draw(_imgFontTarget, offset_x, title_position_y[1]);
		offset_x += _imgFontTarget.getRegionWidth();
		tmp_his = PopStarPower.StageScore[_stage - 1];		
		for (int k = loop_i-1; k >0; k--) {
			batch.draw(_imgScoreNum0[tmp_his/(int)Math.pow(10.0,k)],
					offset_x, title_position_y[1] - offset_y_local);
			tmp_his = tmp_his%(int)Math.pow(10.0,k);
			offset_x += num_w;
		}
		batch.draw(_imgScoreNum0[PopStarPower.StageScore[_stage - 1]%10], offset_x,
				title_position_y[1] - offset_y_local);

		// The popup target is the last digit of the current score, so popups land on its right
		// end.
		_scorePosition_y =  title_position_y[2];
		tmp_his = _currentScore;
		loop_i = 1;
		while (tmp_his >= 10){
			loop_i ++;
			tmp_his /= 10;
		}
		
		num_w = _imgScoreNum1[5].getRegionWidth();
		num_h = -_imgScoreNum1[5].getRegionHeight();
		w =  _imgFontCurrent.getRegionWidth() + loop_i*num_w;
		offset_x = (GDX_W - w)/2;
		batch.draw(_imgFontCurrent, offset_x, title_position_y[2]);
		offset_x += _imgFontCurrent.getRegionWidth();
		offset_y_local = (-_imgFontCurrent.getRegionHeight()+_imgScoreNum1[5].getRegionHeight())/2;
		tmp_his = _currentScore;		
		for (int k = loop_i-1; k >0; k--) {
			batch.draw(_imgScoreNum1[tmp_his/(int)Math.pow(10.0,k)],
					offset_x, title_position_y[2] - offset_y_local);
			tmp_his = tmp_his%(int)Math.pow(10.0,k);
			offset_x += num_w;
		}
		_scorePosition_x = offset_x;
		batch.draw(_imgScoreNum1[_currentScore%10], offset_x,
				title_position_y[2] - offset_y_local);
		
		// The selection line is shown only for a real group of 2 or more stars.
		if (_selectedFlag && _selectNum > 1) {
			float h_scale = 1.f;
			// The scale grows from 0 as the 0.25 s timer runs down, overshooting to about 1.12
			// near the end: at 0.01 s left, (0.24*7)/1.5 ≈ 1.12. At 0 it settles at exactly 1.
			float scale1 =  (0.25f - (float)_selectScoreExpandTime)*7.f;
			if (_selectScoreExpandTime == 0)
				scale1 = 1.5f;
			scale1 /= 1.5f;
			int s = _selectNum*_selectNum*5;
			// This string joins both numbers only to measure the line's width; each number is
			// drawn separately below.
			String str = 	"" + _selectNum + s;	
			w = str.length() * num_w + _imgFontSelected.getRegionWidth() + _imgFontScore.getRegionWidth();
			int h = title_position_y[3];
			// The seven styles scale the width, the height, or both, or shift the line vertically
			// by half the label height times (scale-1).
			switch(_selectedType) {
				case 0:
					w = (int)(w*scale1);
					break;
				case 1:
					w = (int)(w * scale1);
					h_scale = scale1;
					break;
				case 2:
					h_scale = scale1;
					break;
				case 3:
					w = (int)(w*scale1); 
					h = (int)(title_position_y[3] + (scale1-1.f)*_imgFontScore.getRegionHeight()/2.f);
					break;
				case 4:
					h = (int)(title_position_y[3] + (scale1-1.f)*_imgFontScore.getRegionHeight()/2.f);
					break;
				case 5:
					w = (int)(w*(scale1*2)) - w; 
					break;
				case 6:	
					w = (int)(w*(scale1*2)) - w; 
					h = (int)(title_position_y[3] + (scale1-1.f)*_imgFontScore.getRegionHeight()/2.f);
					break;
			}
		
			w = (GDX_W - w)/2;
			String str1 = "" + _selectNum;	
			offset_y_local = (-_imgFontSelected.getRegionHeight()+_imgScoreNum1[5].getRegionHeight())/2;
			batch.draw(_imgFontSelected, w, h, _imgFontSelected.getRegionWidth()*scale1, -_imgFontSelected.getRegionHeight()*h_scale);
			w += _imgFontSelected.getRegionWidth()*scale1;
			for (int i = 0; i < str1.length(); i++) {
				batch.draw(_imgScoreNum1[str1.charAt(i) - 48], w, h - offset_y_local, num_w*scale1, num_h*h_scale);
				w += num_w*scale1;
			}
			
			batch.draw(_imgFontScore, w, h, _imgFontScore.getRegionWidth()*scale1, -_imgFontScore.getRegionHeight()*h_scale);
			w += _imgFontScore.getRegionWidth()*scale1;
			String str2 = "" + s;	
			for (int i = 0; i < str2.length(); i++) {
				batch.draw(_imgScoreNum1[str2.charAt(i) - 48], w, h - offset_y_local, num_w*scale1, num_h*h_scale);
				w += num_w*scale1;
			}
		}
	}
	
	/**
	 * Draws and advances the background decorations. Up to 5 shooting stars move left each frame
	 * by their speed of 2..10 pixels and drop 0.425 pixels per pixel moved, and are removed past
	 * 1200 pixels of travel. Up to 10 sparkles drift near two fixed anchors and live 200..1000
	 * frames.
	 */
	public void fallstar() {
		SpriteBatch batch = _parent.getSpriteBatch();
		int x, y, type, status;
		if (_FallStarArray.size() < 5) {
			// Only the values 96..100 pass, so a new shooting star appears on about 5 of every 101
			// frames.
			if(MathUtils.random(0, 100) > 95) {
				x = MathUtils.random(150, 960);
				y = MathUtils.random(-100, 0);
				type = MathUtils.random(0, 2);
				status = MathUtils.random(2, 10);
				_FallStarArray.add(new Coord(x, y, 0, 0, type, status, 0.0));
			}
		}
		int i , j;
		for (i = _FallStarArray.size() - 1 ; i >= 0 ; i --) {
			_FallStarArray.get(i).dir_x -= _FallStarArray.get(i).status;
			if (_FallStarArray.get(i).dir_x < -1200) {
				_FallStarArray.remove(i);
				continue;
			}
			_FallStarArray.get(i).dir_y = _FallStarArray.get(i).y -
					_FallStarArray.get(i).dir_x*85/200;
			j =  _FallStarArray.get(i).type;
			if(j >= 3 || j < 0)
				j = 0;
			TextureRegion region = _imgFallStar[j];
			x = _FallStarArray.get(i).x;
			batch.draw(region, _FallStarArray.get(i).dir_x + x, _FallStarArray.get(i).dir_y );
		}
		
		// A sparkle is tried first near (20%, 20%) of the screen and otherwise near (90%, 30%),
		// each with the same 5-in-101 chance.
		if (_FallEffectArray.size() < 10) {
			if(MathUtils.random(0, 100) > 95) {
				x = GDX_W * 2 / 10;
				y = GDX_H * 2 / 10;
				int offset_x = MathUtils.random(-30, 30);
				int offset_y = MathUtils.random(-20, 20);
				type = MathUtils.random(0, 3);
				status = MathUtils.random(200, 1000);
				_FallEffectArray.add(new Coord(x, y, offset_x, offset_y, type, status, 0.0));
			}
			else if(MathUtils.random(0, 100) > 95) {
				x = GDX_W * 9 / 10;
				y = GDX_H * 3 / 10;
				int offset_x = MathUtils.random(-20, 20);
				int offset_y = MathUtils.random(-30, 30);
				type = MathUtils.random(0, 3);
				status = MathUtils.random(200, 1000);
				_FallEffectArray.add(new Coord(x, y, offset_x, offset_y, type, status, 0.0));
			}
		}
		
		for (i = _FallEffectArray.size() - 1 ; i >= 0 ; i --) {
			_FallEffectArray.get(i).dir_x -= MathUtils.random(-5, 5);
			_FallEffectArray.get(i).dir_y -= MathUtils.random(-3, 3);
			_FallEffectArray.get(i).x -= _FallEffectArray.get(i).dir_x/10;
			_FallEffectArray.get(i).y -= _FallEffectArray.get(i).dir_y/10;
			_FallEffectArray.get(i).status --;
			if (_FallEffectArray.get(i).status <= 0) {
				_FallEffectArray.remove(i);
				continue;
			}
			j =  _FallEffectArray.get(i).type;
			// Types run 0..3 but only three sparkle frames are drawn, so type 3 uses frame 0.
			if(j >= 3 || j < 0)
				j = 0;
			batch.draw(_imgEffectStar[j], _FallEffectArray.get(i).x,
					_FallEffectArray.get(i).y );
		}
	}
	
	/**
	 * In continue mode, fills the snapshot from the history file. The first star element gives the
	 * stage, the score and the flag; the second gives the colours as a string of single digits,
	 * one per cell in snapshot order. The stage and score are applied at once.
	 */
	public void readContinuFlag() {
		if (_parent.getGameMode() == 1) {
			XmlReader reader = new XmlReader();
			try {
				if (Gdx.files.external(PopStarPower.HISTORY_FILE).exists()) {
					XmlReader.Element xml = reader.parse(Gdx.files.external(PopStarPower.HISTORY_FILE));
					com.badlogic.gdx.utils.Array<XmlReader.Element> scores = xml.getChildrenByNameRecursively("star");
					XmlReader.Element score = scores.get(0);
					_starContinueArray[0][0] = Integer.parseInt(score.getAttribute("x"));
					_starContinueArray[0][1] = Integer.parseInt(score.getAttribute("y"));
					_starContinueArray[0][2] = Integer.parseInt(score.getAttribute("type"));
					// A file written with the flag cleared holds a single star element, so this
					// lookup throws. The catch prints the error, leaving the values read above in
					// place and skipping the stage and score assignments.
					String str_type = scores.get(1).getAttribute("type");
					for (int i = 0; i < str_type.length() && i < 100;i ++) {
						_starContinueArray[i+1][2] = str_type.charAt(i) - 48;
					}
					_stage = _starContinueArray[0][0];
					if (_stage < 1)
						_stage = 1;
					_currentScore  = _starContinueArray[0][1];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Copies the live board into the in-memory snapshot only. The file is written by
	 * saveContinuFlag when the back key is pressed and when the game is over.
	 */
	public void saveContinueData(boolean flag) {
		
		// The flag marks whether the snapshot may be resumed; saveContinuFlag writes the board
		// only when it is 1.
		if (flag) 
			_starContinueArray[0][2] = 1;
		else 
			_starContinueArray[0][2] = 0;
		
		_starContinueArray[0][0] = _stage;
		_starContinueArray[0][1] = _currentScore;
		// Popups still in flight are counted, so the saved score matches the saved board.
		for (Coord c : _ScoreArray)
			_starContinueArray[0][1] += c.status*10 + 5;
		int i, j;
		// Cell (i, j) is stored at snapshot row i*10+j+1, the same mapping that continueGame and
		// readContinuFlag use.
		for(i = 0 ; i < 10 ; i ++) {
			for(j = 0 ; j < 10 ; j ++) {
				_starContinueArray[i*10 + j + 1][2] = _starGridArray[i][j][2];
			}
		}
	}

	/**
	 * Writes the snapshot to the history file as XML, replacing its contents. With the flag set,
	 * there are two star elements: the stage and score, then a 100-character colour string.
	 * Otherwise there is a single star whose type is "0". Any failure is printed and ignored.
	 */
	public void saveContinuFlag() {
		try {
			StringWriter writer = new StringWriter();
			XmlWriter xml = new XmlWriter(writer).element("stars");
			String str_type = "";
			// Each colour is a single digit from 0 to 5, so the string holds exactly one character
			// per cell.
			for (int i = 0; i < 100; i ++)
				str_type = str_type + _starContinueArray[i+1][2];
			if (_starContinueArray[0][2] == 1) {
				xml = xml.element("star")
						.attribute("x", "" + _starContinueArray[0][0])
						.attribute("y", "" + _starContinueArray[0][1])
						.attribute("type", 1)
						.pop();
				xml = xml.element("star")
						.attribute("x", "0")
						.attribute("y", "0")
						.attribute("type", str_type)
						.pop();
				
			} else {
				xml = xml.element("star")
						.attribute("x", "0")
						.attribute("y", "0")
						.attribute("type", "0")
						.pop();
			}
			xml.pop();
			FileHandle file = Gdx.files.external(PopStarPower.HISTORY_FILE);
			file.writeString(writer.toString(), false);
			System.out.println(writer.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
