/*
 * Runs the game's main menu screen as a timed state machine. The constructor loads the
 * loading-screen images at once and reads the continue flag, while load() only queues the menu
 * assets. In the Loading state update() polls the asset manager, and once it is done
 * assignResources() builds every region, starts the music and takes input; the logo then drops in,
 * the menu slides in, and the screen goes Active. render() draws the background, glows, falling
 * stars, moon and toggles on every frame, then the logo and buttons for the current state. The
 * touch handlers use getOption() to hit-test the pointer against _menuPosition, and touchUp() acts
 * on the item that is hit.
 */
package com.lanvatec.popstarpower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;

/**
 * The superclass is named in full because the nested enum below is also called State and would
 * otherwise shadow it inside this class.
 */
public class StateMenu extends com.lanvatec.popstarpower.State 
{
	/**
	 * update() moves Loading to LogoIn to MenuIn to Active on timers; from Loadout it goes to
	 * Begin, Continue or Score according to _menuSelected.
	 */
	public enum  State
	{
		Loading,
		LogoIn,
		MenuIn,
		Active,
		Loadout,
		Begin,
		Score,
		Continue
	}
	private Music _song;
	private Sound _LogoSFX;
	private Sound _menuSFX;
	/**
	 * Guards one-shot sounds in the intro: below 1 the logo dash may still play, below 2 the menu
	 * click may. Each play raises it by one, and resume() resets it to 0.
	 */
	private int _logoSoundPlay=0;
	
	private TextureRegion[] _imgGlow;

	private TextureRegion[] _imgRunP;
	private TextureRegion[] _imgMenuName,_imgMenuName_s;
	private TextureRegion _imgMoon;

	/**
	 * Per-glow tick counters for starflash(), indexed by type; glowflash() uses only types 0 to 3.
	 */
	private int[] brightcount=new int[8];
	private TextureRegion[] _imgFallStar;

	private int _global_offset_x=0;
	/**
	 * Serves two purposes: the logo shake toggle in render() and the bubble row y in
	 * showLoading().
	 */
	private int _global_offset_y=0;
	private TextureRegion _imgSoundOn;
	private TextureRegion _imgSoundOff;
	private TextureRegion _imgMusicOn;
	private TextureRegion _imgMusicOff;
	/**
	 * Index returned by getOption(): 0 CONTINUE, 1 BEGIN, 2 and up icons and toggles, -1 for
	 * nothing.
	 */
	private int _menuSelected=-1;
	/**
	 * Previous selection, compared with the current one so that the click sound plays only when
	 * the selection moves to a new item.
	 */
	private int _menuSelectedBefore=-1;
	
	/**
	 * Set only by readContinuFlag(); it decides whether CONTINUE is drawn and whether touching it
	 * starts a game.
	 */
	private boolean _menuGameContinue=false;
	
	
	
	private State _state = State.Loading;
	
	private TextureRegion _imgLogo=null;
	private TextureRegion _imgLoading_bg;
	private TextureRegion[] _imgLoading;
	private TextureRegion[] _imgLoadBubble;
	
	/**
	 * Frame counter for the loading bubbles, wrapped back to 0 after it passes 50.
	 */
	private int _bubble_circle=0;
	
	private Vector3 _mousePos;
	
	/**
	 * Seconds since the intro began. The three times below are cumulative thresholds on it, not
	 * separate durations.
	 */
	private double _animTime;
	private double _animLogoTime;
	private double _animMenuInTime;
	private double _animLoadOutTime;
	

	private ArrayList<Coord> _FallStarArray;
	
	/**
	 * Layout size used for every position on this screen.
	 */
	private final int GDX_W;
	private final int GDX_H;
	
	/**
	 * The logo rests at this value minus 60 on the y axis; the glow positions are also derived
	 * from it.
	 */
	private int _logoPosition;
	private int[][] _menuPosition;
	

	public StateMenu(PopStarPower parent) 
	{
		super(parent);
		String load_path;
		int load_string_width;
		AssetManager assetManager = _parent.getAssetManager();
		// The 320-wide font strip has 19 px rows; every other width uses 38 px rows.
		if(Gdx.graphics.getWidth()==320)
		{
			load_path = "data/img_320/";
			load_string_width=19;
		}
		else
		{
			load_path = "data/img/";
			load_string_width=38;
		}
		assetManager.load(load_path+"load_font.png", Texture.class);
		assetManager.load("data/img_normal/protectdart.png", Texture.class);
		assetManager.load("data/img_normal/menu_bg.jpg", Texture.class);
		// Blocks until these three textures are loaded, so the loading screen can be drawn before
		// the queued menu assets arrive.
		assetManager.finishLoading();	
		_imgLoading_bg=new TextureRegion(assetManager.get("data/img_normal/menu_bg.jpg", Texture.class));
		// Each region built in this class is flipped vertically in the same way before it is
		// drawn.
		_imgLoading_bg.flip(false, true);
		
		_imgLoading = new TextureRegion[3];
		for(int i=0;i<3;i++)
		{
			// Row i of the strip begins at y = i times the row height and is twice as wide as it
			// is tall; for example, at 38 px the third row covers y 76 to 114 and is 76 wide.
			_imgLoading[i]=new TextureRegion(assetManager.get(load_path+"load_font.png", Texture.class),0,load_string_width*i,load_string_width*2,load_string_width);
			_imgLoading[i].flip(false, true);
		}
		_imgLoadBubble = new TextureRegion[5];
		for(int i=0;i<5;i++)
		{
			// Five 122 px square frames side by side; frame i starts at x = 122 * i.
			_imgLoadBubble[i]=new TextureRegion(assetManager.get("data/img_normal/protectdart.png", Texture.class),122*i,0,122,122);
			_imgLoadBubble[i].flip(false, true);
		}

		_mousePos=new Vector3();

		_animTime=0;
		_animLogoTime=0.6;
		// Thresholds: the logo lands at 0.6 s, the menu is Active from 1.1 s, and Loadout ends at
		// 1.6 s.
		_animMenuInTime=_animLogoTime+0.5f;
		_animLoadOutTime=_animMenuInTime+0.5f;
		_logoSoundPlay=0;
		_FallStarArray=new ArrayList<Coord>();
		
        // The real screen size is used only for 720-wide, 480x800 and 320-wide screens; any other
        // size lays out on the virtual size.
        if((Gdx.graphics.getWidth()==720)||((Gdx.graphics.getWidth()==480)&&(Gdx.graphics.getHeight()==800))||(Gdx.graphics.getWidth()==320))
        {
    		GDX_W=Gdx.graphics.getWidth();
    		GDX_H=Gdx.graphics.getHeight();
        }
        else
        {
    		GDX_W=PopStarPower.VIRTUAL_WIDTH;
    		GDX_H=PopStarPower.VIRTUAL_HEIGHT;
        }
        
		if(GDX_W==720)
			_logoPosition=200;
		else
			_logoPosition=150;
		
		// Rows 0 and 1 are the top centres of the CONTINUE and BEGIN buttons. Rows 2 to 4 are icon
		// centres in the bottom band, at 1140/1280 of the height and 1, 3 and 5 eighteenths in
		// from the right edge; on 720x1280 that is x = 680, 600, 520 and y = 1140. Rows 5 and 6
		// are the hit boxes that getOption tests as indices 5 and 6.
		_menuPosition=new int[][]{

				{GDX_W/2,(int)(GDX_H*0.55)}, //CONTINUE
				{GDX_W/2, (int)(GDX_H*0.69)},
				
				{(GDX_W - (GDX_W/18)),(GDX_H*1140/1280)},
				{(GDX_W - (GDX_W*3/18)),(GDX_H*1140/1280)},
				{(GDX_W - (GDX_W*5/18)),(GDX_H*1140/1280)},
				{GDX_W-50-25,45},
				{GDX_W-25,45}
				};
		// Sets _menuGameContinue before the first frame so that the slide-in knows whether to draw
		// CONTINUE.
		readContinuFlag();
	
	}

	@Override
	public void load() 
	{
		// Chooses the image folder by screen width: 720, 320, or the default folder for anything
		// else.
		String img_path;	
		if(Gdx.graphics.getWidth()==720)
		{
			img_path = "data/img_720/";
		}
		else if(Gdx.graphics.getWidth()==320)
		{
			img_path = "data/img_320/";
		}
		else
		{
			img_path = "data/img/";
		}
		AssetManager assetManager = _parent.getAssetManager();
		// This only queues the files; they load over later frames while update() polls the asset
		// manager in the Loading state.
		assetManager.load(img_path+"game_title.png", Texture.class);
		
		assetManager.load("data/img_normal/flash_star.png", Texture.class);
		assetManager.load(img_path+"glow0.png", Texture.class);
		assetManager.load(img_path+"glow1.png", Texture.class);
		assetManager.load(img_path+"glow2.png", Texture.class);
		assetManager.load(img_path+"glow3.png", Texture.class);
		assetManager.load(img_path+"Moon.png", Texture.class);
		assetManager.load(img_path+"FallingStar0.png", Texture.class);
		assetManager.load(img_path+"FallingStar1.png", Texture.class);
		assetManager.load(img_path+"FallingStar2.png", Texture.class);
		assetManager.load("data/img_normal/imgRun.png", Texture.class);
		assetManager.load(img_path + "menu.png", Texture.class);
		assetManager.load(img_path + "mode_0.png", Texture.class);
		assetManager.load(img_path + "mode_0s.png", Texture.class);
		assetManager.load(img_path + "mode_1.png", Texture.class);
		assetManager.load(img_path + "mode_1s.png", Texture.class);
		assetManager.load(img_path + "mode_2.png", Texture.class);
		assetManager.load(img_path + "mode_2s.png", Texture.class);
		assetManager.load(img_path + "SoundOn.png", Texture.class);
		assetManager.load(img_path + "SoundOff.png", Texture.class);
		assetManager.load(img_path + "MusicOn.png", Texture.class);
		assetManager.load(img_path + "MusicOff.png", Texture.class);

		assetManager.load("data/sound/EffectButton.wav", Sound.class);
		assetManager.load("data/sound/sfx_dash.ogg", Sound.class);
		assetManager.load("data/sound/fail_bg.m4a", Music.class);
		
	}
	
	@Override
	public void unload() 
	{
		String img_path;
		if(Gdx.graphics.getWidth()==720)
		{
			img_path = "data/img_720/";
		}
		else if(Gdx.graphics.getWidth()==320)
		{
			img_path = "data/img_320/";
		}
		else
		{
			img_path = "data/img/";
		}
	
		// Drops the regions and sounds that point at the assets unloaded below.
		_imgLogo=null;
		_imgSoundOn=null;_imgSoundOff=null;_imgMusicOn=null;_imgMusicOff=null;
		
		_LogoSFX=null;_menuSFX=null;
		// These loops need the arrays built by assignResources(); they are null until it has run.
		for(int i=0;i<4;i++)_imgGlow[i]=null;
		for(int i=0;i<4;i++)_imgRunP[i]=null;
		for(int i=0;i<3;i++)
		{
			_imgMenuName[i]=null;_imgMenuName_s[i]=null;
		}
		for(int i=0;i<3;i++)_imgFallStar[i]=null;
		
		AssetManager assetManager = _parent.getAssetManager();     
		assetManager.unload(img_path+"game_title.png");
		assetManager.unload("data/img_normal/flash_star.png");
		assetManager.unload("data/img_normal/imgRun.png");
		assetManager.unload(img_path+"glow0.png");
		assetManager.unload(img_path+"glow1.png");
		assetManager.unload(img_path+"glow2.png");
		assetManager.unload(img_path+"glow3.png");
		assetManager.unload(img_path+"Moon.png");
		assetManager.unload(img_path+"FallingStar0.png");
		assetManager.unload(img_path+"FallingStar1.png");
		assetManager.unload(img_path+"FallingStar2.png");
		
		assetManager.unload(img_path + "menu.png");
		assetManager.unload(img_path + "mode_0.png");
		assetManager.unload(img_path + "mode_0s.png");
		assetManager.unload(img_path + "mode_1.png");
		assetManager.unload(img_path + "mode_1s.png");
		assetManager.unload(img_path + "mode_2.png");
		assetManager.unload(img_path + "mode_2s.png");
		assetManager.unload(img_path + "SoundOn.png");
		assetManager.unload(img_path + "SoundOff.png");
		assetManager.unload(img_path + "MusicOn.png");
		assetManager.unload(img_path + "MusicOff.png");
	
		assetManager.unload("data/sound/EffectButton.wav");
		assetManager.unload("data/sound/sfx_dash.ogg");
		assetManager.unload("data/sound/fail_bg.m4a");

	}
	
	
	@Override
	public void assignResources() 
	{
		String img_path;
		AssetManager assetManager = _parent.getAssetManager();
		// Scale of the menu.png sheet against its 720-wide layout: 1.0, 0.5 or 0.75.
		float img_size;

		if(Gdx.graphics.getWidth()==720)
		{
			img_path = "data/img_720/";
			img_size = 1.0f;
		}
		else if(Gdx.graphics.getWidth()==320)
		{
			img_path = "data/img_320/";
			img_size = 0.5f;
		}
		else
		{
			img_path = "data/img/";
			img_size = 0.75f;
		}
		_imgLogo = new TextureRegion(assetManager.get(img_path+"game_title.png", Texture.class));
		_imgLogo.flip(false, true);
		_imgMoon = new TextureRegion(assetManager.get(img_path+"Moon.png", Texture.class));
		_imgMoon.flip(false, true);
		_imgRunP=new TextureRegion[5];
		
		for(int i=0;i<5;i++)
		{
			// Five 30x33 frames laid out in one row.
			_imgRunP[i]=new TextureRegion(assetManager.get("data/img_normal/imgRun.png", Texture.class),i*30,0,30,33);
			_imgRunP[i].flip(false, true);
		}
		
		_imgGlow=new TextureRegion[4];
		
		for(int i=0;i<4;i++)
		{
			String dir=img_path +"glow" + i+".png";
			_imgGlow[i] = new TextureRegion(assetManager.get(dir, Texture.class));
		}
		_imgSoundOn = new TextureRegion(assetManager.get(img_path + "SoundOn.png", Texture.class));
		_imgSoundOff = new TextureRegion(assetManager.get(img_path + "SoundOff.png", Texture.class));
		_imgMusicOn = new TextureRegion(assetManager.get(img_path + "MusicOn.png", Texture.class));
		_imgMusicOff = new TextureRegion(assetManager.get(img_path + "MusicOff.png", Texture.class));
		_imgSoundOn.flip(false, true);
		_imgSoundOff.flip(false, true);
		_imgMusicOn.flip(false, true);
		_imgMusicOff.flip(false, true);
		
		// Slots 0 and 1 are the CONTINUE and BEGIN buttons cut from menu.png, and slots 2 to 4
		// come from the mode files; the _s array holds the selected look.
		_imgMenuName=new TextureRegion[5];
		_imgMenuName_s=new TextureRegion[5];
		for(int i=0;i<2;i++)
		{
			// For example, at 0.75 the button for i = 1 starts at x 225 and is 223 by 69; its
			// selected copy is the row below, starting at y 69.
			_imgMenuName[i]=new TextureRegion(assetManager.get(img_path + "menu.png", Texture.class),(int)(i*300*img_size),0,(int)(298*img_size),(int)(92*img_size));
			_imgMenuName_s[i]=new TextureRegion(assetManager.get(img_path + "menu.png", Texture.class),(int)(i*300*img_size),(int)(92*img_size),(int)(298*img_size),(int)(92*img_size));
		}
		for(int i=0;i<3;i++)
		{
			_imgMenuName[i+2]= new TextureRegion(assetManager.get(img_path+"mode_" + i+".png", Texture.class));
			_imgMenuName_s[i+2]=new TextureRegion(assetManager.get(img_path+"mode_" + i+"s.png", Texture.class));
		}
		for(int i=0;i<5;i++)
		{
			_imgMenuName[i].flip(false, true);
			_imgMenuName_s[i].flip(false, true);
		}
		
		_imgFallStar=new TextureRegion[3];
		
		for(int i=0;i<3;i++)
		{
			String dir=img_path +"FallingStar" + i+".png";
			_imgFallStar[i] = new TextureRegion(assetManager.get(dir, Texture.class));
			_imgFallStar[i].flip(false, true);
		}
		
		
    	_song = assetManager.get("data/sound/fail_bg.m4a", Music.class);
    	_LogoSFX = assetManager.get("data/sound/sfx_dash.ogg", Sound.class);
    	_menuSFX = assetManager.get("data/sound/EffectButton.wav", Sound.class);
		// The music starts only if it is not already playing and the music switch is on, so
		// returning to the menu does not restart the song.
		if (!_song.isPlaying())
    	{
	    	if(_parent.getMusicSwitch())
	    	{
            	_song.setLooping(true);
            	_song.play();
	    	}
    	}

		
	    // Touch and key events reach this screen only from this point, after every region they use
	    // exists.
	    Gdx.input.setInputProcessor(this);
	}
	
	@Override
	public void update(double deltaT) 
	{
		if(_state == State.Loading)
		{
			// The asset manager loads a little on each call and returns true once its queue is
			// empty, so assignResources() runs a single time per Loading phase.
			if (_parent.getAssetManager().update())
			{
				assignResources();
				_state = State.LogoIn;
			}
		}
		else if(_state == State.LogoIn)
		{
			// LogoIn and MenuIn share _animTime without resetting it, so MenuIn ends at 1.1 s in
			// total.
			_animTime += deltaT;
			if(_animTime>= _animLogoTime)
			{
				_state = State.MenuIn;
			}
		}
		else if(_state == State.MenuIn)
		{
			_animTime += deltaT;
			if(_animTime>= _animMenuInTime)
			{
				_state = State.Active;
			}
		}
		else if(_state == State.Active)
		{
		}
		else if(_state == State.Loadout)
		{
			// Any selection other than 0 to 2, including -1, restarts the intro from time 0.
			_animTime += deltaT;
			if(_animTime>= _animLoadOutTime)
			{
				if(_menuSelected==0)
				{
					_state = State.Begin;
				}
				else if(_menuSelected==1)
				{
					_state = State.Continue;
				}
				else if(_menuSelected==2)
				{
					_state = State.Score;
				}
				else
				{
					_state = State.LogoIn;
					_animTime=0;
				}
			}
		}
		else if(_state == State.Begin || _state == State.Score)
		{

		}
	}
	
	@Override
	public void render() 
	{
		SpriteBatch batch = _parent.getSpriteBatch();
		// Resets the tint, since the glow and fade code leaves alpha changes on the batch.
		batch.setColor (1f, 1f, 1f, 1f);
		if(_state == State.Loading)
		{
		
			batch.draw(_imgLoading_bg,0,0,GDX_W,GDX_H);
			showLoading(batch);
			
		}
		else
		{
			batch.draw(_imgLoading_bg,0,0,GDX_W,GDX_H);
			// Drawing order matters: background, glows, falling stars and moon, toggles, then the
			// logo and buttons on top.
			glowflash();
			fallstar();
			soundMusic();
			if(_state == State.LogoIn)
			{
				int logo_offset=(GDX_W-_imgLogo.getRegionWidth())/2;
				// The landing time is 0.5 s, so on 720 the step is 200 / (0.25 * 100) = 8 and the
				// drop is 800 t² - 60; at t = 0.5 this gives 140, which is exactly _logoPosition -
				// 60.
				float step=(float) (_logoPosition/((_animLogoTime-0.1)*(_animLogoTime-0.1)*100));
				float offset_y = 0;
				
				if(_animTime<= _animLogoTime-0.1)
				{
					// Alpha rises as t / 0.6 and reaches about 0.83 at landing, after which the
					// else branch draws the logo fully opaque.
					batch.setColor (1, 1, 1, (float) (_animTime/ _animLogoTime));
					offset_y = (float) (_animTime*_animTime/0.01*step-60);
				}
				else
				{
					//start to play sound
					if(_logoSoundPlay<1)
					{
						if(_parent.getSoundSwitch())
							_LogoSFX.play();
						_logoSoundPlay++;
					}
					batch.setColor (1, 1, 1, 1);
					offset_y = _logoPosition-60;
					// _global_offset_y toggles between 0 and 1 each frame, shaking the logo by
					// plus or minus 3 px once it has landed.
					if(_global_offset_y>0)
					{
						offset_y += 3;
						_global_offset_y=0;
						
					}
					else
					{
						offset_y -= 3;
						_global_offset_y=1;
					}
					
				}
				batch.draw(_imgLogo,logo_offset,offset_y);
				
				batch.setColor (1, 1, 1, 1);
			}
			else if(_state != State.Begin)
			{
				int logo_offset=(GDX_W-_imgLogo.getRegionWidth())/2;
				batch.setColor (1, 1, 1, 1);
				batch.draw(_imgLogo,logo_offset,_logoPosition-60);
			}

			
			// Only MenuIn draws anything inside this block; during LogoIn the menu stays hidden.
			if(_state == State.LogoIn||_state == State.MenuIn)
			{
				
				float scale = 1;
				
				double time_gap=_animTime - _animLogoTime;
				int offset_x=_menuPosition[0][0];
				if(GDX_W==720)
					scale = 1.2f;
				
				// On 720, offset_x is 360 and the scale is 1.2, so with a width of 298 the step is
				// (360 + 178.8) / 9, about 59.9. At time_gap 0.3, time_gap² / 0.01 is 9, so the
				// slide covers 9 steps.
				float step=(offset_x + _imgMenuName[0].getRegionWidth()*scale/2)/9.0f;
				float offset_y = 0;
				
				if(_state == State.MenuIn)
				{
					// The scale goes back to 1 for drawing; step has already been computed with
					// the 1.2 scale.
					scale = 1;
					if(_animTime<= _animMenuInTime-0.2)
					{	
						// BEGIN slides in from the left edge while CONTINUE slides in from the
						// right, both driven by the square of time_gap.
						batch.draw(_imgMenuName[1],(float) (time_gap*time_gap/0.01*step-_imgMenuName[0].getRegionWidth()*scale),_menuPosition[1][1]
						               ,_imgMenuName[0].getRegionWidth()*scale,-_imgMenuName[0].getRegionHeight()*scale);//BEGIN
						if(_menuGameContinue){
						         batch.draw(_imgMenuName[0],(float) (GDX_W - time_gap*time_gap/0.01*step),_menuPosition[0][1]);									//CONTINUE
						}
					
						
						// Fades the two icons from 0 at 0.6 s to 1 at 0.9 s: alpha = (0.3 - (0.9 -
						// t)) / 0.3.
						float alpha=0.3f-(float)(_animMenuInTime-0.2-_animTime);
						alpha=alpha/0.3f;
						if(alpha<0){
								alpha=0f;
								}
						
						batch.setColor (1, 1, 1,alpha);
						
						
						batch.draw(_imgMenuName[2],(float)_menuPosition[2][0]-_imgMenuName[2].getRegionWidth()/2,_menuPosition[2][1]);								//HELP
						batch.draw(_imgMenuName[3],(float)_menuPosition[3][0]-_imgMenuName[3].getRegionWidth()/2,_menuPosition[3][1]);                           //RANK
						batch.setColor (1, 1, 1, 1);
						}
					else
					{
						// Once the slide ends, the menu click plays once and the buttons shake by
						// 3 px in opposite directions.
						if(_logoSoundPlay<2)
						{
							if(_parent.getSoundSwitch())
								_menuSFX.play();
							_logoSoundPlay++;
						}
						
						offset_y = 0;
						if(_global_offset_y>0)
						{
							offset_y += 3;
							_global_offset_y=0;
							
						}
						else
						{
							offset_y -= 3;
							_global_offset_y=1;
						}
						if(_menuGameContinue)
						{
							// The flipped region's height is negative, so its negation draws these
							// buttons down from the given y.
							batch.draw(_imgMenuName[0],(GDX_W-_imgMenuName[0].getRegionWidth()*scale)/2-offset_y,_menuPosition[0][1],_imgMenuName[0].getRegionWidth()*scale,-_imgMenuName[0].getRegionHeight()*scale);//CONTINUE
						}
						batch.draw(_imgMenuName[1],(GDX_W-_imgMenuName[0].getRegionWidth()*scale)/2+offset_y,_menuPosition[1][1],_imgMenuName[0].getRegionWidth()*scale,-_imgMenuName[0].getRegionHeight()*scale);//BEGIN
						// Only icons 2 and 3 are drawn here.
						for(int i=2;i<4;i++)
						{
							batch.draw(_imgMenuName[i],(float)_menuPosition[i][0]-_imgMenuName[i].getRegionWidth()/2,_menuPosition[i][1]);//[2-3]
						}
					}

					
				}
				
			}

			else if(_state == State.Active)
			{
				// In Active, each button is drawn in its selected look when _menuSelected matches
				// its index.
				if(_menuGameContinue)
				{
					if(_menuSelected==0)
					{
						batch.draw(_imgMenuName_s[0],(GDX_W-_imgMenuName[0].getRegionWidth())/2.0f,_menuPosition[0][1],_imgMenuName[0].getRegionWidth(),-_imgMenuName[0].getRegionHeight());
					}
					else 
					{
						batch.draw(_imgMenuName[0],(GDX_W-_imgMenuName[0].getRegionWidth())/2.0f,_menuPosition[0][1],_imgMenuName[0].getRegionWidth(),-_imgMenuName[0].getRegionHeight());
					}
				}
				if(_menuSelected==1)
				{
					batch.draw(_imgMenuName_s[1],(GDX_W-_imgMenuName[0].getRegionWidth())/2.0f,_menuPosition[1][1],_imgMenuName[0].getRegionWidth(),-_imgMenuName[0].getRegionHeight());
				}
				else 
				{
					batch.draw(_imgMenuName[1],(GDX_W-_imgMenuName[0].getRegionWidth())/2.0f,_menuPosition[1][1],_imgMenuName[0].getRegionWidth(),-_imgMenuName[0].getRegionHeight());
				}
				
				
				if(_menuSelected==2)
					{
					batch.draw(_imgMenuName_s[2],(float)_menuPosition[2][0]-_imgMenuName[2].getRegionWidth()/2,_menuPosition[2][1]);
					}
				else 
					{
					batch.draw(_imgMenuName[2],(float)_menuPosition[2][0]-_imgMenuName[2].getRegionWidth()/2,_menuPosition[2][1]);
					
					}
	
				if(_menuSelected==3)
				{
				batch.draw(_imgMenuName_s[3],(float)_menuPosition[3][0]-_imgMenuName[3].getRegionWidth()/2,_menuPosition[3][1]);
				}
				else 
				{
				batch.draw(_imgMenuName[3],(float)_menuPosition[3][0]-_imgMenuName[3].getRegionWidth()/2,_menuPosition[3][1]);
				}
				
			}
			else if(_state == State.Loadout|| _state ==State.Begin)
			{
			}
			
		}
	}
	
	
	/**
	 * The sound icon is drawn at GDX_W-50 and the music icon at GDX_W-100; touchUp() toggles them
	 * through hit indices 6 and 5.
	 */
	public void soundMusic()
	{
		SpriteBatch batch = _parent.getSpriteBatch();
		if(_parent.getSoundSwitch())
			{
			batch.draw(_imgSoundOn,GDX_W-50,20);
			}
		else 
			{
			batch.draw(_imgSoundOff,GDX_W-50,20);
			}
		if(_parent.getMusicSwitch())
			{
			batch.draw(_imgMusicOn,GDX_W-100,20);
			}
		else 
			{
			batch.draw(_imgMusicOff,GDX_W-100,20);
			}
	}
	
	public void fallstar()
	{
		SpriteBatch batch = _parent.getSpriteBatch();
	
		// MathUtils.random(int, int) includes both ends, so a new star appears with a 5 in 101
		// chance on each frame while there are fewer than five.
		if(_FallStarArray.size()<5 && MathUtils.random(0, 100) > 95 )
    	{
			
			// Start x from 150 to 960, start y from -100 to 0, one of three images, and a speed of
			// 2 to 10 px per frame stored in status.
			int x=MathUtils.random(150, 960);
			int y=MathUtils.random(-100, 0);
			int type=MathUtils.random(0, 2);
			int status = MathUtils.random(2, 10);
			_FallStarArray.add(new Coord(x,y,0,0,type,status,0));
    	}
		// Walks backwards so that removing index i does not skip the star after it.
		for(int i=_FallStarArray.size()-1;i>=0; i--)
		{
			// dir_x is the leftward travel so far; a star is dropped once it has moved past 1200
			// px.
			_FallStarArray.get(i).dir_x -= _FallStarArray.get(i).status;
			if(_FallStarArray.get(i).dir_x < -1200)
			{
				_FallStarArray.remove(i);
			}
			else
			{
				// Moves down 85 px for every 200 px moved left; for example, dir_x = -200 puts the
				// star 85 px below its start y.
				_FallStarArray.get(i).dir_y = _FallStarArray.get(i).y - _FallStarArray.get(i).dir_x * 85/200;
				TextureRegion region = _imgFallStar[_FallStarArray.get(i).type];
				int x = _FallStarArray.get(i).x;
				batch.draw(region, _FallStarArray.get(i).dir_x+x, _FallStarArray.get(i).dir_y);
			}
		}
		batch.setColor (1f, 1f, 1f, 1f);
		// The moon is drawn after the stars so that it covers them in the top right corner.
		batch.draw(_imgMoon, GDX_W - _imgMoon.getRegionWidth(), 0);
		
	}
	
	
	public void glowflash()
	{
		// The four glows sit at fixed fractions of the width and multiples of _logoPosition; the
		// last argument delays each one's fade-in, so they pulse out of step.
		starflash(GDX_W*0.1f,_logoPosition,0,90);
		starflash(GDX_W*0.3f,_logoPosition*1.9f,3,50);
		starflash(GDX_W*0.72f,_logoPosition*1.1f,2,20);
		starflash(GDX_W*0.6f,_logoPosition*1.4f,1,75);
	}
	
	
	public void starflash(float x,float y,int type , int ticks_start)
	{
		SpriteBatch batch = _parent.getSpriteBatch();
		float bright_time = 0;
		// Example for type 2 with start 20: the counter grows by 3 per frame and top is 80, so
		// alpha = (c - 20) / 80 up to c = 100, holds at 1 until c = 150, then (230 - c) / 80 down
		// to 0, and the counter wraps after 600.
		int top=type*40;
		brightcount[type] += (type+1);
		if(brightcount[type]>600)
		{
			brightcount[type]=0;
		}
		if(brightcount[type]-ticks_start<top)
		{
			bright_time = (float)(brightcount[type]-ticks_start)/(float)(top);
		}
		else if(brightcount[type]-ticks_start<top+50)
		{
			bright_time = 1.0f;
		}
		else
		{
			bright_time = (float)( (top*2+50-brightcount[type]+ticks_start) )/(float)(top);
		}
		// Type 0 has top 0, so its ramps divide by zero and give negative infinity or NaN; both
		// are clamped to 0 here, so that glow simply blinks on while its counter is 90 to 139.
		if(bright_time<0 || Float.isNaN(bright_time))
			bright_time = 0.0f;
		batch.setColor (1f, 1f, 1f, bright_time);
		// Keeps the index inside the four-element glow array.
		if(type<4)
		{
			batch.draw(_imgGlow[type], x, y);
		}
		batch.setColor (1f, 1f, 1f, 1f);
	}
	
	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) 
	{
		// Only the left button selects; the click sound plays when the selection changes to a real
		// item.
		if(button==Buttons.LEFT)
		{
			getOption();
			if((_menuSelectedBefore != _menuSelected) &&(_menuSelected != -1))
			{
				if(_parent.getSoundSwitch())
					_menuSFX.play();
			}
			// Index 6 is the sound toggle. It clicks once on every press, even when it was already
			// selected.
			else if(_menuSelected >=6)
			{
				if(_parent.getSoundSwitch())
					_menuSFX.play();
			}
			_menuSelectedBefore = _menuSelected;
		}

		return false;
	}
	
	@Override
	public boolean touchDragged (int screenX, int screenY, int pointer) 
	{
	    

			// getOption() reads the pointer from Gdx.input rather than from these arguments, so
			// the selection follows a drag and clicks whenever it crosses onto a new item.
			getOption();
			if((_menuSelectedBefore != _menuSelected)&&(_menuSelected != -1))
			{
				if(_parent.getSoundSwitch())
					_menuSFX.play();
			}
			_menuSelectedBefore = _menuSelected;
		
		return false;
	}
	
	@Override
	public boolean touchMoved (int screenX, int screenY) 
	{
		return false;
	}
	
	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) 
	{
		// Acts on whatever lies under the pointer at release. Outside Active nothing is ever
		// selected, so releases during the intro do nothing, and index 4 matches no case.
		getOption();
		switch(_menuSelected)
		{
		case 0:
			// Each exit first resets the intro fields, so the screen replays its animation with
			// the logo dash already marked as played.
			if(_menuGameContinue)
			{
				_state = State.LogoIn;
				_animTime=0;
				_logoSoundPlay=1;
				// CONTINUE passes mode 1 to the game, while BEGIN below passes mode 2.
				_parent.setGameMode(1);
				_parent.changeState("StateGame");
				_menuSelected=-1;
			} 
			
			break;
		case 1:
			_state = State.LogoIn;
			_animTime=0;
			_logoSoundPlay=1;
			_parent.setGameMode(2);
			_parent.changeState("StateGame");
			_menuSelected=-1;
			
			break;
		case 2:
			_state = State.LogoIn;
			_animTime=0;
			_logoSoundPlay=1;
			_parent.changeState("StateHelp");
			_menuSelected=-1;
			break;
		case 3:
			_state = State.LogoIn;
			_animTime=0;
			_logoSoundPlay=1;
			_parent.changeState("StateRank");
			_menuSelected=-1;
			break;
		
		case 5:
	        _parent.setMusicSwitch(!_parent.getMusicSwitch());
	    	if(_parent.getMusicSwitch())
	    	{
            	_song.setLooping(true);
            	_song.play();
	    	}
	    	else
	    	{
	    		_song.stop();
	    		
	    	}
			break;
			
		case 6:
	        _parent.setSoundSwitch(!_parent.getSoundSwitch());
	    	break;
		}
		_menuSelectedBefore = _menuSelected;
		
		
		
		return false;
	}
	
	@Override
	public boolean keyDown(int keycode)
	{
	    if (keycode == Keys.BACK) 
	    {
	    	// BACK hands control to the quit screen.
	    	_parent.changeState("StateQuit");
	    }
	    return false;
	}
	
	@Override
	public boolean keyUp(int keycode)
	{
	    // The power key switches music off and stops it.
	    if (keycode == Keys.POWER)
	    {

	   	  _parent.setMusicSwitch(false);
	   		_song.stop();
	  
	    	
	    
	    }
	    return false;
	}
	
	
	
	@Override
	public void resume() 
	{
		// Going back to Loading makes update() poll the asset manager again and rerun
		// assignResources(), which rebuilds every region and reattaches input.
		_state = State.Loading;
		_menuSelected=-1;
		_logoSoundPlay=0;
		_FallStarArray.clear();
		// The history file may have changed while the screen was away, so CONTINUE is decided
		// again.
		readContinuFlag();
	}
	
	private int getOption()
	{
		
		int re_value=-1;
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		
		// Converts screen pixels into the camera's coordinates, the same space that _menuPosition
		// uses.
		_parent.getCamera().unproject(_mousePos);
		if(_state == State.Loadout )
		{
			// Loadout returns -1 and leaves _menuSelected as it was; other states that are not
			// Active clear it to -1 below.
			return re_value;
		}
		else if(_state == State.Active)
		{
			
			int offset_len=0;
			int offset_height=0;
			
			for(int i=0;i<7;i++)
			{
				offset_len=0;
				offset_height=0;
				// Buttons 0 and 1 use the region size; the flipped region's height is negative, so
				// the box reaches down from the stored y, as the buttons are drawn. The icons use
				// 1.2 times their width as a square, and the toggles use a 50 px square.
				if(i<2)
				{
					offset_len=_imgMenuName[i].getRegionWidth();
					offset_height=-_imgMenuName[i].getRegionHeight();
				}
				else if(i<4)
				{
					offset_len=(int) (_imgMenuName[i].getRegionWidth()*1.2f);
					offset_height=offset_len;
				}
				else if(i<7)
				{
					offset_len = 50;
					offset_height=offset_len;
				}
				
				// Example on 720x1280: BEGIN is centred at x 360 with its top at 883, and a 298 by
				// 92 box matches x from 212 to 508 and y from 884 to 974. The first match wins, so
				// overlapping boxes go to the lower index.
				if((Math.abs((_mousePos.x-_menuPosition[i][0]))<(offset_len)/2)&&(Math.abs((_mousePos.y-_menuPosition[i][1]-(offset_height)/2))<(offset_height)/2))
				{
					re_value=i;
	                break;
				}	
			}

		}
		
		_menuSelected=re_value;
		
		return re_value;
	}

	private void showLoading(SpriteBatch batch)
	{
		
		// Overwrites the shake toggle _global_offset_y; any positive value simply starts the logo
		// shake on +3.
		_global_offset_x=GDX_W/4;
		_global_offset_y=GDX_H/2;
		
		_bubble_circle++;
		
		
		if(_bubble_circle >50)
			_bubble_circle = 0;
		
		// _bubble_circle runs from 0 to 50, so anim_frame runs from 0 to 5. With the %5 below, each
		// of the three bubbles steps through the five frames, starting two frames apart.
		int anim_frame=_bubble_circle/10;
		
		TextureRegion img;
		for(int i=0;i<3;i++)
		{
			img=_imgLoading[i];
			// Each bubble is a GDX_W/4 square centred at i+1 quarters of the width on the line y =
			// GDX_H/2; on 720 the bubbles are 180 px with centres at x 180, 360 and 540.
			batch.draw(_imgLoadBubble[(i*2+anim_frame)%5], _global_offset_x-_global_offset_x/2+GDX_W*i/4, _global_offset_y-_global_offset_x/2, _global_offset_x, _global_offset_x);
			// Each text row is centred under its bubble's x and offset from the middle line by
			// half its own height.
			batch.draw(img, _global_offset_x+GDX_W*i/4-img.getRegionWidth()/2, _global_offset_y+img.getRegionHeight()/2);
		}
	}
	
	/**
	 * CONTINUE is enabled only when the first "star" element in history.xml has type="1". A
	 * missing file turns it off. A parse error or a non-numeric attribute is printed and leaves it
	 * off.
	 */
	public void readContinuFlag()
	{
        XmlReader reader = new XmlReader();
        _menuGameContinue = false;
        try 
        {
        	if(Gdx.files.external(PopStarPower.HISTORY_FILE).exists())
        	{
				XmlReader.Element xml = reader.parse(Gdx.files.external(PopStarPower.HISTORY_FILE));
				// The search is recursive, so the first star element anywhere in the document in
				// order decides the flag.
				Array<XmlReader.Element> scores = xml.getChildrenByNameRecursively("star");
	            if(scores.size>0)
	            {
		            // A star without a type attribute throws here, and the catch below leaves
		            // CONTINUE off.
		            if(Integer.parseInt(scores.get(0).getAttribute("type"))==1)
					{
		            	_menuGameContinue = true;
					}

	            }
			}
        
        } 
        catch (Exception e) 
        {
	        e.printStackTrace();
		}
				
	}
}
