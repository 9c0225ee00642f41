/*
 * Runs the in-game part of a side-scrolling fighting game on a 176x208 full-screen canvas. A
 * thread started by showNotify calls processNext, which advances the player, monsters, projectiles
 * and stage transitions at most once every 50 ms, and then repaints. Key handlers only set speeds,
 * modes and queued attacks, which the next tick applies. Maps are loaded from resource files into
 * mapCode and into parallel monster arrays whose last five slots hold enemy projectiles. Each
 * stage runs a fade-in, a title card, play, then a walk-off or boss defeat and a fade-out into
 * initLevel for the next nextMap entry, which saves progress as the stage starts.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SamkokGame extends FullCanvas implements Runnable {
	private Random rm;
	private TitleGame titleGame = null;
	/**
	 * running keeps the worker loop in run alive; clearing it (in hideNotify, when leaving to the
	 * title, or after the final stage) ends that thread after its current pass. gameOver is set
	 * together with the GAME_OVER mode and cleared by newGame.
	 */
	private boolean running = true,gameOver = false;
	private Thread loop;
	/**
	 * menuSelect is the highlighted row: 0 to 4 in the pause menu, and 0 (yes) or 1 (no) in the
	 * confirm boxes. curLevel indexes nextMap and mapSound. startLevel drives the fade-in bars: it
	 * falls from 60 to -2, then is parked at 62 to mean done. levelFinish drives the stage exit: 0
	 * for none, 1 for the auto-walk to the right edge, 2 or more for the closing bars.
	 */
	private int menuSelect,curLevel,mapNumber,startLevel,levelFinish;
	/**
	 * Holds one of the constants below. 0 means no game has been built yet: showNotify checks for
	 * it before calling newGame, and initLevel sets it again when the last stage is passed.
	 */
	private byte gameMode;
	private Font fontS = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	private Font fontL = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
	private long gameOverTime;
	private static final byte
		IN_GAME = 10,
		START_GAME = 11,
		PAUSE_MENU = 80,
		CONFIRM_MM = 81,
		CONFIRM_EX = 82,
		GAME_OVER = 90;
	//################## PLAYER ####################
	private static final short TIMER = 50;
	/**
	 * World coordinates in pixels. playerX is the left edge of a 24-pixel-wide sprite and playerY
	 * is the feet line: sprites are drawn at playerY-19 and floors sit at multiples of 16.
	 * playerAddX and playerAddY are per-tick speeds. nextAddX remembers the held direction while a
	 * stun overrides playerAddX, and it is restored when the stun ends.
	 */
	private int playerX,playerY,playerAddX,playerAddY,nextAddX;
	/**
	 * curMapX is the camera offset (0 or negative) added to any world x to get a screen x. sBlockX
	 * up to (but not including) eBlockX is the range of tile columns that drawBlock visits.
	 * GenCurMap recomputes all three.
	 */
	private int curMapX,sBlockX,eBlockX,oldCurMapX;
	/**
	 * playerMode selects the playerFrame row (0 stand, 1 walk, 2 stun, 4 to 12 attacks) and
	 * playerFrameStep is the index within that row. A 0 entry marks the end of a row, and attack
	 * rows hold packed values that drawPlayer decodes.
	 */
	private short playerMode,playerFrameStep;
	/**
	 * weaponMode is HAND, KABEE, NGOA or TUAN, so weaponMode >> 4 is 0 to 3; minus one, it is the
	 * playerMP slot of the held weapon. fightFrameMode is the playerFrame row shown while an
	 * attack runs, which can differ from playerMode. playerNextFight counts the ticks on which the
	 * current attack connected. showItemName is the remaining ticks of the pickup banner.
	 */
	private byte weaponMode,maxWeaponMode,fightFrameMode,playerNextFight,playerAttack,showItemName,itemNameNumber;
	private long gameTime,fightTime,pressTime;
	private boolean playerJump,playerFight,playerTempJump;
	/**
	 * playerLifeOn counts down the ticks of blinking, during which touch damage is ignored.
	 * playerNextMode holds a queued follow-up attack (a fight mode of 4 or more) recorded by
	 * processFight.
	 */
	private byte playerLifeOn,playerLife,playerFightCount,playerType,playerNextMode;
	/**
	 * specialCombo tracks the down, forward, fire input: 1 after down, 2 after a forward press
	 * within 500 ms. maifaHP is a shield of up to 15 points that absorbs hits before playerHP
	 * does. bossStageFinish stays 0 until the boss falls, then counts ticks up to 41 before the
	 * stage closes.
	 */
	private byte specialCombo,maifaHP,bossStageFinish;
	/**
	 * Remaining ticks of the three timed pickups. Index 0 allows a double jump, 1 raises
	 * playerAttack to 3, and 2 raises playerWalkStep to 4. The entry matching the character
	 * (playerType-1) is -1: that power is permanent, is never counted down, and is not overwritten
	 * by a pickup.
	 */
	private short[] specialType = new short[3];
	private byte playerHP,playerMaxHP,playerWalkStep;
	/**
	 * Magic points per weapon, indexed by (weaponMode >> 4) - 1. A special attack costs 3 and
	 * needs more than 3.
	 */
	private byte[] playerMP = new byte[3];
	/**
	 * playerDie is the death countdown. It is set to 20 and decremented each tick in
	 * processMoveAdd; on reaching 0 it becomes -1 while the respawn or game-over choice is made.
	 */
	private byte playerMaxMP,frameStep,playerDie;
	/**
	 * Five player projectile slots. A slot is free when playerShotT is 0; otherwise its low nibble
	 * is the saShot frame and bit 0x10 means the shot flies left.
	 */
	private short[] playerShotX = new short[5],playerShotY = new short[5];
	private byte[] playerShotT = new byte[5];
	private short[] monsterShotX = new short[5],monsterShotY = new short[5];
	/**
	 * Five short-lived effect slots. effectT runs through three consecutive frame numbers, from
	 * (type-1)*3+1 to +3, and is cleared on the tick after it reaches a multiple of 3; bit 0x10
	 * selects mirrored drawing. characterOrder lists the visible monsters as index+1 (0 means
	 * empty), sorted by y for drawing.
	 */
	private short[] effectX = new short[5],effectY = new short[5];
	private byte[] effectT = new byte[5],characterOrder = new byte[20];
	/**
	 * The active melee hit box in world pixels and its damage. setAttack writes them and
	 * processCheckAttack reads them on the same tick.
	 */
	private short recX,recY,recW,recH,recAttack;
	private boolean playerAtt,bossStage;
	private byte startStage;
	/**
	 * bossHP belongs to the boss stage, not to a monster slot. Melee hits and shots on types 51
	 * and above subtract from it, and the interface bar appears whenever it is above 0. bossLifeOn
	 * counts the ticks during which the boss blinks and cannot be hit.
	 */
	private short bossHP,bossMaxHP;
	private byte bossType,bossLifeOn;
	private boolean playExit;
	//################## PLAYER ####################
	private short[][] playerFrame = {
				{1,0},
				{1,2,1,3,0},
				{6,6,6,6,6,6,6,6,0},
				{0},
				{124,15,15,25,0},
				{25,114,114,124,0},
				{164,164,164,55,55,65,0},
				{65,154,154,164,0},
				{164,55,55,55,65,65,65,0},
				{144,144,144,144,35,35,45,0},
				{45,134,134,144,0},
				{45,144,144,35,134,1035,1134,35,134,1035,1134,144,144,144,144,0}
				};
	/**
	 * Pickup names, indexed by monster type minus 9. The banner shows one after each pickup.
	 */
	private String[] itemName = {"กระบี่","ง้าว","ทวน","เกราะไหมฟ้า","ซาลาเปา","น่องไก่",
		"น้ำชา","นารีแดง","เท้าล่องลม","ยาเม็ดพลังศึก","อาชาเช็กเธาว์"};
	private String stageName = null;
	/**
	 * Vertical bob for items. The step counter cycles 1 to 5 and then 0, moving the item up one
	 * pixel three times and down three times, so it returns to its start every six ticks.
	 */
	private byte[] itemAddY = {-1,-1,-1,1,1,1,0};
	/**
	 * Fight modes start at PL_FGH, three per weapon: a first hit, a follow-up and a special.
	 * Weapons are multiples of 16, so the weapon number sits in the high nibble.
	 */
	private static final byte
				PL_STAND	= 0,
				PL_WALK		= 1,
				PL_STUN		= 2,
				PL_FGH		= 4,
				HAND		= 0,
				KABEE		= 16,
				TUAN		= 48,
				NGOA		= 32;
	/**
	 * Tile frames of the background sky, read as skyFrame[column][row] for a 4-by-8 grid of
	 * 16-pixel tiles. The constructor renders them once into imgSkyBG.
	 */
	private byte[][] skyFrame = {{9,5,8,3,2,1,7,7},{9,6,8,3,2,1,7,7},{9,5,8,4,2,1,7,7},{9,6,8,3,2,1,7,7}};
	private byte BOT_TEST = 6,BOT_POWER = 20;
	//############### GRAPH ################
	private SecondAnimation saTileMap,saTileMapBG,saPlayer,saWeaponF,saWeaponB,saEffect,saItem,saFace1,saShot;
	/**
	 * saMBoss is indexed by monster type minus 7 (types 7 and 8), and saBoss by type minus 51
	 * (types 51 to 53).
	 */
	private SecondAnimation[] saMBoss = new SecondAnimation[2];
	private SecondAnimation[] saBoss = new SecondAnimation[3];
	public SecondAnimation saEnermy;
	private SecondAnimation thaiFontB,thaiFontW;
	private Image boxItem;
	private Image imgPowerLb;
	private Image imgFlush;
	private Graphics gr;
	private Image imgSkyBG;
	//############### GRAPH ################
	//############### CHARACTER ################
	private byte[] mapData;
	/**
	 * mapCode[row][column] holds tile numbers. 0 is empty. A value above 36 is tile value-36 drawn
	 * over a colored strip. After that subtraction, values 1 to 14 are solid for checkFloor.
	 */
	private byte[][] mapCode;
	/**
	 * Parallel arrays of length maxMonster+5, one entry per slot. The first maxMonster slots come
	 * from the map; the last five are free slots that addMonsterShot fills with projectiles. The
	 * Temp arrays keep each map monster's spawn point and type for restartGame and for respawning.
	 * A saved type of -1 marks a collected item that stays gone, and 29 marks a spawner.
	 */
	private short[] monsterX,monsterY,monsterTempX,monsterTempY;
	/**
	 * monsterM packs the behaviour: -1 means waiting to start and 0 means inactive. Otherwise the
	 * low nibble is the action (1 walk, 2 stagger or dash, 3 charge or jump, 4 special, 5 flinch
	 * or shoot, 6 knockback, 7 dying, 8 pause, 10 re-aim), bit 0x10 means facing right and bit
	 * 0x40 means airborne or mid-action. monsterS is a per-action step counter and monsterF is the
	 * frame to draw.
	 */
	private byte[] monsterT,monsterTempT,monsterHP,monsterM,monsterAddX,monsterAddY,monsterF,monsterS;
	private short mapSizeX,mapSizeY;
	private byte maxMonster;
	private SecondMonsterData monsterData;
	//############### CHARACTER ################
	//############### PROCESS ################
	public byte chosenPlayerType;
	public boolean continueGame;
	private SamkokMID parent = null;
	private boolean addmon = true;
	/**
	 * Map file number for each level index. 50 marks the end of the game, and numbers ending in 5
	 * are single-screen boss stages.
	 */
	private byte[] nextMap = {11,15,21,25,31,32,35,41,42,45,50};
	/**
	 * Music track for each level index, started by processFinish when a stage's title card ends.
	 */
	private byte[] mapSound = {2,3,2,4,3,3,4,3,4,5};
	//############### PROCESS ################
	// ############### SOUND ###################
	private SecondLoadEncodeData encode;
	private static byte[] music = null;
	private byte[] data = null;
	private  Player gameMusic;
	private int songNumber;
	// ################ END SOUND ##############
	private boolean haveDraw;
	/**
	 * Loads everything that stays for the whole session: the two font sheets, the sprite sheets
	 * cut out of the packed /data/gm, /data/mbs and /data/bs buffers by offset and length, and the
	 * HUD images. The offsets must match those files' layouts. Finally it pre-renders the sky into
	 * a 64x128 image, after which the background tile sheet is released.
	 */
	public SamkokGame(SamkokMID parent,TitleGame title) {
		this.parent = parent;
		thaiFontW = new SecondAnimation("/data/fw",32,7);
		thaiFontB = new SecondAnimation("/data/fb",32,7);
		rm = new Random();
		encode = new SecondLoadEncodeData();
		data = encode.LoadToByteArray("/data/gm");
		saTileMap = new SecondAnimation(data,9033,2728,36,1);
		saTileMapBG = new SecondAnimation(data,8258,775,9,1);
		saWeaponF = new SecondAnimation(data,516,377,6,1);
		saWeaponB = new SecondAnimation(data,0,516,6,1);
		saEffect = new SecondAnimation(data,893,1149,9,1);
		saEnermy = new SecondAnimation(data,2042,3694,12,2);
		saFace1 = new SecondAnimation(data,5736,1206,7,1);
		saItem = new SecondAnimation(data,6942,684,12,1);
		saShot = new SecondAnimation(data,7865,393,5,1);
		imgPowerLb = Image.createImage(data,7626,239);
		try {
			// A failure here is ignored and leaves boxItem null.
			boxItem = Image.createImage("/data/bi");
		} catch(Exception ex) {
		}
		data = null;
		data = encode.LoadToByteArray("/data/mbs");
		saMBoss[0] = new SecondAnimation(data,2,1029,5,1);
		saMBoss[1] = new SecondAnimation(data,1031,1123,5,1);
		data = null;
		data = encode.LoadToByteArray("/data/bs");
		saBoss[1] = new SecondAnimation(data,3,1417,8,1);
		saBoss[0] = new SecondAnimation(data,1420,1600,8,1);
		saBoss[2] = new SecondAnimation(data,3020,1729,8,1);
		data = null;
		encode = null;
		imgSkyBG = Image.createImage(64,128);
		gr = imgSkyBG.getGraphics();
		// Row y and column x of the sky grid: each 16-pixel tile goes to (x*16, y*16). drawBlock
		// later repeats the 64-pixel-wide result three times across the screen.
		for(int y = 0 ; y < 8 ; y++)
			for(int x = 0 ; x < 4 ; x++)
				saTileMapBG.drawImage(gr,x << 4,y << 4,skyFrame[x][y],false);
		saTileMapBG = null;
		gr = null;
		// -1 matches no track, so the first loadSound call always creates a player.
		songNumber = -1;
	}
	/**
	 * Replaces the current music with /data/m<track> as looping MIDI, and does nothing when that
	 * track is already loaded or the number is negative. Playback starts only if the parent has
	 * sound enabled and play is true. songNumber is updated even when creating the player throws,
	 * so a failed track is not tried again until songNumber is reset to -1.
	 */
	private void loadSound(int track,boolean play) {
		if(track == songNumber || track < 0) return;
		try {
			if(gameMusic != null) gameMusic.close();
			InputStream in = getClass().getResourceAsStream("/data/m"+track);
			gameMusic = Manager.createPlayer(in,"audio/midi");
			gameMusic.setLoopCount(-1);
			if(parent.playSound > 0 && play) gameMusic.start();
		} catch(Exception ioe) {}
		songNumber = track;
		addmon = true;
	}
	/**
	 * Starts play for a character. With newer true it also resets lives to 3, the weapons and the
	 * level to 0; otherwise it keeps the values set by setCurrent. In both cases it refills HP and
	 * MP, sets the walk speed (4 for type 3, 3 otherwise), loads that character's sprite sheet
	 * from /data/pl and enters the current level through initLevel.
	 */
	public void newGame(int type,boolean newer) {
		gameOver = false;
		if(newer) {
			weaponMode = 0;
			playerType = (byte)type;
			playerLife = 3;
			maxWeaponMode = 0;
			curLevel = 0;
		}
		maifaHP = 0;
		playerAddHP();
		if(playerType == 3)
			playerWalkStep = 4;
		else
			playerWalkStep = 3;
		encode = new SecondLoadEncodeData();
		data = encode.LoadToByteArray("/data/pl");
		switch(playerType) {
			case 1:
				saPlayer = new SecondAnimation(data,16,827,6,1);
				break;
			case 2:
				saPlayer = new SecondAnimation(data,843,955,6,1);
				break;
			case 3:
				saPlayer = new SecondAnimation(data,1798,854,6,1);
				break;
		}
		encode = null;
		data = null;
		initLevel(curLevel);
	}
	/**
	 * Restores saved progress. Call it before showNotify with continueGame set, because only then
	 * does newGame keep these values.
	 */
	public void setCurrent(int type,int weapon,int maxweapon,int life,int level) {
		playerType = (byte)type;
		weaponMode = (byte)weapon;
		maxWeaponMode = (byte)maxweapon;
		playerLife = (byte)life;
		curLevel = level;
	}
	/**
	 * Refills HP and all three MP pools to the character's maximum: 45 HP and 20 MP for type 1, 50
	 * and 15 otherwise. It also resets the base attack, which is 3 only for type 2.
	 */
	private void playerAddHP() {
		if(playerType == 2)
			playerAttack = 3;
		else
			playerAttack = 1;
		if(playerType == 1) {
			playerHP = 45;
			playerMaxHP = 45;
			playerMaxMP = 20;
			playerMP[0] = 20;
			playerMP[1] = 20;
			playerMP[2] = 20;
		} else {
			playerHP = 50;
			playerMaxHP = 50;
			playerMaxMP = 15;
			playerMP[0] = 15;
			playerMP[1] = 15;
			playerMP[2] = 15;
		}
	}
	/**
	 * Puts the current stage back after a death without reloading the map. Each map monster
	 * returns to its saved spawn point, type, HP and starting state, the five projectile slots are
	 * emptied, and the player is placed at (plx, ply). With restart true (a life was lost) the
	 * title card is shown again and HP is refilled. Otherwise the player keeps the current HP and
	 * gets 20 blinking ticks.
	 */
	private void restartGame(int plx,int ply,boolean restart) {
		startLevel = 60;
		levelFinish = 0;
		int x;
		for(x = 0 ; x < maxMonster ; x++) {
			monsterX[x] = monsterTempX[x];
			monsterY[x] = monsterTempY[x];
			monsterT[x] = monsterTempT[x];
			monsterHP[x] = getMonsterHP(monsterT[x]);
			// Items (types 9 to 20) start active so they bob at once; every other type waits at -1
			// until its routine chooses a direction.
			if(monsterT[x] > 8 && monsterT[x] < 21)
				monsterM[x] = 1;
			else
				monsterM[x] = -1;
			monsterF[x] = getMonsterFrame(monsterT[x]);
			monsterS[x] = 0;
			monsterAddX[x] = 0;
			monsterAddY[x] = 0;
		}
		for(x = maxMonster ; x < maxMonster+5 ; x++) {
			monsterY[x] = monsterTempY[x] = 0;
			monsterT[x] = monsterTempT[x] = 0;
			monsterHP[x] = 0;
			monsterM[x] = -1;
			monsterF[x] = 0;
		}
		if(restart) {
			gameMode = START_GAME;
			playerLifeOn = 0;
			playerAddHP();
		} else
			playerLifeOn = 20;
		playerX = plx;
		playerY = ply;
		playerAddX = 0;
		playerAddY = 0;
		playerAtt = false;
		playerFight = false;
		playerJump = false;
		playerTempJump = false;
		playerMode = PL_WALK;
		playerFrameStep = 0;
		saPlayer.effect = 0;
		specialCombo = 0;
		specialType[0] = 0;
		specialType[1] = 0;
		specialType[2] = 0;
		// The timers restart at 0, and the character's own power is marked permanent again.
		if(playerType > 0)
			specialType[playerType-1] = -1;
		frameStep = 0;
		playerNextMode = 0;
		bossStageFinish = 0;
		startStage = 0;
		playerDie = 0;
		GenCurMap();
		// On boss stages a retry keeps the boss's damage only down to half its health. With
		// bossMaxHP 200 and bossHP 60, bossHP goes back to 100. Map 15 has no boss bar, so its
		// bossHP stays 0.
		if(mapNumber % 10 == 5) {
			if(mapNumber == 15) {
				bossHP = 0;
			} else if(bossHP < (bossMaxHP >> 1))
				bossHP = (short)(bossMaxHP >> 1);
		}
	}
	/**
	 * Enters the given level index. It clears the old monster arrays, then either ends the game or
	 * loads the map, reads the stage name, saves progress, resets the player's action state and
	 * sets up the boss on boss stages. Whenever it loads a map it leaves gameMode at START_GAME
	 * and startLevel at 60, so play begins with the title card behind a fade-in.
	 */
	private void initLevel(int level) {
		curLevel = level;
		startLevel = 60;
		levelFinish = 0;
		mapCode = null;
		monsterX = null;
		monsterY = null;
		monsterT = null;
		monsterTempX = null;
		monsterTempY = null;
		monsterTempT = null;
		monsterHP = null;
		monsterM = null;
		monsterAddX = null;
		monsterAddY = null;
		monsterF = null;
		monsterS = null;
		bossStage = false;
		mapNumber = nextMap[curLevel];
		// An entry of 50 ends the game: saved progress is reset to "0", this canvas stops running,
		// and the title screen opens in mode 90.
		if(nextMap[level] == 50) {
			gameMode = 0;
			running = false;
			clearData();
			SeReg.Save("load.dat","0");
			titleGame = new TitleGame(parent,this);
			titleGame.setTitleMode(90);
			parent.setDisplayable(titleGame);
		} else {
			loadMap(nextMap[level]);
			getStageName(curLevel+1);
			// Progress string: "1", the type, the lives, then 100+maxWeaponMode and 100+weaponMode
			// as three digits each, and 10+curLevel as two digits. For type 2 with 3 lives, owning
			// and holding TUAN (48), on level 4, it is 12314814814.
			SeReg.Save("load.dat","1"+playerType+playerLife+(100+maxWeaponMode)+(100+weaponMode)+(10+curLevel));
			gameMode = START_GAME;
			saPlayer.effect = 0;
			playerAddX = 0;
			playerAddY = 0;
			playerAtt = false;
			playerFight = false;
			playerJump = false;
			playerTempJump = false;
			playerMode = PL_WALK;
			playerFrameStep = 0;
			playerLifeOn = 0;
			specialCombo = 0;
			frameStep = 0;
			playerNextMode = 0;
			bossStageFinish = 0;
			startStage = 0;
			playerDie = 0;
			bossLifeOn = 0;
			bossHP = 0;
			mapNumber = nextMap[level];
			// Boss stages. Map 15 starts the player at y 64 and has no shared bar;
			// processBossStage ends it when its first map monster is beaten. Maps 25, 35 and 45
			// give the shared boss bar 150, 200 and 200 points, and bossType picks the boss face
			// shown in the HUD.
			if(mapNumber % 10 == 5) {
				bossStage = true;
				switch(mapNumber) {
					case 15:
						playerX = 0;
						playerY = 64;
						bossHP = 0;
						bossType = 0;
						break;
					case 25:
						bossHP = 150;
						bossMaxHP = 150;
						bossType = 6;
						break;
					case 35:
						bossHP = 200;
						bossMaxHP = 200;
						bossType = 5;
						break;
					case 45:
						bossHP = 200;
						bossMaxHP = 200;
						bossType = 7;
						break;
				}
			} else {
				specialType[0] = 0;
				specialType[1] = 0;
				specialType[2] = 0;
				if(playerType > 0)
					specialType[playerType-1] = -1;
			}
			// Every stage start refills HP and MP.
			playerAddHP();
			data = null;
			encode = null;
		}
	}
	/**
	 * Reads /data/m<mapNum>. Byte 0 is the width in units of 8 columns; it is ignored for maps
	 * divisible by 5, which are 11 columns, one screen. Byte 1 is the height in units of 8 rows
	 * and byte 2 the monster count. Then come three bytes per monster (tile column, tile row,
	 * type), then the tiles row by row. The player starts at (0, 96).
	 */
	private void loadMap(int mapNum) {
		mapNumber = mapNum;
		encode = new SecondLoadEncodeData();
		mapData = encode.LoadToByteArray("/data/m"+mapNum);
		encode = null;
		if(mapNum % 5 == 0) {
			mapSizeX = 11;
		} else
			mapSizeX = (short)(mapData[0] << 3);
		mapSizeY = (short)(mapData[1] << 3);
		maxMonster = mapData[2];
		int tempInt;
		int ptr = 3;
		monsterX = new short[maxMonster+5];
		monsterY = new short[maxMonster+5];
		monsterT = new byte[maxMonster+5];
		monsterTempX = new short[maxMonster+5];
		monsterTempY = new short[maxMonster+5];
		monsterTempT = new byte[maxMonster+5];
		monsterHP = new byte[maxMonster+5];
		monsterM = new byte[maxMonster+5];
		monsterAddX = new byte[maxMonster+5];
		monsterAddY = new byte[maxMonster+5];
		monsterF = new byte[maxMonster+5];
		monsterS = new byte[maxMonster+5];
		int x;
		if(maxMonster > 0) {
			for(x = 0 ; x < maxMonster ; x++) {
				// Java bytes are signed, so adding 256 turns negative values back into 0 to 255. A
				// monster at column 10, row 5 lands at x 160 and y (5+1)*16 = 96: the extra row
				// puts its feet at the bottom of that tile row.
				tempInt = mapData[ptr];
				if(tempInt < 0)
					tempInt += 256;
				monsterX[x] = monsterTempX[x] = (short)(tempInt << 4);
				tempInt = mapData[ptr+1];
				if(tempInt < 0)
					tempInt += 256;
				tempInt++;
				monsterY[x] = monsterTempY[x] = (short)(tempInt << 4);
				monsterT[x] = monsterTempT[x] = mapData[ptr+2];
				monsterHP[x] = getMonsterHP(monsterT[x]);
				if(monsterTempT[x] > 8 && monsterTempT[x] < 21)
					monsterM[x] = 1;
				else
					monsterM[x] = -1;
				monsterF[x] = getMonsterFrame(monsterT[x]);
				ptr += 3;
			}
		}
		// Tile data starts right after the monster records, at ptr = 3 + 3*maxMonster.
		mapCode = new byte[mapSizeY][mapSizeX];
		for(int y = 0 ; y < mapSizeY ; y++)
			for(x = 0 ; x < mapSizeX ; x++)
				mapCode[y][x] = mapData[(y*mapSizeX)+x+ptr];
		mapData = null;
		for(x = maxMonster ; x < maxMonster+5 ; x++) {
			monsterY[x] = monsterTempY[x] = 0;
			monsterT[x] = monsterTempT[x] = 0;
			monsterHP[x] = 0;
			monsterM[x] = -1;
			monsterF[x] = 0;
		}
		// characterOrder is cleared so that no index from the previous map survives until the
		// first processOrder.
		for(x = 0 ; x < 20 ; x++) characterOrder[x] = 0;
		playerX = 0;
		playerY = 96;
		GenCurMap();
	}
	/**
	 * Keeps the player about 80 pixels from the left screen edge, clamped so the view never goes
	 * past either end of the map. With a 40-column map (640 px) and playerX 300, curMapX is -220,
	 * within the limit of -464, so columns 13 to 24 are drawn. Twelve columns cover the 176-pixel
	 * width plus one partly visible tile.
	 */
	private void GenCurMap() {
		curMapX = 80-playerX;
		if(curMapX > 0)
			curMapX = 0;
		else if(curMapX < -((mapSizeX << 4)-176))
			curMapX = -((mapSizeX << 4)-176);
		sBlockX = Math.abs(curMapX) >> 4;
		eBlockX = sBlockX+12;
		if(eBlockX > mapSizeX) eBlockX = mapSizeX;
	}
	/**
	 * Maps a monster type to its first frame in the sheet that type is drawn from. Enemies 1 to 6
	 * use the odd frames 1 to 11 (types 5 and 50 both start at 9), items 9 to 20 use frames 2 to
	 * 13, and shots 21 to 28 use saShot frames 2 to 5. Unlisted types, including the bosses 51 to
	 * 53, start at 0.
	 */
	private byte getMonsterFrame(int type) {
		int value;
		if(type == 0) {
			value = 0;
		} else if(type <= 6) {
			value = (type*2)-1;
		} else if(type <= 8) {
			value = 1;
		} else if(type <= 20) {
			value = type-7;
		} else if(type <= 22) {
			value = type-19;
		} else if(type <= 26) {
			value = type-21;
		} else if(type <= 28) {
			value = type-23;
		} else if(type == 29) {
			value = 0;
		} else if(type == 30 || type == 32) {
			value = 2;
		} else if(type == 31) {
			value = 1;
		} else if(type == 50) {
			value = 9;
		} else value = 0;
		return (byte)value;
	}
	/**
	 * Starting hit points per type. Projectiles 25 to 28, 30 and 32 have 1, so any hit destroys
	 * them. Unlisted types get 0; this includes the bosses, whose health is kept in bossHP.
	 */
	private byte getMonsterHP(int type) {
		int value;
		switch(type) {
			case 1: value = 2; break;
			case 2: value = 3; break;
			case 3: value = 5; break;
			case 4: value = 8; break;
			case 5: value = 10; break;
			case 6: value = 7; break;
			case 7: value = 10; break;
			case 8: value = 14; break;
			case 25: value = 1; break;
			case 26: value = 1; break;
			case 27: value = 1; break;
			case 28: value = 1; break;
			case 30: value = 1; break;
			case 32: value = 1; break;
			case 50: value = 100; break;
			default: value = 0; break;
		}
		return (byte)value;
	}
	/**
	 * Axis-aligned rectangle overlap with strict comparisons, so boxes that only share an edge do
	 * not touch: (0,0,10,10) and (10,0,10,10) give false.
	 */
	private boolean chon(int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2) {
		if(x1 < x2+w2 && x1+w1 > x2 && y1 < y2+h2 && y1+h1 > y2) return true;
		else return false;
	}
	/**
	 * Tests the tiles under a 24-pixel-wide body with its feet at y, sampling columns x+start and
	 * x+24-start (x+8 and x+16 for start 8). Returns -2 left of the map, 2 when the right sample
	 * is past the map's end, 1 on a solid tile, and -1 for air or for y outside 0 to 127. Solid
	 * tiles catch feet only in their top 5 pixels unless the speed is 6 or more, so bodies rise
	 * through platforms: y 100 on a row starting at 96 gives 1, y 102 at speed 3 gives -1.
	 */
	private int checkFloor(int x,int y,int start,int addY) {
		int x1,x2,y1;
		byte temp1,temp2;
		int end = 24-start;
		if(y < 128 && y >= 0) {
			if(x < 0) return -2; else if(x+end >= (mapSizeX << 4)) return 2;
			x1 = (x+start) >> 4;
			x2 = (x+end) >> 4;
			y1 = y >> 4;
			temp1 = mapCode[y1][x1];
			temp2 = mapCode[y1][x2];
			// Tiles above 36 are the same tiles drawn over a strip, so they share the solid range.
			if(temp1 > 36) temp1 -= 36; if(temp2 > 36) temp2 -= 36;
			if((temp1 < 15 && temp1 > 0) || (temp2 < 15 && temp2 > 0)) {
				if(y % 16 > 4 && addY < 6) return -1; else return 1;
			} else return -1;
		} else return -1;
	}
	/**
	 * Draws the sky image three times (192 pixels, wider than the 176-pixel screen), then the
	 * visible tile columns of the 8 map rows. For a tile above 36, the clip is first narrowed to a
	 * 3-pixel strip at the tile's top, the strip is filled in a fixed color, and then the tile is
	 * drawn.
	 */
	private void drawBlock(Graphics g) {
		int x , y;
		g.setClip(0,0,176,208);
		g.drawImage(imgSkyBG,0,0,0);
		g.drawImage(imgSkyBG,64,0,0);
		g.drawImage(imgSkyBG,128,0,0);
		for(y = 0 ; y < 8 ; y++) {
			for(x = sBlockX ; x < eBlockX ; x++) {
				if(mapCode[y][x] > 36) {
					g.setClip((x << 4)+curMapX,y << 4,16,3);
					g.setColor(0xce,0x9a,0x52);
					g.fillRect((x << 4)+curMapX,y << 4,16,3);
					saTileMap.drawImage(g,(x << 4)+curMapX,y << 4,mapCode[y][x]-36,false);
				} else if(mapCode[y][x] > 0)
					saTileMap.drawImage(g,(x << 4)+curMapX,y << 4,mapCode[y][x],false);
			}
		}
	}
	/**
	 * Draws nothing while the death countdown runs. Outside attacks it draws the current mode's
	 * body frame and skips two ticks of every four while blinking. During attacks it decodes the
	 * fight frame, adds the weapon in front of or behind the body, overlays the special-attack
	 * effects, and skips only one tick in four while blinking.
	 */
	private void drawPlayer(Graphics g) {
		int frame;
		int pl_effect = saPlayer.effect;
		if(playerDie > 0) return;
		if(playerFight) {
			if(playerLifeOn % 4 > 2) return;
			// A fight value above 1000 is drawn mirrored. Of value % 1000, the last digit is the
			// body frame and the rest is the weapon frame. For 1134: mirrored, body frame 4, and
			// since 134 is above 100, saWeaponB frame 13-10 = 3. Facing right, the back weapon is
			// drawn 9 pixels left and saWeaponF (for frames up to 100) 12 pixels right.
			frame = playerFrame[fightFrameMode][playerFrameStep] % 1000;
			if(playerFrame[fightFrameMode][playerFrameStep] > 1000) {
				if(saPlayer.effect == 0)
					pl_effect = SecondAnimation.RIGHT;
				else
					pl_effect = 0;
			} else
				pl_effect = saPlayer.effect;
			saPlayer.drawImage(g,playerX+curMapX,playerY-19,frame % 10,pl_effect,false);
			if(weaponMode > 0) {
				if(pl_effect == 0)
					if(frame > 100)
						saWeaponB.drawImage(g,playerX+curMapX-9,playerY-15,(frame / 10)-10,0,false);
					else
						saWeaponF.drawImage(g,playerX+curMapX+12,playerY-15,frame / 10,0,false);
				else
					if(frame > 100)
						saWeaponB.drawImage(g,playerX+curMapX,playerY-15,(frame / 10)-10,SecondAnimation.RIGHT,false);
					else
						saWeaponF.drawImage(g,playerX+curMapX-10,playerY-15,frame / 10,SecondAnimation.RIGHT,false);
			}
			// (playerMode-4) % 3 == 2 picks each weapon's special (modes 6, 9 and 12). Its first
			// three steps overlay effect frames 4 to 6.
			if(((playerMode-4) % 3) == 2 && playerFrameStep < 3)
				saEffect.drawImage(g,playerX+curMapX,playerY-15,playerFrameStep+4,pl_effect,false);
			// The TUAN special also shows a thrust effect 22 pixels ahead from step 3 on: frame 7
			// at step 3, then step+4 (frame 8 at step 4, 9 at step 5, and so on).
			if(playerMode == 9 && playerFrameStep > 2) {
				int plFrame;
				if(playerFrameStep <= 3) plFrame = 7; else plFrame = playerFrameStep+8-4;
				if(pl_effect == 0)
					saEffect.drawImage(g,playerX+curMapX+22,playerY-15,plFrame,pl_effect,false);
				else
					saEffect.drawImage(g,playerX+curMapX-22,playerY-15,plFrame,pl_effect,false);
            }
		} else {
			if(playerLifeOn % 4 < 2) saPlayer.drawImage(g,playerX+curMapX,playerY-19,playerFrame[playerMode][playerFrameStep],false);
		}
	}
	/**
	 * Draws slot i from the sheet its type belongs to. Enemies up to 6 and type 50 use saEnermy,
	 * where facing right uses the frame 12 places later. Types 7 and 8 use saMBoss, items 9 to 20
	 * use saItem, and shots use saShot, with 90 or 270 passed as the effect while moving
	 * vertically. Bosses use saBoss. The 0x10 bit of monsterM selects the facing.
	 */
	private void drawMonster(Graphics g,int i) {
		int eff;
		if((monsterT[i] <= 6 && monsterT[i] != 50) || monsterT[i] == 50) {
			if(((monsterM[i] & 0x10) >> 4) == 1)
				saEnermy.effect = 50;
			else
				saEnermy.effect = 0;
			if(saEnermy.effect == 0)
				saEnermy.drawImage(g,monsterX[i]+curMapX,monsterY[i]-19,monsterF[i],false);
			else
				saEnermy.drawImage(g,monsterX[i]+curMapX,monsterY[i]-19,monsterF[i]+12,false);
			// A type 6 shows its readied shot while the shooting counter, kept in monsterAddX, is
			// 10 or more.
			if(monsterT[i] == 6 && monsterAddX[i] >= 10) {
				if(saEnermy.effect == 0)
					saShot.drawImage(g,monsterX[i]-3+curMapX,monsterY[i]-14,4,0,false);
				else
					saShot.drawImage(g,monsterX[i]+5+curMapX,monsterY[i]-14,4,SecondAnimation.RIGHT,false);
			} else if(monsterT[i] == 5 || monsterT[i] == 50) {
				if(saEnermy.effect == 0) {
					saEnermy.drawImage(g,monsterX[i]+17+curMapX,monsterY[i]-19,monsterF[i]-2,false);
					if(monsterAddX[i] >= 20 && monsterAddY[i] != 3)
						saShot.drawImage(g,monsterX[i]+14+curMapX,monsterY[i]-24,2,0,false);
				} else {
					saEnermy.drawImage(g,monsterX[i]-17+curMapX,monsterY[i]-19,monsterF[i]-2+12,false);
					if(monsterAddX[i] >= 20 && monsterAddY[i] != 3)
						saShot.drawImage(g,monsterX[i]-1+curMapX,monsterY[i]-24,2,0,false);
				}
			}
		} else if(monsterT[i] <= 8) {
			if((((monsterM[i] & 0x10) >> 4) == 1)) saMBoss[monsterT[i]-7].effect = SecondAnimation.RIGHT; else saMBoss[monsterT[i]-7].effect = 0;
			saMBoss[monsterT[i]-7].drawImage(g,monsterX[i]+curMapX,monsterY[i]-19,monsterF[i],false);
		} else if(monsterT[i] <= 20)
			saItem.drawImage(g,monsterX[i]+curMapX,monsterY[i]-11,monsterF[i],false);
		else if((monsterT[i] > 24 && monsterT[i] != 30 && monsterT[i] != 32) || monsterT[i] == 31) {
			if(monsterT[i] <= 28) {
            	if(monsterAddY[i] > 0) eff = 90;
		        else if(monsterAddY[i] < 0) eff = 270;
                else if(((monsterM[i] & 0x10) >> 4) == 1) eff = SecondAnimation.RIGHT;
		        else eff = 0;
                saShot.drawImage(g,monsterX[i]+curMapX,monsterY[i]-11,monsterF[i],eff,false);
            } else {
				if(monsterT[i] == 31) {
					if(((monsterM[i] >> 4) & 0x01) == 1)
						saShot.effect = 0;
					else
						saShot.effect = SecondAnimation.RIGHT;
					saShot.drawImage(g,monsterX[i]+curMapX,monsterY[i]-16+5,monsterF[i],false);
				} else if(monsterT[i] >= 51) {
					if((monsterM[i] & 0x10) != 0) saBoss[monsterT[i]-51].effect = SecondAnimation.RIGHT; else saBoss[monsterT[i]-51].effect = 0;
					if(bossLifeOn % 2 == 0)
						saBoss[monsterT[i]-51].drawImage(g,monsterX[i],monsterY[i]-24+5,monsterF[i],false);
				}
			}
		} else
			saShot.drawImage(g,monsterX[i]+curMapX,monsterY[i]-11,monsterF[i],false);
	}
	/**
	 * Draws the visible monsters in characterOrder, which processOrder keeps sorted by y. The
	 * player is drawn just before the first monster whose feet are lower on screen, so lower
	 * bodies overlap higher ones. If no monster is lower, the player is drawn last.
	 */
	private void drawCharacter(Graphics g) {
		int drawP = 0;
		for(int i = 0 ; i < 20 ; i++) {
			if(characterOrder[i] > 0) {
				if(monsterY[characterOrder[i]-1] > playerY && drawP == 0) {
					drawPlayer(g);
					drawP = 1;
				}
				drawMonster(g,characterOrder[i]-1);
			}
		}
		if(drawP == 0) drawPlayer(g);
	}
	/**
	 * Draws the player's shots and the hit effects. Before each draw, the shared sheet's effect
	 * field is set from bit 0x10 of that slot, and the last setting stays on the sheet afterward.
	 */
	private void drawEffect(Graphics g) {
		int i;
		for(i = 0 ; i < 5 ; i++) {
			if(playerShotT[i] > 0) {
				if(((playerShotT[i] & 0x10) >> 4) == 0)
					saShot.effect = 0;
				else
					saShot.effect = SecondAnimation.RIGHT;
				saShot.drawImage(g,playerShotX[i]+curMapX,playerShotY[i]-16+5,playerShotT[i] & 0xf,false);
			}
		}
		for(i = 0 ; i < 5 ; i++) {
			if(effectT[i] > 0) {
				if(((effectT[i] & 0x10) >> 4) == 0)
					saEffect.effect = 0;
				else
					saEffect.effect = SecondAnimation.RIGHT;
				saEffect.drawImage(g,effectX[i]+curMapX,effectY[i]+5,effectT[i] & 0xf,false);
			}
		}
	}
	/**
	 * Draws the HUD in screen coordinates by moving the origin up 40 pixels, into the black bars
	 * above and below the 128-pixel play area. It draws the face and HP bar, the shield and weapon
	 * MP bars, the pickup banner, the stage-clear text, the boss bar and the three power slots.
	 * The final translate restores the caller's origin.
	 */
	private void drawInterface(Graphics g) {
		g.translate(0,-40);
		g.setClip(0,0,176,208);
		g.setColor(0);
		g.fillRect(0,0,176,40);
		g.fillRect(0,168,176,40);
		g.drawImage(imgPowerLb,26,10,0);
		saFace1.drawImage(g,9,8,playerType,false);
		g.setClip(0,0,176,208);
		g.setColor(0x00,0xae,0xef);
		// Bars are 38 pixels at full health: 25 of 50 HP gives 25*38/50 = 19. A lighter one-pixel
		// line is drawn over each bar.
		g.fillRect(33,15,playerHP*38/playerMaxHP,5);
		g.setColor(0xde,0xde,0xde);
		g.fillRect(33,17,playerHP*38/playerMaxHP,1);
		if(maifaHP > 0) {
			saItem.drawImage(g,46,27,5,false);
			saItem.drawImage(g,62,27,1,false);
			g.setClip(0,0,176,208);
			g.setColor(0x00,0xae,0xef);
			// The shield bar is 14 pixels at 15 points, so 8 points give 8*14/15 = 7.
			g.fillRect(63,30,maifaHP*14/15,3);
			g.setColor(0xde,0xde,0xde);
			g.fillRect(63,31,maifaHP*14/15,1);
		}
		if(weaponMode > 0) {
			saItem.drawImage(g,9,27,(weaponMode >> 4)+1,false);
			saItem.drawImage(g,26,27,1,false);
			g.setClip(0,0,176,208);
			g.setColor(0xda,0x00,0x20);
			// The held weapon's icon is saItem frame (weaponMode >> 4)+1, and its MP bar is 14
			// pixels long at playerMaxMP.
			g.fillRect(27,30,playerMP[(weaponMode >> 4)-1]*14/playerMaxMP,3);
			g.setColor(0xde,0xde,0xde);
			g.fillRect(27,31,playerMP[(weaponMode >> 4)-1]*14/playerMaxMP,1);
		}
		if(showItemName > 0) {
			g.translate(24,40);
			g.setClip(0,0,128,128);
			g.setColor(255,255,255);
			g.fillRect(8,20,112,20);
			g.setColor(255,194,47);
			g.fillRect(10,22,108,16);
			// The name is looked up by itemNameNumber; for values outside 0 to 11 the number is
			// shown instead.
			if(itemNameNumber >= 0 && itemNameNumber < 12)
				drawThai(g,"ท่านได้รับ"+itemName[itemNameNumber],(128 >> 1),24,0,2);
			else
				drawThai(g,"ท่านได้รับ เบอร์"+itemNameNumber,(128 >> 1),24,0,2);
			g.translate(-24,-40);
		}
		if(bossStageFinish > 20) {
			g.translate(24,40);
			g.setClip(0,0,128,128);
			g.setFont(fontL);
			g.setColor(0);
			g.drawString("Stage Clear",(128 >> 1),48,Graphics.HCENTER | Graphics.TOP);
			g.setColor(250,120,0);
			g.drawString("Stage Clear",(128 >> 1)-2,46,Graphics.HCENTER | Graphics.TOP);
			g.translate(-24,-40);
		}
		if(bossHP > 0) {
			g.drawImage(imgPowerLb,115,10,0);
			g.setColor(0xff,0x20,0x20);
			g.fillRect(122,15,(bossHP*38/bossMaxHP),5);
			g.setColor(0xde,0xde,0xde);
			g.fillRect(122,17,(bossHP*38/bossMaxHP),1);
			saFace1.drawImage(g,98,8,bossType,false);
		}
		g.setColor(255,255,255);
		for(int i = 0 ; i < 3 ; i++) {
			g.setClip(0,0,176,208);
			g.drawImage(boxItem,5+(28*i),178,0);
			// A slot shows its icon while that timed power is running or is permanent (-1).
			if(specialType[i] > 0 || specialType[i] == -1)
				saItem.drawImage(g,11+(i*28),183,10+i,false);
		}
		g.translate(0,40);
	}
	/**
	 * While the stage closes (levelFinish above 1) only the black bars are drawn. Otherwise the
	 * origin moves to (24, 40), the top-left of a 128-pixel square centred on the 176x208 screen,
	 * and the current mode's screen is drawn there. The play field alone shifts back 24 pixels
	 * because it spans the full width. Fade-in bars are drawn last, on top.
	 */
	protected void paint(Graphics g) {
		// Thirteen bands of 16 pixels cover all 208 lines. The top levelFinish lines of each band
		// are filled, so the screen is fully black once levelFinish reaches 16.
		if(levelFinish > 1) {
			g.setClip(0,0,176,208);
			g.setColor(0);
			for(int i = 0 ; i < 13 ; i+=1)
				g.fillRect(0,i << 4,176,levelFinish);
		} else {
			g.translate(24,40);
			switch(gameMode) {
				case IN_GAME:
					g.translate(-24,0);
					if(haveDraw) {
						drawBlock(g);
						drawCharacter(g);
						drawEffect(g);
						drawInterface(g);
						haveDraw = false;
					}
					g.translate(24,0);
					break;
				case START_GAME:
					g.setClip(-24,-40,176,208);
					g.setColor(0);
					g.fillRect(-24,-40,176,208);
					g.setColor(255,255,255);
					g.setFont(fontS);
					if(stageName != null) drawThai(g,stageName,64,50,1,2);
					drawThai(g,"x "+playerLife,62,64,1,0);
					saFace1.drawImage(g,42,64,playerType,false);
					break;
				case PAUSE_MENU:
					g.setClip(19,34,90,60);
					g.setColor(255,255,255);
					g.fillRect(19,34,90,60);
					g.setColor(0);
					g.fillRect(21,36,86,56);
					g.setColor(255,255,255);
					g.setFont(fontS);
					drawThai(g,"เล่นต่อ",41,36,1,0);
					drawThai(g,"เริ่มใหม่",41,46,1,0);
					drawThai(g,"เมนูหลัก",41,56,1,0);
					if(parent.playSound > 0) {
						drawThai(g,"เสียง : เปิด",41,66,1,0);
					} else
						drawThai(g,"เสียง : ปิด",41,66,1,0);
					drawThai(g,"ออกจากเกม",41,76,1,0);
					g.setClip(0,0,176,208);
					g.setColor(255,255,255);
					// Menu rows are 10 pixels apart starting at y 36, and the square marker sits
					// at y 42 + 10*menuSelect.
					g.fillRect(34,42+(menuSelect*10),5,5);
					break;
				case CONFIRM_MM:
				case CONFIRM_EX:
					g.setClip(33,44,62,40);
					g.setColor(255,255,255);
					g.fillRect(33,44,62,40);
					g.setColor(0);
					g.fillRect(35,46,58,36);
					g.setColor(255,255,255);
					g.setFont(fontS);
					drawThai(g,"แน่ใจหรือไม่",64,46,1,2);
					drawThai(g,"ใช่",51,56,1,0);
					drawThai(g,"ไม่ใช่",51,66,1,0);
					g.setClip(0,0,176,208);
					g.setColor(255,255,255);
					g.fillRect(44,62+(menuSelect*10),5,5);
					break;
				case GAME_OVER:
					g.setClip(0,0,128,128);
					g.setFont(fontL);
					g.setColor(0);
					g.drawString("Game Over",(128 >> 1),43,Graphics.HCENTER | Graphics.TOP);
					g.setColor(250,120,0);
					g.drawString("Game Over",(128 >> 1)-2,41,Graphics.HCENTER | Graphics.TOP);
					break;
			}
			g.translate(-24,-40);
			// startLevel shrinks by 2 per loop pass from 60. Bars taller than 16 pixels cover the
			// whole screen, so the picture appears only in the last passes before startLevel is
			// parked at 62.
			if(startLevel < 62) {
				g.setClip(0,0,176,208);
				g.setColor(0);
				for(int i = 0 ; i < 13 ; i+=1)
					g.fillRect(0,i << 4,176,startLevel);
				return;
			}
		}
	}
	/**
	 * Ends boss stages. On map 15 the fight is over when the first map monster's HP is gone: every
	 * other active monster is removed with an effect, and its saved type is set to 0 so it cannot
	 * respawn. On other boss stages the boss's dying routine sets bossStageFinish to 1. The
	 * counter then rises once per tick; at 21 the Stage Clear text shows, and at 41 the closing
	 * bars start.
	 */
	private void processBossStage() {
		int i;
		if(mapNumber == 15) {
			if(monsterHP[0] <= 0 && bossStageFinish == 0) {
				for(i = 1 ; i < maxMonster ; i++) {
					if(monsterM[i] != 0) {
						addEffect(monsterX[i],monsterY[i],1);
						monsterM[i] = 0;
						monsterTempT[i] = 0;
					}
				}
				bossStageFinish = 1;
			} else {
				if(bossStageFinish > 0)
					bossStageFinish ++;
				if(bossStageFinish >= 41) {
					levelFinish = 2;
				}
			}
		} else {
			if(bossStageFinish > 0)
				bossStageFinish ++;
			if(bossStageFinish >= 41) {
				levelFinish = 2;
			}
		}
	}
	/**
	 * Landing snaps to the tile top and resumes walking in the held direction unless fighting.
	 */
	private void processFloor() {
		// A landing needs a downward speed. checkFloor can report a floor while the player rises
		// through a platform's top pixels, and that must not end the jump.
		if(playerJump && playerAddY > 0) {
			playerJump = false;
			playerTempJump = false;
			playerAddY = 0;
			playerY = (playerY >> 4) << 4;
			if(!playerFight) {
				if(playerAddX == 0) {
					playerMode = PL_STAND;
					playerFrameStep = 0;
				} else if(playerAddX > 0) {
					processMoveX(Canvas.RIGHT);
				} else
					processMoveX(Canvas.LEFT);
			}
		}
	}
	/**
	 * Per-tick update that runs before floor handling. It moves monsters and shots, advances the
	 * player's animation, and counts down the blink, boss-blink, banner and death timers. During a
	 * death countdown it stops here after zeroing the player's speed. Otherwise it counts down the
	 * timed powers and decides what follows the end of the current animation row.
	 */
	private void processMoveAdd() {
		processMonster();
		processEffectMove();
		playerFrameStep++;
		frameStep = 0;
		if(playerLifeOn > 0) playerLifeOn --;
		if(bossLifeOn > 0) bossLifeOn --;
		if(showItemName > 0) showItemName --;
		if(playerDie > 0) {
			playerDie --;
			if(playerDie == 0) {
				playerDie = -1;
				// A death with HP left is a fall into a pit. The player respawns at the map start
				// if they had not passed the middle (mapSizeX*8 pixels, half the width), otherwise
				// at the middle, at y 64 on map 32. On a 40-column map, x 250 restarts at (0, 96)
				// and x 400 at (320, 96). A death with no HP costs a life and a full restart; with
				// no lives left the game is over.
				if(playerHP > 0 && playerX < mapSizeX << 3)
					restartGame(0,96,false);
				else if(playerHP > 0 && mapNumber == 32)
					restartGame(mapSizeX << 3,64,false);
				else if(playerHP > 0)
					restartGame(mapSizeX << 3,96,false);
				else if(playerLife > 0) {
					playerLife --;
					if(mapNumber == 15)
						restartGame(0,64,true);
					else
						restartGame(0,96,true);
				} else {
					gameOver = true;
					gameMode = GAME_OVER;
					menuSelect = 0;
				}
			}
			playerAddX = 0;
			playerAddY = 0;
			return;
		}
		// Timed powers run out one tick at a time from 909. When power 2 ends, walk speed returns
		// to 3; when power 1 ends, attack returns to 1. Permanent entries are -1 and are never
		// counted.
		for(int i = 0 ; i < 3 ; i++) {
			if(specialType[i] > 0) {
				specialType[i] --;
				if(specialType[i] == 0) {
					if(i == 2)
						playerWalkStep = 3;
					else if(i == 1)
						playerAttack = 1;
				}
			}
		}
		// When an attack row ends, a queued follow-up starts: action 2 if the first hit connected
		// on two or more ticks, otherwise action 1 again. With nothing queued, the player goes to
		// the walk pose if airborne and to standing otherwise. fightTime is stamped either way.
		if(playerFight) {
			if(playerFrame[fightFrameMode][playerFrameStep] == 0) {
				playerFrameStep = 0;
				playerAddX = 0;
				playerFight = false;
				if(playerNextMode >= 4) {
					playerFight = true;
					playerNextMode = 0;
					if(playerNextFight >= 2) {
						setFightAction(weaponMode,2);
						playerNextFight = 0;
					} else
						setFightAction(weaponMode,1);
				} else {
					if(playerJump) {
						playerMode = PL_WALK;
						playerNextFight = 0;
					} else {
						playerMode = PL_STAND;
						playerNextFight = 0;
					}
				}
				fightTime = System.currentTimeMillis();
			} else {
				// Mid-attack, the KABEE special (mode 6) fires its projectile on step 1 and the
				// NGOA special (mode 12) stops moving from step 12. Every other step may set a
				// melee hit box.
				if(playerMode == 6 && playerFrameStep == 1)
					addPlayerShot();
				else if(playerMode == 12 && playerFrameStep >= 12)
					playerAddX = 0;
				else
					processAddAttack();
            }
		} else if(playerFrame[playerMode][playerFrameStep] == 0 && playerMode == PL_STUN) {
				// When the stun row ends, the speed saved in nextAddX resumes; the player walks if
				// moving and stands otherwise.
				playerAddX = nextAddX;
				if(playerAddX == 0 && playerAddY == 0)
					playerMode = PL_STAND;
				else
				if(playerAddY != 0)
					playerMode = PL_WALK;
				else
					playerMode = PL_WALK;
				playerFrameStep = 0;
		} else if(playerFrame[playerMode][playerFrameStep] == 0 || playerFrameStep >= 15)
			playerFrameStep = 0;
	}
	/**
	 * Called on every pass of run. The fade-in and the stage-exit animations advance on every
	 * pass. The gameplay in IN_GAME and the title card in START_GAME advance only once TIMER
	 * milliseconds have passed since gameTime.
	 */
	private void processNext() {
		int tempInt;
		// 31 passes take startLevel from 60 to -2; it is then parked at 62 so this branch stops
		// running.
		if(startLevel <= 60) {
			startLevel -= 2;
			if(startLevel == -2)
				startLevel = 62;
			return;
		}
		if(levelFinish > 0) {
			processFinish();
			return;
		}
		switch(gameMode) {
			case IN_GAME:
				if(System.currentTimeMillis()-gameTime <= TIMER) return;
				gameTime = System.currentTimeMillis();
				haveDraw = true;
				// During the NGOA special the player moves horizontally only from step 3 on, so
				// the wind-up stays in place.
				if(playerMode == 12 && playerFrameStep >= 3 || playerMode != 12)
					playerX = playerX + playerAddX;
				playerY = playerY + playerAddY;
				// The TUAN special lunges 4 pixels per tick in the facing direction on steps 1 to
				// 4.
				if(playerMode == 9 && playerFrameStep >= 1 && playerFrameStep < 5) {
					if(saPlayer.effect == 0)
						playerX += 4;
					else
						playerX -= 4;
				}
				// Boss stages clamp the player to x 152, which keeps x+16 below the 176-pixel map
				// width. checkFloor therefore never reports the right edge there, and only the
				// boss's defeat ends those stages.
				if(playerX < 0)
					playerX = 0;
				else if(bossStage && playerX > (176-24))
						playerX = 176-24;
				GenCurMap();
				// frameStep is zeroed here, so processMoveAdd runs on every tick and the attack
				// check below always sees frameStep == 0.
				frameStep = 0;
				if(frameStep % 2 == 0)
					processMoveAdd();
				// Floor check after moving. A result of 2 starts the walk-off to the next level. A
				// negative result starts a fall at speed 1; if the player is already falling and
				// is below the play area at y 128, it costs 2 HP, starts the death countdown and
				// sets playerY to 1. A floor ends any jump.
				tempInt = checkFloor(playerX,playerY,8,playerAddY);
				if(tempInt == 2) {
					if(!bossStage) {
						levelFinish = 1;
						playerMode = PL_WALK;
						playerFrameStep = 0;
					}
				} else if(tempInt < 0) {
					if(!playerJump) {
						playerJump = true;
						playerAddY = 1;
						playerMode = PL_WALK;
						playerFrameStep = 0;
					} else if(playerY > 128) {
						processHPDown(2);
						playerDie = 20;
						playerY = 1;
					}
				} else {
					processFloor();
				}
				// Gravity adds one pixel per tick to the falling speed each tick. A ground jump at
				// -7 rises 7+6+...+1 = 28 pixels before falling.
				if(playerJump)
					playerAddY += 1;
				// The order matters. Touch damage comes first, and a stun it causes cancels the
				// pending attack. Then the player's melee box is checked, and a hit counts toward
				// a follow-up attack. Then come projectiles, the draw order and the boss-stage
				// check.
				processCheckChonME();
				if(playerMode == PL_STUN) playerAtt = false;
				if(playerAtt && frameStep == 0) {
					if(processCheckAttack() == 1) {
						playerNextFight ++;
					}
					playerAtt = false;
				}
				processCheckShot();
				processOrder();
				if(bossStage)
					processBossStage();
				break;
			// The title card shows for 60 ticks, about 3 seconds at 50 ms per tick, then the
			// closing bars lead into play.
			case START_GAME:
				if(System.currentTimeMillis() - gameTime <= TIMER) return;
				gameTime = System.currentTimeMillis();
				startStage ++;
				if(startStage >= 60)
					levelFinish = 2;
				break;
		}
	}
	/**
	 * With levelFinish 1 the player walks right 3 pixels per tick, cycling walk steps 0 to 3,
	 * until past the map's right end. From 2 the black bars grow by 2 per pass. At 20, an IN_GAME
	 * stage moves to the next level through initLevel, which shows its title card. A START_GAME
	 * title card instead turns into play, with a fresh fade-in and the level's music.
	 */
	private void processFinish() {
		if(levelFinish == 1) {
			if(System.currentTimeMillis() - gameTime > TIMER) {
				gameTime = System.currentTimeMillis();
				playerX += 3;
				playerMode = PL_WALK;
				// Walk steps cycle 0, 1, 2, 3 and back to 0: below 3 the step adds one, at 3 it
				// subtracts three.
				playerFrameStep += playerFrameStep < 3 ? 1 : -3;
			}
			if(playerX >= (mapSizeX << 4)) {
				levelFinish = 2;
			}
		} else if(levelFinish > 1) {
			levelFinish += 2;
			if(levelFinish >= 20) {
				if(gameMode == IN_GAME) {
					curLevel ++;
					// Closing the player and setting songNumber to -1 makes the next loadSound
					// create a new player even if the track number repeats.
					if(parent.playSound > 0) {
						if(gameMusic != null)
							try {
								gameMusic.close();
							} catch(Exception ioe) {}
						songNumber = -1;
					}
					initLevel(curLevel);
				} else if(gameMode == START_GAME) {
					levelFinish = 0;
					startLevel = 60;
					gameMode = IN_GAME;
					loadSound(mapSound[curLevel],true);
				}
			}
		}
	}
	/**
	 * Rebuilds characterOrder from every active slot of a nonzero type with a screen x between -64
	 * and 240. It then sorts the list by y, ascending, with a simple exchange sort, so bodies
	 * higher on screen are drawn first. The list has room for 20 entries.
	 */
	private void processOrder() {
		int i,j;
		for(i = 0 ; i < 20 ; i++) characterOrder[i] = 0;
		int temp,maxDraw = 0;
		for(i = 0 ; i < maxMonster+5 ; i++)
			if(monsterM[i] > 0 && monsterX[i]+curMapX > -64 && monsterX[i]+curMapX < 240 && monsterT[i] > 0) {
				characterOrder[maxDraw] = (byte)(i+1);
				maxDraw++;
			}
		for(j = 0 ; j < maxDraw-1 ; j++)
			for(i = j ; i < maxDraw ; i++)
				if(monsterY[characterOrder[i]-1] < monsterY[characterOrder[j]-1]) {
					temp = characterOrder[i];
					characterOrder[i] = characterOrder[j];
					characterOrder[j] = (byte)temp;
				}
	}
	/**
	 * Player shots fly 8 pixels per tick and free their slot once their screen x leaves the range
	 * -24 to 176. Effects step through their three frames and end: type 1 goes 1, 2, 3, then 0;
	 * type 2 goes 4, 5, 6, then 0.
	 */
	private void processEffectMove() {
		for(int i = 0 ; i < 5 ; i++) {
			if(playerShotT[i] > 0) {
				if(((playerShotT[i] & 0x10) >> 4) == 0)
					playerShotX[i] += 8;
				else
					playerShotX[i] -= 8;
				if(playerShotX[i]+curMapX >= 176)
					playerShotT[i] = 0;
				else if(playerShotX[i]+curMapX <= -24)
					playerShotT[i] = 0;
			}
			if(effectT[i] > 0) {
				if(effectT[i] % 3 == 0)
					effectT[i] = 0;
				else
					effectT[i]++;
			}
		}
	}
	/**
	 * Puts an effect in the first free slot, 5 pixels above y. Type 1 starts at frame 1 and type 2
	 * at frame 4. When all five slots are busy the effect is dropped.
	 */
	private void addEffect(int x,int y,int type) {
		for(int i = 0 ; i < 5 ; i++) {
			if(effectT[i] == 0) {
				type--;
				effectX[i] = (short)x;
				effectY[i] = (short)(y-5);
				effectT[i] = (byte)((type*3)+1);
				break;
			}
		}
	}
	/**
	 * Tests each player shot's 12x13 box against active monsters that are on screen and not
	 * staggered, knocked back or dying. Each target is 16 pixels wide, starting 4 pixels left of
	 * its x, with a height that depends on its type. A hit costs 4 HP (bossHP for bosses), shows
	 * an effect, applies the type's hit reaction and frees the shot. On boss stages nothing can be
	 * hit while bossLifeOn runs.
	 */
	private void processCheckShot() {
		int i,j;
		int shotX,shotY,shotW,shotH;
		int targetX,targetY,targetW,targetH = 0;
		for(i = 0 ; i < 5 ; i++) {
			if(playerShotT[i] > 0) {
				shotX = playerShotX[i]+4;
				shotY = playerShotY[i]-14;
				shotW = 12;
				shotH = 13;
				for(j = 0 ; j < maxMonster+5 ; j++) {				
					if(monsterM[j] > 0 && (monsterM[j] & 0xf) != 2 && (monsterM[j] & 0xf) < 6 && monsterX[j]+curMapX > -24 && monsterX[j]+curMapX < 176) {
						targetX = monsterX[j]-4;
						targetW = 16;
						switch(monsterT[j]) {
							case 1: targetH = 11; break;
							case 2: targetH = 17; break;
							case 3: targetH = 21; break;
							case 4: targetH = 21; break;
							case 5: targetH = 18; break;
							case 6: targetH = 21; break;
							case 7: targetH = 21; break;
							case 8: targetH = 21; break;
							case 25: targetH = 5; break;
							case 26: targetH = 5; break;
							case 27: targetH = 5; break;
							case 28: targetH = 5; break;
							case 31: targetH = 16; break;
							case 50: targetH = 18; break;
							case 51: targetH = 16; break;
							case 52: targetH = 16; break;
							case 53: targetH = 16; break;
						}
						targetY = monsterY[j]-targetH;
						if((!bossStage) || (bossStage && bossLifeOn <= 0)) {
							if(chon(shotX,shotY,shotW,shotH,targetX,targetY,targetW,targetH)) {
								if(monsterT[j] >= 51)
									bossHP -= 4;
								else
									monsterHP[j]-=4;
								addEffect(playerShotX[i],playerShotY[i]-16,1);
								setMonsterHit(j);
								playerShotT[i] = 0;
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Sets the melee box on the attack steps that strike, as an offset and size measured from the
	 * sprite's top-left when facing right. Damage is a base per attack plus playerAttack. Bare
	 * hands hit on steps 1 and 2 for playerAttack alone. The base is 2 for KABEE, 3 for TUAN (6
	 * late in its special) and 4 for NGOA (5 for its special). A type 2 character's TUAN follow-up
	 * deals 3+3 = 6.
	 */
	private void processAddAttack() {
		int eff = saPlayer.effect,curEff = 0;
		if(weaponMode == 0) {
			if(playerFrameStep == 1 || playerFrameStep == 2)
				setAttack(14,14,12,10,eff,playerAttack);
		} else {
			switch(playerMode-4) {
				case 0:
				case 2:
					if(playerFrameStep == 1 || playerFrameStep == 2)
						setAttack(14,12,20,11,eff,2+playerAttack);
					break;
				case 1:
					if(playerFrameStep == 1 || playerFrameStep == 2)
						setAttack(-4,9,40,14,eff,2+playerAttack);
					break;
				case 3:
					if(playerFrameStep == 3 || playerFrameStep == 4)
						setAttack(14,10,23,14,eff,3+playerAttack);
					break;
				case 4:
					if(playerFrameStep == 1 || playerFrameStep == 2)
						setAttack(-4,10,40,14,eff,3+playerAttack);
					break;
				case 5:
					if(playerFrameStep == 1 || playerFrameStep == 2)
						setAttack(-4,9,40,14,eff,3+playerAttack);
					else if(playerFrameStep >= 3)
						setAttack(-4,9,40,14,eff,6+playerAttack);
					break;
				case 6:
					if(playerFrameStep == 4 || playerFrameStep == 5)
						setAttack(14,9,21,14,eff,4+playerAttack);
					break;
				case 7:
					if(playerFrameStep == 1 || playerFrameStep == 2)
						setAttack(-4,9,40,14,eff,4+playerAttack);
					break;
				// The spinning finisher flips the hit box on frames stored above 999, so it
				// strikes both sides. RIGHT - eff swaps 0 and RIGHT.
				case 8:
					if(playerFrame[fightFrameMode][playerFrameStep] > 999)
						curEff = SecondAnimation.RIGHT - eff;
					else
						curEff = eff;
					if(playerFrameStep >= 1 && playerFrameStep <= 10)
						setAttack(-4,9,40,14,curEff,5+playerAttack);
					break;
			}
		}
	}
	/**
	 * Turns a box given for a right-facing sprite into world coordinates, mirroring it about the
	 * sprite's centre when eff is nonzero. With playerX 100, x 14 and w 12, the box spans 114 to
	 * 126 facing right and 98 to 110 mirrored. y is measured from 24 pixels above the feet.
	 */
	private void setAttack(int x,int y,int w,int h,int eff,int att) {
		playerAtt = true;
		recY = (short)(playerY+y-24);
		recAttack = (short)att;
		if(eff == 0) {
			recX = (short)(playerX+x);
			recW = (short)w;
			recH = (short)h;
		} else {
			recX = (short)(playerX-w+24-x);
			recW = (short)w;
			recH = (short)h;
		}
	}
	/**
	 * Fires from the first free slot, just beyond the sprite on the facing side (x+24 or x-16), as
	 * type 1 or 17, where 16 is the flying-left bit. No shot is fired while all five slots are in
	 * use.
	 */
	private void addPlayerShot() {
		for(int i = 0 ; i < 5 ; i++) {
			if(playerShotT[i] == 0) {
				if(saPlayer.effect == 0)
					playerShotX[i] = (short)(playerX+24);
				else
					playerShotX[i] = (short)(playerX-16);
				playerShotY[i] = (short)(playerY-1);
				if(saPlayer.effect == 0)
					playerShotT[i] = 1;
				else
					playerShotT[i] = 17;
				break;
			}
		}
	}
	/**
	 * Applies the melee box from setAttack to every slot and returns 1 if anything was hit.
	 * Ordinary enemies, straight shots 25 to 28 and type 50 use a body box that depends on the
	 * type; types 5 and 50 are 41 pixels wide and extend 17 pixels left when facing right. Each
	 * hit subtracts recAttack, adds an effect next to the player and calls setMonsterHit, so one
	 * swing can hit several monsters.
	 */
	private int processCheckAttack() {
		int monstart,monWid,monHei,monsterAttack = 0;
		for(int i = 0 ; i < maxMonster+5 ; i++) {
			monWid = 0;
			monHei = 0;
			monstart = 0;
			if(monsterM[i] > 0 && (monsterM[i] & 0xf) != 2 && (monsterM[i] & 0xf) < 6 && monsterX[i]+curMapX > -64 && monsterX[i]+curMapX < 204 && (monsterT[i] <= 8 || (monsterT[i] >= 25 && monsterT[i] <= 28) || monsterT[i] == 50) && monsterT[i] > 0) {
				switch(monsterT[i]) {
					case 1:
						monWid = 24;
						monHei = 11;
						monstart = 0;
						break;
					case 2:
						monWid = 12;
						monHei = 16;
						monstart = 6;
						break;
					case 3:
					case 4:
					case 6:
					case 7: 
					case 8:
						monWid = 12;
						monHei = 16;
						monstart = 6;
						break;
					case 5:
					case 50:
						monHei = 16;
						monWid = 41;
						if(((monsterM[i] & 0x10) >> 4) == 0) monstart = 0; else monstart = -17;
						break;
					case 25: monstart = 0; monWid = 16; monHei = 5; break;
					case 26: monstart = 0; monWid = 16; monHei = 5; break;
					case 27: monstart = 0; monWid = 5; monHei = 16; break;
					case 28: monstart = 0; monWid = 5; monHei = 16; break;
				}
				// a charging type 7/8 monster cannot be hit from the front
				if(((monsterT[i] == 7 || monsterT[i] == 8) && (monsterM[i] & 0xf) == 3 && monsterAddX[i] > 0 && monsterX[i] > playerX) || ((monsterT[i] == 7 || monsterT[i] == 8) && (monsterM[i] & 0xf) == 3 && monsterAddX[i] < 0 && monsterX[i] < playerX)) {} else
				if(chon(recX,recY,recW,recH,monsterX[i]+monstart,monsterY[i]-monHei,monWid,monHei)) {
					monsterAttack = 1;
					monsterHP[i] -= recAttack;
					if(saPlayer.effect == 0)
						addEffect(playerX+12,playerY-16,1);
					else
						addEffect(playerX-12,playerY-12,1);
					setMonsterHit(i);
				}
			} else if(monsterM[i] > 0 && (monsterM[i] & 0xf) < 5 && monsterT[i] >= 51) {
				if(bossLifeOn <= 0) {
					// Bosses are checked only while not blinking and in actions below 5. Boss 51
					// cannot be hit while its dash is moving, that is, with monsterS under 15 and
					// a nonzero speed. Their box is 16x16.
					if(((monsterM[i] & 0xf) != 2 || monsterT[i] != 51 || monsterS[i] >= 15 || monsterAddX[i] == 0)) {
						monstart = 4;
						monWid = 16;
						monHei = 16;
						if(chon(recX,recY,recW,recH,monsterX[i]+monstart,monsterY[i]-monHei,monWid,monHei)) {
							monsterAttack = 1;
							bossHP -= recAttack;
							if(saPlayer.effect == 0)
								addEffect(playerX+12,playerY-16,1);
							else
								addEffect(playerX-12,playerY-12,1);
							setMonsterHit(i);
						}
					}
				}
			}
		}
		return monsterAttack;
	}
	/**
	 * The shield takes the whole hit while it has points, and any excess is lost rather than
	 * passed on: 1 shield point against a hit of 3 leaves HP unchanged and the shield at 0. HP at
	 * 0 or below starts the death countdown.
	 */
	private void processHPDown(int monHit) {
		if(maifaHP > 0)
			maifaHP -= monHit;
		else
			playerHP -= monHit;
		if(maifaHP < 0) maifaHP = 0;
		if(playerHP <= 0)
			playerDie = 20;
	}
	/**
	 * Checks the player's 10x16 body box against every active on-screen slot. Enemies and hostile
	 * shots hurt only when the player is neither stunned nor blinking, and at most once per tick
	 * (haveChon). The damage is 1 to 4 depending on type and is followed by a stun. Items 9 to 20
	 * are collected on touch, even while blinking.
	 */
	private void processCheckChonME() {
		int i;
		int monstart = 0;
		int monWid = 0;
		int monHei = 0;
		int monHit = 0;
		boolean haveChon = false;
		for(i = 0 ; i < maxMonster+5 ; i++) {
			if(monsterM[i] > 0 && monsterX[i]+curMapX > -64 && monsterX[i]+curMapX < 240 && monsterT[i] > 0) {
				monstart = 0;
				monWid = 0;
				monHei = 0;
				monHit = 0;
				if(monsterT[i] <= 8) {
					if(playerMode != PL_STUN && playerLifeOn == 0 && !haveChon) {
						switch(monsterT[i]) {
							case 1:
								monWid = 24;
								monHei = 11;
								monstart = 0;
								monHit = 1;
								break;
							case 2:
								monWid = 12;
								monHei = 16;
								monstart = 6;
								monHit = 2;
								break;
							case 3:
							case 4:
							case 6:
								monWid = 12;
								monHei = 16;
								monstart = 6;
								monHit = 2;
								break;
							case 5:
								monWid = 41;
								monHei = 18;
								monHit = 3;
								if(((monsterM[i] & 0x10) >> 4) == 0) monstart = 0; else monstart = -17;
								break;
						}
						if(chon(playerX+7,playerY-16,10,16,monsterX[i]+monstart,monsterY[i]-monHei,monWid,monHei)) {
							haveChon = true;
							processHPDown(monHit);
							setPlayerStun(monsterX[i]);
						}
					}
				} else if(monsterT[i] <= 20) {
					// Pickups: 9 to 11 equip a weapon and make it the new maximum for the weapon
					// cycle. 12 fills the shield, 13 and 14 heal 3 and 8, and 15 and 16 add 3 and
					// 8 MP to the held weapon. 17 to 19 start a timed power for 909 ticks unless
					// it is the character's permanent one.
					if(chon(playerX+7,playerY-18,10,18,monsterX[i],monsterY[i]-8,16,8)) {
						switch(monsterT[i]) {
							case 9:
								weaponMode = KABEE;
								maxWeaponMode = KABEE;
								break;
							case 10:
								weaponMode = NGOA;
								maxWeaponMode = NGOA;
								break;
							case 11:
								weaponMode = TUAN;
								maxWeaponMode = TUAN;
								break;
							case 12:
								maifaHP = 15;
								break;
							case 13:
								playerHP += 3;
								break;
							case 14:
								playerHP += 8;
								break;
							case 15:
								if(weaponMode > 0) playerMP[(weaponMode >> 4)-1] += 3;
								break;
							case 16:
								if(weaponMode > 0) playerMP[(weaponMode >> 4)-1] += 8;
								break;
							case 17:
								if(specialType[0] != -1) specialType[0] = 909;
								break;
							case 18:
								if(specialType[1] != -1) {
									specialType[1] = 909;
									playerAttack = 3;
								}
								break;
							case 19:
								if(specialType[2] != -1) {
									specialType[2] = 909;
									playerWalkStep = 4;
								}
								break;
						}
						// After any pickup, HP and the held weapon's MP are capped at their
						// maxima.
						if(playerHP > playerMaxHP) playerHP = playerMaxHP;
						if(weaponMode > 0 && playerMP[(weaponMode >> 4)-1] > playerMaxMP) playerMP[(weaponMode >> 4)-1] = playerMaxMP;
						showItemName = 20;
						itemNameNumber = (byte)(monsterT[i]-9);
						// Items placed in the map get -1 as their saved type, so they never
						// respawn; other slots are reset to type 0.
						if(monsterTempT[i] >= 9 && monsterTempT[i] <= 20) {
							monsterT[i] = monsterTempT[i] = -1;
							monsterM[i] = -10;
						} else {
							monsterT[i] = 0;
							monsterM[i] = -1;
						}
					}
				} else if((monsterT[i] > 24 && monsterT[i] != 30 && monsterT[i] != 32)) {
					if(monsterT[i] <= 28) {
						if(chon(playerX+7,playerY-16,10,16,monsterX[i],monsterY[i]-11,16,5) && playerMode != PL_STUN && playerLifeOn == 0 && !haveChon) {
							haveChon = true;
							processHPDown(2);
							setPlayerStun(monsterX[i]);
						}
					} else if(monsterT[i] == 31) {
						if(((monsterM[i] & 0x10) >> 4) == 0) monstart = 0; else monstart = 8;
						if(chon(playerX+7,playerY-16,10,16,monsterX[i]+monstart,monsterY[i]-13,8,12) && playerMode != PL_STUN && playerLifeOn == 0 && !haveChon) {
							haveChon = true;
							processHPDown(4);
							setPlayerStun(monsterX[i]);
						}
					} else if(monsterT[i] == 50) {
						if(chon(playerX+7,playerY-16,10,16,monsterX[i],monsterY[i]-18,41,18) && playerMode != PL_STUN && playerLifeOn == 0 && !haveChon) {
							haveChon = true;
							processHPDown(3);
							setPlayerStun(monsterX[i]);
						}
					} else if(monsterT[i] >= 51) {
						if(chon(playerX+7,playerY-16,10,16,monsterX[i]+4,monsterY[i]-16,16,16) && playerMode != PL_STUN && playerLifeOn == 0 && !haveChon) {
							haveChon = true;
							processHPDown(2);
							setPlayerStun(monsterX[i]);
						}
					}
				} else {
					// The remaining types (21 to 24, 30 and 32) share a 12x11 box and deal 2
					// damage, or 3 for the parabola shot 30.
					if(chon(playerX+7,playerY-16,10,16,monsterX[i],monsterY[i]-14,12,11) && playerMode != PL_STUN && playerLifeOn == 0 && !haveChon) {
						monHit = 2;
						if(monsterT[i] == 30) monHit ++;
						haveChon = true;
						processHPDown(monHit);
						setPlayerStun(monsterX[i]);
					}
				}
			}
		}			
	}
	/**
	 * Knocks the player away from the monster at mx: a hop at upward speed 4, 2 pixels per tick
	 * sideways, facing the monster, and 20 blinking ticks. The current speed is saved in nextAddX
	 * so that a still-held direction resumes after the stun. Further calls during a stun do
	 * nothing.
	 */
	private void setPlayerStun(int mx) {
		if(playerMode == PL_STUN) return;
		nextAddX = playerAddX;
		playerAddY = -4;
		playerMode = PL_STUN;
		playerFrameStep = 0;
		playerJump = true;
		playerLifeOn = 20;
		if(playerX < mx) {
			playerAddX = -2;
			saPlayer.effect = 0;
			saWeaponF.effect = 0;
			saWeaponB.effect = 0;
		} else {
			playerAddX = 2;
			saPlayer.effect = SecondAnimation.RIGHT;
			saWeaponF.effect = SecondAnimation.RIGHT;
			saWeaponB.effect = SecondAnimation.RIGHT;
		}
	}
	/**
	 * Spawns a projectile in the first free slot among the last five, where type 0 means free;
	 * when all five are busy the shot is dropped. It starts active facing left (1) or right (17),
	 * plus the airborne bit 64 when it moves vertically.
	 */
	private void addMonsterShot(int x,int y,int addX,int addY,int type,int eff) {
		for(int i = maxMonster ; i < maxMonster+5 ; i++) {
			if(monsterT[i] == 0) {
				monsterX[i] = (short)x;
				monsterY[i] = (short)y;
				monsterT[i] = (byte)type;
				monsterF[i] = getMonsterFrame(monsterT[i]);
				monsterS[i] = 0;
				monsterAddX[i] = (byte)addX;
				monsterAddY[i] = (byte)addY;
				if(eff == 0)
					monsterM[i] = 1;
				else
					monsterM[i] = 17;
				if(monsterAddY[i] != 0)
					monsterM[i] += 64;
				break;
			}
		}
	}
	/**
	 * Throws a type 30 shot toward the player from above the thrower, at 4 pixels per tick
	 * sideways and with upward speed diffX/8, but at least 3. A player 64 pixels away gives 8,
	 * which proMon30 reduces by one per tick.
	 */
	private void setShotParabola(int i) {
		int addX,addY,diffX = Math.abs(monsterX[i]-playerX);
		addX = 4;
		addY = diffX >> 3;
		if(addY < 3) addY = 3;
		if((monsterM[i] & 0x10) == 0) {
			addMonsterShot(monsterX[i]+14,monsterY[i]-24,-addX,-addY,30,0);
        } else {
			addMonsterShot(monsterX[i]-1,monsterY[i]-24,addX,-addY,30,SecondAnimation.RIGHT);
		}
	}
	/**
	 * Routes a hit to the reaction for the monster's type: walkers and mini-bosses, shooters (5, 6
	 * and 50), straight shots 25 to 28 (which vanish, and free the slot if it is a projectile
	 * slot), shot 31, and bosses.
	 */
	private void setMonsterHit(int i) {
		if(monsterT[i] <= 4 || monsterT[i] == 7 || monsterT[i] == 8) {
			setWalkerHit(i);
		} else if(monsterT[i] == 7 || monsterT[i] == 8) {
			setMiniBossHit(i);
		} else if(monsterT[i] == 5 || monsterT[i] == 6 || monsterT[i] == 50) {
			setShooterHit(i);
		} else if(monsterT[i] >= 25 && monsterT[i] <= 28) {
			monsterM[i] = 0;
			if(i >= maxMonster) monsterT[i] = 0;
		} else if(monsterT[i] == 31) {
			monsterT[i] = 0;
			monsterS[i] = 0;
		} else if(monsterT[i] >= 51) {
			setBossHit(i);
		}
	}
	/**
	 * With no HP left the monster enters dying (7) facing the player: 23 when the player is to its
	 * right, 7 otherwise. A survivor reacts through setWalkerKnock. Either way the step counter
	 * restarts for the new action.
	 */
	private void setWalkerHit(int i) {
		monsterS[i] = 0;
		if(monsterHP[i] <= 0) {
			if(monsterX[i] < playerX)
				monsterM[i] = 23;
			else
				monsterM[i] = 7;
		} else {
			setWalkerKnock(i);
		}
	}
	/**
	 * An airborne monster bounces: bit 0 is cleared and 6 added, which turns walking (1) into
	 * knockback (6) while keeping the facing and airborne bits. Its horizontal speed is reversed
	 * and its upward speed set to 3. A follow-up or special attack ((playerMode-4) % 3 of 1 or 2)
	 * knocks it back (6). A first hit staggers it (2) facing the player and shoves it 3 pixels
	 * away.
	 */
	private void setWalkerKnock(int i) {
		if(((monsterM[i] & 0x40) >> 6) == 1) {
			monsterM[i] = (byte)(((monsterM[i] >> 1) << 1)+6);
			monsterAddX[i] *= -1;
			monsterAddY[i] = -3;
		} else if(((playerMode-4) % 3) >= 1) {
			if(monsterX[i] < playerX)
				monsterM[i] = 22;
			else
				monsterM[i] = 6;
		} else {
			if(monsterX[i] > playerX) {
				monsterM[i] = 2;
				monsterX[i] += 3;
			} else {
				monsterM[i] = 18;
				monsterX[i] -= 3;
			}
		}
	}
	/**
	 * Same outcome as setWalkerHit, but survivors react through setMiniBossKnock.
	 */
	private void setMiniBossHit(int i) {
		monsterS[i] = 0;
		if(monsterHP[i] <= 0) {
			if(monsterX[i] < playerX)
				monsterM[i] = 23;
			else
				monsterM[i] = 7;
		} else {
			setMiniBossKnock(i);
		}
	}
	/**
	 * Follow-up and special attacks knock back (6); a first hit staggers (2) with a 3-pixel shove.
	 * Unlike setWalkerKnock there is no airborne bounce.
	 */
	private void setMiniBossKnock(int i) {
		if(((playerMode-4) % 3) >= 1) {
			if(monsterX[i] < playerX)
				monsterM[i] = 22;
			else
				monsterM[i] = 6;
		} else {
			if(monsterX[i] > playerX) {
				monsterM[i] = 2;
				monsterX[i] += 3;
			} else {
				monsterM[i] = 18;
				monsterX[i] -= 3;
			}
		}
	}
	/**
	 * Shooters never stagger. A surviving shooter is knocked back (6) and a dead one enters dying
	 * (7), both facing the player.
	 */
	private void setShooterHit(int i) {
		monsterS[i] = 0;
		if(monsterHP[i] <= 0) {
			if(monsterX[i] < playerX)
				monsterM[i] = 23;
			else
				monsterM[i] = 7;
		} else {
			if(monsterX[i] < playerX)
				monsterM[i] = 22;
			else
				monsterM[i] = 6;
		}
	}
	/**
	 * When bossHP is spent, the low nibble becomes 7 (dying) while the facing bit is kept;
	 * otherwise setBossKnock decides.
	 */
	private void setBossHit(int i) {
		monsterS[i] = 0;
		if(bossHP <= 0) {
			monsterM[i] &= 0x10;
			monsterM[i] += 7;
		} else {
			setBossKnock(i);
		}
	}
	/**
	 * A boss hit in the air, or by a follow-up or special attack, is knocked back (6) facing the
	 * player and gets 20 invulnerable ticks. In the air it also gets a one-pixel push and an
	 * upward speed of 3. A first hit on the ground only makes it flinch (5), with no
	 * invulnerability.
	 */
	private void setBossKnock(int i) {
		if(monsterAddY[i] != 0) {
			bossLifeOn = 20;
			if(monsterX[i] < playerX) {
				monsterM[i] = 22;
				monsterAddX[i] = 1;
			} else {
				monsterM[i] = 6;
				monsterAddX[i] = -1;
			}
			monsterAddY[i] = -3;
		} else if(((playerMode-4) % 3) >= 1) {
			bossLifeOn = 20;
			if(monsterX[i] < playerX)
				monsterM[i] = 22;
			else
				monsterM[i] = 6;
		} else if(monsterX[i] > playerX) {
			monsterM[i] = 5;
		} else {
			monsterM[i] = 21;
		}
	}
	/**
	 * Rolls a drop for a defeated monster. There is a one-in-three chance to roll at all
	 * (nextInt() % 3 is 0 for either sign); the roll is then 0 to 99, with below 45 giving a
	 * common item and 80 or above a rare one. Overall that is about 15% common and about 7% rare.
	 * With no drop, monType is returned unchanged. The tables return 0 for types without an entry.
	 */
	private byte changeMonsterToItem(int monType) {
		int random;
		byte object = (byte)monType;
		if(rm.nextInt() % 3 == 0) {
			random = Math.abs(rm.nextInt() % 100);
			if(random < 45)
				object = changeMonsterToCommonItem(monType);
			else if(random >= 80)
				object = changeMonsterToRareItem(monType);
		}
		return object;
	}
	/**
	 * Common drops depend on the type: healing (13, 14) or MP (15, 16). The coin flips use
	 * nextInt() % 2 == 0, which is true about half the time.
	 */
	private byte changeMonsterToCommonItem(int monType) {
		byte object = 0;
		switch(monType) {
			case 1:
			case 3:
				if(rm.nextInt() % 2 == 0)
					object = 13;
				else
					object = 15;
				break;
			case 2: object = 13; break;
			case 4:
				if(rm.nextInt() % 2 == 0)
					object = 14;
				else
					object = 13;
				break;
			case 6:
				if(rm.nextInt() % 2 == 0)
					object = 16;
				else
					object = 13;
				break;
			case 7: object = 15; break;
			case 8: object = 16; break;
		}
		return object;
	}
	/**
	 * Rare drops are the timed powers 17 to 19 or the shield 12.
	 */
	private byte changeMonsterToRareItem(int monType) {
		byte object = 0;
		switch(monType) {
			case 2: object = 18; break;
			case 4: object = 17; break;
			case 5:
				if(rm.nextInt() % 2 == 0)
					object = 17;
				else
					object = 19;
				break;
			case 7:
				if(rm.nextInt() % 2 == 0)
					object = 19;
				else
					object = 12;
				break;
			case 8: object = 12; break;
		}
		return object;
	}
	/**
	 * Runs one tick for every slot. Items bob in place. Active monsters between -64 and 240 on
	 * screen act through processMon. A dead spawner slot is reset. A dead monster whose spawn
	 * point lies in a band just off either side of the screen is put back, so enemies reappear
	 * when the player walks away and returns.
	 */
	private void processMonster() {
		for(int i = 0 ; i < maxMonster+5 ; i++) {
			if(monsterT[i] >= 9 && monsterT[i] <= 20) {
				monsterS[i] ++;
				if(itemAddY[monsterS[i]] == 0) monsterS[i] = 0;
				monsterY[i] += itemAddY[monsterS[i]];
			} else if(monsterM[i] != 0 && monsterX[i]+curMapX > -64 && monsterX[i]+curMapX < 240) {
				processMon(i);
			} else if(monsterM[i] == 0 && monsterTempT[i] == 29) {
				proMonResetSpawner(i);
			} else if(monsterM[i] == 0 && monsterTempT[i] > 0 && (monsterTempX[i]+curMapX > -128 && monsterTempX[i]+curMapX < -64 || monsterTempX[i]+curMapX > 240 && monsterTempX[i]+curMapX < 176*2)) {
				proMonRespawn(i);
			}
		}
	}
	/**
	 * Types 1 to 4 first go through the shared hit reactions in proMon, and their own routine runs
	 * only if none applies. Afterwards types 1 to 4 and 21 get gravity, edge removal and landing
	 * through proMonFloor, unless their routine returned false.
	 */
	private void processMon(int i) {
		int tempInt = 0;
		boolean handled = false,needFloor = true;
		if(monsterT[i] <= 4) handled = proMon(i);
		if(!handled) {
			switch(monsterT[i]) {
				case 1: proMon1(i); break;
				case 2: proMon2(i,tempInt); break;
				case 3: proMon3(i,tempInt); break;
				case 4: proMon4(i); break;
				case 5: proMon5(i); break;
				case 6: proMon6(i); break;
				case 7: proMon7(i,tempInt); break;
				case 8: proMon8(i,tempInt); break;
				case 21: case 22: case 25: case 26: needFloor = proMon21(i); break;
				case 23: case 24: case 27: case 28: needFloor = proMon23(i); break;
				case 29: needFloor = proMon29(i); break;
				case 30: needFloor = proMon30(i); break;
				case 31: needFloor = proMon31(i); break;
				case 32: proMon32(i); break;
				case 50: proMon5(i); break;
				case 51: proMon51(i); break;
				case 52: proMon52(i); break;
				case 53: proMon53(i); break;
			}
			if(needFloor) {
				if(monsterT[i] <= 4 || monsterT[i] == 21) {
					tempInt = checkFloor(monsterX[i],monsterY[i],8,monsterAddY[i]);
					proMonFloor(i,tempInt);
				}
			}
		}
	}
	/**
	 * Alternates the walk frame within a pair (3 becomes 4, 4 becomes 3) and handles stagger,
	 * ground knockback and dying. An airborne knockback is not handled here, so the type routine
	 * and the floor logic carry the bounce.
	 */
	private boolean proMon(int i) {
		boolean handled = false;
		monsterF[i] += (monsterF[i] % 2 == 1) ? 1 : -1;
		if((monsterM[i] & 0xf) == 2) {
			monsterS[i] ++;
			handled = true;
			proMonStagger(i);
		} else if((monsterM[i] & 0xf) == 6) {
			if(((monsterM[i] & 0x40) >> 6) == 1)
				handled = false;
			else {
				monsterS[i] ++;
				handled = true;
				proMonKnockback(i);
			}
		} else if((monsterM[i] & 0xf) == 7) {
			monsterS[i] ++;
			handled = true;
			proMonDying(i);
		}
		return handled;
	}
	/**
	 * After 3 ticks the stagger ends (2 becomes 1, walking) at the type's speed, negated when
	 * facing left.
	 */
	private void proMonStagger(int i) {
		if(monsterS[i] == 3) {
			monsterM[i]--;
			switch(monsterT[i]) {
				case 1:
				case 3:
					monsterAddX[i] = 1;
					break;
				case 2:
					monsterAddX[i] = 3;
					break;
				case 4: 
					monsterAddX[i] = 2;
					break;
			}
			if((monsterM[i] & 0x10) == 0) monsterAddX[i] *= -1;
		}
	}
	/**
	 * A two-tick hop away from the facing direction: 5 pixels back and up, then 5 back and down,
	 * then walking resumes.
	 */
	private void proMonKnockback(int i) {
		switch(monsterS[i]) {
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 5;
				else
					monsterX[i] -= 5;
				monsterY[i] -= 5;
				break;
			case 2:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 5;
				else
					monsterX[i] -= 5;
				monsterY[i] += 5;
				break;
			case 3:
				proMonKnockbackEnd(i);
				break;
		}
	}
	/**
	 * Action 6 minus 5 is 1, so the monster walks again at its type's speed.
	 */
	private void proMonKnockbackEnd(int i) {
		monsterM[i] -= 5;
		monsterS[i] = 0;
		switch(monsterT[i]) {
			case 1:
			case 3:
				monsterAddX[i] = 1;
				break;
			case 2:
				monsterAddX[i] = 3;
				break;
			case 4: 
				monsterAddX[i] = 2;
				break;
		}
		if((monsterM[i] & 0x10) == 0)
			monsterAddX[i] *= -1;
	}
	/**
	 * The same hop as knockback, followed by the drop roll on the third tick.
	 */
	private void proMonDying(int i) {
		switch(monsterS[i]) {
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 5;
				else
					monsterX[i] -= 5;
				monsterY[i] -= 5;
				break;
			case 2:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 5;
				else
					monsterX[i] -= 5;
				monsterY[i] += 5;
				break;
			case 3:
				proMonDrop(i);
				break;
		}
	}
	/**
	 * Clears the slot (action 0) unless the drop roll gives an item; then the slot becomes that
	 * item, active and with its frame.
	 */
	private void proMonDrop(int i) {
		byte object;
		monsterS[i] = 0;
		monsterM[i] = 0;
		object = changeMonsterToItem(monsterT[i]);
		if(object != monsterT[i]) {
			monsterT[i] = object;
			monsterM[i] = 1;
			monsterF[i] = getMonsterFrame(object);
		}
	}
	/**
	 * Airborne bodies gain 1 of downward speed per tick. A monster leaving the screen on the side
	 * it faces (below -32 or at 208) is deactivated so it can respawn later. Otherwise it falls
	 * when there is no floor and lands when there is.
	 */
	private void proMonFloor(int i,int tempInt) {
		if(((monsterM[i] & 0x40) >> 6) == 1) {
			monsterAddY[i] ++;
		}
		if(((monsterM[i] & 0x10) == 0) && (monsterX[i]+curMapX < -32)) {
			monsterM[i] = 0;
		} else if(((monsterM[i] & 0x10) >> 4) == 1 && monsterX[i]+curMapX >= 208) {
			monsterM[i] = 0;
		} else if(tempInt < 0) {
            proMonFall(i);
		} else {
			proMonLand(i);
        }
	}
	/**
	 * Starts a fall at speed 1. A monster that is already falling is removed once its feet pass y
	 * 176, below the play area.
	 */
	private void proMonFall(int i) {
		if(((monsterM[i] & 0x40) >> 6) == 0) {
			monsterM[i] += 64;
			monsterAddY[i] = 1;
		} else {
			if(monsterY[i]-48 > 128) {
				monsterM[i] = 0;
			}
		}
	}
	/**
	 * Landing snaps the monster to the tile top and clears the airborne bit; a knocked-back
	 * monster (6) is set to re-aim (10).
	 */
	private void proMonLand(int i) {
		if(((monsterM[i] & 0x40) >> 6) == 1 && monsterAddY[i] > 0) {
			monsterM[i] -= 64;
			if((monsterM[i] & 0xf) == 6) {
				monsterAddY[i] = -4;
				monsterAddX[i] *= -1;
				monsterM[i] = 10;
			}
			monsterAddY[i] = 0;
			monsterY[i] = (short)((monsterY[i] >> 4) << 4);
		}
	}
	/**
	 * Restores a spawner after the monster it became is gone: back at its spawn point, type 29, no
	 * HP.
	 */
	private void proMonResetSpawner(int i) {
		monsterT[i] = monsterTempT[i];
		monsterM[i] = -1;
		monsterF[i] = monsterHP[i] = 0;
		monsterAddX[i] = monsterAddY[i] = 0;
		monsterX[i] = monsterTempX[i];
		monsterY[i] = monsterTempY[i];
	}
	/**
	 * Revives a map monster at its spawn point with its type's frame and HP, waiting at -1 until
	 * processed.
	 */
	private void proMonRespawn(int i) {
		monsterT[i] = monsterTempT[i];
		monsterM[i] = -1;
		monsterF[i] = getMonsterFrame(monsterT[i]);
		monsterHP[i] = getMonsterHP(monsterT[i]);
		monsterAddX[i] = monsterAddY[i] = 0;
		monsterX[i] = monsterTempX[i];
		monsterY[i] = monsterTempY[i];
	}
	/**
	 * Type 1 crawls 1 pixel per tick toward the side where the player was when it started, and
	 * never turns.
	 */
	private void proMon1(int i) {
		if(monsterM[i] == -1) {
			if(monsterX[i] > playerX) {
				monsterM[i] = 1;
				monsterAddX[i] = -1;
			} else {
				monsterM[i] = 17;
				monsterAddX[i] = 1;
			}
		}
		monsterX[i] += monsterAddX[i];
		monsterY[i] += monsterAddY[i];
	}
	/**
	 * Type 2 runs at 3 pixels per tick and jumps (speed -4) when the floor 16 pixels ahead ends,
	 * except at the map's left end.
	 */
	private void proMon2(int i,int tempInt) {
		if(monsterM[i] == -1 || (monsterM[i] & 0xf) == 10) {
			if(monsterX[i] > playerX) {
				monsterM[i] = 1;
				monsterAddX[i] = -3;
			} else {
				monsterM[i] = 17;
				monsterAddX[i] = 3;
			}
		}
		if(((monsterM[i] & 0x40) >> 6) == 0) {
			if(monsterAddX[i] > 0)
				tempInt = checkFloor(monsterX[i]+16,monsterY[i],8,0);
			else
				tempInt = checkFloor(monsterX[i]-16,monsterY[i],8,0);
			if(tempInt < 0 && tempInt != -2) {
				monsterM[i] += 64;
				monsterAddY[i] = -4;
			}
		}
		monsterX[i] += monsterAddX[i];
		monsterY[i] += monsterAddY[i];
	}
	/**
	 * Type 3 walks at 1 pixel per tick and turns around at ledges instead of falling off.
	 */
	private void proMon3(int i,int tempInt) {
		if(monsterM[i] == -1 || (monsterM[i] & 0xf) == 10) {
			if(monsterX[i] > playerX) {
				monsterM[i] = 1;
				monsterAddX[i] = -1;
			} else {
				monsterM[i] = 17;
				monsterAddX[i] = 1;
			}
		}
		if(monsterAddX[i] > 0)
			tempInt = checkFloor(monsterX[i]+16,monsterY[i],8,0);
		else
			tempInt = checkFloor(monsterX[i]-16,monsterY[i],8,0);
		if(tempInt < 0 && tempInt != -2) {
			monsterM[i] += ((((monsterM[i] & 0x10) >> 4) == 0) ? 16 : -16);
			monsterAddX[i] *= -1;
		}
		monsterX[i] += monsterAddX[i];
		monsterY[i] += monsterAddY[i];
	}
	/**
	 * Type 4 moves 2 pixels per tick and hops again whenever it is on the ground.
	 */
	private void proMon4(int i) {
		if(monsterM[i] == -1 || (monsterM[i] & 0xf) == 10) {
			if(monsterX[i] > playerX) {
				monsterM[i] = 1;
				monsterAddX[i] = -2;
			} else {
				monsterM[i] = 17;
				monsterAddX[i] = 2;
			}
		}
		if(((monsterM[i] & 0x40) >> 6) == 0) {
			proMon4Hop(i);
		}
		monsterX[i] += monsterAddX[i];
		monsterY[i] += monsterAddY[i];
	}
	/**
	 * Each hop sets the airborne bit and launches at -5. If the player is behind, it first flips
	 * its facing and speed toward them.
	 */
	private void proMon4Hop(int i) {
		monsterM[i] += 64;
		monsterAddY[i] = -5;
		if(monsterX[i] > playerX && ((monsterM[i] & 0x10) >> 4) == 1) {
			monsterM[i] -= 16;
			monsterAddX[i] = -2;
		} else if(monsterX[i] < playerX && ((monsterM[i] & 0x10) >> 4) == 0) {
			monsterM[i] += 16;
			monsterAddX[i] = 2;
		}
	}
	/**
	 * Types 5 and 50 stay in place. Knockback and dying are short 2-pixel shakes; otherwise they
	 * run the throwing cycle.
	 */
	private void proMon5(int i) {
		if((monsterM[i] & 0xf) == 6) {
			monsterS[i] ++;
			proMon5Knockback(i);
		} else if((monsterM[i] & 0xf) == 7) {
			monsterS[i] ++;
			proMon5Dying(i);
		} else {
			proMon5Throw(i);
		}
	}
	/**
	 * Shifts 2 pixels away and back over two ticks, then action 6 minus 5 returns it to 1.
	 */
	private void proMon5Knockback(int i) {
		switch(monsterS[i]) {
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 2;
				else
					monsterX[i] -= 2;
				break;
			case 2:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] -= 2;
				else
					monsterX[i] += 2;
				monsterM[i] -= 5;
				monsterS[i] = 0;
				break;
		}
	}
	/**
	 * Shakes once and splits on the third tick; the second tick changes nothing.
	 */
	private void proMon5Dying(int i) {
		switch(monsterS[i]) {
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 2;
				else
					monsterX[i] -= 2;
				break;
			case 3:
				proMon5Split(i);
				break;
		}
	}
	/**
	 * A defeated type 5 leaves a type 4 hopper 17 pixels behind it, where its second sprite was
	 * drawn, facing the same way and waiting to re-aim (10 or 26). Type 50 leaves type 0. The drop
	 * roll then runs on whatever remains.
	 */
	private void proMon5Split(int i) {
		byte object;
		if(monsterT[i] == 5) {
			monsterT[i] = 4;
			monsterF[i] = getMonsterFrame(4);
			monsterHP[i] = getMonsterHP(4);
			if(((monsterM[i] & 0x10) >> 4) == 0) {
				monsterX[i] += 17;
				monsterM[i] = 10;
			} else {
				monsterX[i] -= 17;
				monsterM[i] = 26;
			}
		} else {
			monsterT[i] = 0;
		}
		monsterS[i] = 0;
		monsterAddY[i] = 0;
		monsterAddX[i] = 0;
		object = changeMonsterToItem(monsterT[i]);
		if(object != monsterT[i]) {
			monsterT[i] = object;
			monsterM[i] = 1;
			monsterF[i] = getMonsterFrame(object);
		}
	}
	/**
	 * Throwing cycle that uses monsterAddX as a tick counter and monsterAddY as a phase. Phase 0
	 * counts to 20 and steps 2 pixels forward, and phase 1 steps back. Phase 2 counts to 40 and
	 * throws a parabola shot only if the player is within 80 pixels, otherwise it holds at 40. The
	 * thrown phase keeps the throwing frame until 42, then the cycle starts over.
	 */
	private void proMon5Throw(int i) {
		if(monsterM[i] == -1) {
			if(monsterX[i] > playerX)
				monsterM[i] = 1;
			else
				monsterM[i] = 17;
			monsterAddY[i] = 0;
		}
		else if(monsterAddY[i] == 0) {
			monsterAddX[i] ++;
			if(monsterAddX[i] >= 20) {
				monsterAddY[i] = 1;
				if(((monsterM[i] & 0x10) >> 4) == 1)
					monsterX[i] += 2;
				else
					monsterX[i] -= 2;
			}
		} else if(monsterAddY[i] == 1) {
			if(((monsterM[i] & 0x10) >> 4) == 1)
				monsterX[i] -= 2;
			else
				monsterX[i] += 2;
			monsterAddY[i] = 2;
		} else if(monsterAddY[i] == 2) {
			monsterAddX[i] ++;
			if(monsterAddX[i] >= 40) {
				if(Math.abs(monsterX[i]-playerX) < 80) {
					monsterAddY[i] = 3;
					monsterF[i] ++;
					monsterM[i] += 64;
					setShotParabola(i);
				} else
					monsterAddX[i] = 40;
			}
		} else if(((monsterM[i] & 0x40) >> 6) == 1) {
			monsterAddX[i] ++;
			if(monsterAddX[i] >= 42) {
				monsterF[i]--;
				monsterM[i] -= 64;
				monsterAddX[i] = 0;
				monsterAddY[i] = 0;
			}
		} else
			monsterM[i] |= 0x40;
	}
	/**
	 * Type 6 follows type 5's structure: a 2-pixel shake on knockback, a 5-pixel hop before the
	 * drop roll when dying, and the shooting cycle otherwise.
	 */
	private void proMon6(int i) {
		if((monsterM[i] & 0xf) == 6) {
			monsterS[i] ++;
			proMon6Knockback(i);
		} else if((monsterM[i] & 0xf) == 7) {
			monsterS[i] ++;
			proMon6Dying(i);
		} else
			proMon6Shoot(i);
	}
	private void proMon6Knockback(int i) {
		switch(monsterS[i]) {
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 2;
				else
					monsterX[i] -= 2;
				break;
			case 2:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] -= 2;
				else
					monsterX[i] += 2;
				monsterM[i] -= 5;
				monsterS[i] = 0;
				break;
		}
	}
	private void proMon6Dying(int i) {
		byte object;
		switch(monsterS[i]) {
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 5;
				else
					monsterX[i] -= 5;
				monsterY[i] -= 5;
				break;
			case 2:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 5;
				else
					monsterX[i] -= 5;
				monsterY[i] += 5;
				break;
			case 3:
				monsterS[i] = 0;
				monsterM[i] = 0;
				object = changeMonsterToItem(monsterT[i]);
				if(object != monsterT[i]) {
					monsterT[i] = object;
					monsterM[i] = 1;
					monsterF[i] = getMonsterFrame(object);
				}
				break;
		}
	}
	/**
	 * Counts 40 ticks, fires a straight shot (type 27 at 4 pixels per tick), and holds the
	 * shooting frame for two more ticks.
	 */
	private void proMon6Shoot(int i) {
		if(monsterM[i] == -1) {
			if(monsterX[i] > playerX)
				monsterM[i] = 1;
			else
				monsterM[i] = 17;
			monsterAddY[i] = 0;
		}
		else if(monsterAddY[i] == 0) {
			monsterAddX[i] ++;
			if(monsterAddX[i] >= 40) {
				monsterAddY[i] = 3;
				monsterF[i] ++;
				monsterM[i] += 64;
				if((monsterM[i] & 0x10) == 0)
					addMonsterShot(monsterX[i]-3,monsterY[i]-3,-4,0,27,0);
				else
					addMonsterShot(monsterX[i]+24+3-16,monsterY[i]-3,4,0,27,SecondAnimation.RIGHT);
			}
		} else if(((monsterM[i] & 0x40) >> 6) == 1) {
			monsterAddX[i] ++;
			if(monsterAddX[i] >= 42) {
				monsterF[i]--;
				monsterM[i] -= 64;
				monsterAddX[i] = 0;
				monsterAddY[i] = 0;
			}
		} else
			monsterM[i] |= 0x40;
	}
	/**
	 * Type 7 mini-boss state machine keyed on the low nibble of monsterM: aim, walk, stagger,
	 * pause (8, lasting 10 ticks), charge, knockback and dying.
	 */
	private void proMon7(int i,int tempInt) {
		if(monsterM[i] == -1 || (monsterM[i] & 0xf) == 10) {
			proMon7Aim(i);
		} else if((monsterM[i] & 0xf) == 1) {
			proMon7Walk(i,tempInt);
		} else if((monsterM[i] & 0xf) == 2) {
			proMon7Stagger(i);
		} else if((monsterM[i] & 0xf) == 8) {
			monsterS[i]++;
			if(monsterS[i] >= 10) {
				monsterS[i] = 0;
				monsterM[i] += 2;
				monsterF[i] = 1;
			}
		} else if((monsterM[i] & 0xf) == 3) {
			proMon7Charge(i);
		} else if((monsterM[i] & 0xf) == 6) {
			proMon7Knockback(i);
		} else if((monsterM[i] & 0xf) == 7) {
			proMon7Dying(i);
		}
	}
	private void proMon7Aim(int i) {
		if(monsterX[i] > playerX) {
			monsterM[i] = 1;
			monsterAddX[i] = -3;
		} else {
			monsterM[i] = 17;
			monsterAddX[i] = 3;
		}
		monsterAddY[i] = 0;
		monsterF[i] = 1;
	}
	/**
	 * Walks using the walk row of playerFrame as its animation. It turns at ledges and, on boss
	 * stages, at the arena walls (3 and 160). A player less than 32 pixels ahead starts a charge
	 * at 7 pixels per tick. If the monster wanders beyond -64 or 192 on screen it is deactivated.
	 */
	private void proMon7Walk(int i,int tempInt) {
		monsterS[i] ++;
		if(playerFrame[1][monsterS[i]] == 0) monsterS[i] = 0;
		monsterF[i] = (byte)playerFrame[1][monsterS[i]];
		monsterX[i] += monsterAddX[i];
		if(monsterAddX[i] > 0)
			tempInt = checkFloor(monsterX[i]+16,monsterY[i],8,0);
		else
			tempInt = checkFloor(monsterX[i]-16,monsterY[i],8,0);
		if(tempInt < 0 && tempInt != -2) {
			monsterM[i] += ((((monsterM[i] & 0x10) >> 4) == 0) ? 16 : -16);
			monsterAddX[i] *= -1;
		}
		if(bossStage && monsterX[i] >= 176-16 && monsterAddX[i] > 0) {
			monsterAddX[i] *= -1;
			monsterM[i]-=16;
		} else if(bossStage && monsterX[i] <= 3 && monsterAddX[i] < 0) {
			monsterAddX[i] *= -1;
			monsterM[i]+=16;
		}
		if(monsterAddX[i] > 0 && playerX-monsterX[i] > 0 && playerX-monsterX[i] < 32) {
			monsterM[i] += 2;
			monsterAddX[i] = 7;
			monsterS[i] = 0;
		} else if(monsterAddX[i] < 0 && monsterX[i] - playerX > 0 && monsterX[i] - playerX < 32) {
			monsterM[i] += 2;
			monsterAddX[i] = -7;
			monsterS[i] = 0;
		} else if(monsterX[i]+curMapX < -64 || monsterX[i]+curMapX > 192)
			monsterM[i] = 0;
	}
	private void proMon7Stagger(int i) {
		monsterS[i] ++;
		monsterF[i] = 5;
		if(monsterS[i] == 3) {
			monsterM[i] --;
			monsterAddX[i] = 3;
			if((monsterM[i] & 0x10) == 0) monsterAddX[i] *= -1;
		}
	}
	/**
	 * The charge waits until step 5, then moves and slows by 1 each tick: 7+6+...+1 = 28 pixels in
	 * all. The step is pinned at 10 so the wait does not repeat. At speed 0, action 3 plus 7 gives
	 * 10, re-aim.
	 */
	private void proMon7Charge(int i) {
		monsterS[i] ++;
		if(monsterS[i] >= 5 && monsterAddX[i] != 0) {
			monsterX[i] += monsterAddX[i];
			if(monsterAddX[i] > 0)
				monsterAddX[i]--;
			else
				monsterAddX[i]++;
			monsterS[i] = 10;
			monsterF[i] = 4;
			if(monsterAddX[i] == 0) {
				monsterM[i] += 7;
				monsterS[i] = 0;
				monsterF[i] = 1;
			}
		}
	}
	/**
	 * Two ticks of 10-pixel pushes. The second also subtracts 3 from the action, turning 6 into 3
	 * (the charge), and restarts the step count.
	 */
	private void proMon7Knockback(int i) {
		monsterS[i] ++;
		monsterF[i] = 5;
		switch(monsterS[i]) {
			case 2:
				monsterM[i] -= 3;
				monsterS[i] = 0;
				monsterF[i] = 1;
				// falls through: the last step still pushes the monster back
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 10;
				else
					monsterX[i] -= 10;
				break;
		}
	}
	/**
	 * A 6-pixel hop away from the facing direction, then the drop roll.
	 */
	private void proMon7Dying(int i) {
		byte object;
		monsterS[i] ++;
		monsterF[i] = 5;
		switch(monsterS[i]) {
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 6;
				else
					monsterX[i] -= 6;
				monsterY[i] -= 5;
				break;
			case 2:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 6;
				else
					monsterX[i] -= 6;
				monsterY[i] += 5;
				break;
			case 3:
				monsterS[i] = 0;
				monsterM[i] = 0;
				monsterF[i] = 0;
				object = changeMonsterToItem(monsterT[i]);
				if(object != monsterT[i]) {
					monsterT[i] = object;
					monsterM[i] = 1;
					monsterF[i] = getMonsterFrame(object);
				}
				break;
		}
	}
	/**
	 * Type 8 adds a ranged attack (action 5) to type 7's pattern, and its pause lasts 20 ticks
	 * instead of 10.
	 */
	private void proMon8(int i,int tempInt) {
		if(monsterM[i] == -1 || (monsterM[i] & 0xf) == 10) {
			proMon8Aim(i);
		} else if((monsterM[i] & 0xf) == 1) {
			proMon8Walk(i,tempInt);
		} else if((monsterM[i] & 0xf) == 2) {
			proMon8Stagger(i);
		} else if((monsterM[i] & 0xf) == 8) {
			monsterS[i]++;
			if(monsterS[i] >= 20) {
				monsterS[i] = 0;
				monsterM[i] += 2;
				monsterF[i] = 1;
			}
		} else if((monsterM[i] & 0xf) == 3) {
			proMon8Charge(i);
		} else if((monsterM[i] & 0xf) == 5) {
			proMon8Shoot(i);
		} else if((monsterM[i] & 0xf) == 6) {
			proMon8Knockback(i);
		} else if((monsterM[i] & 0xf) == 7) {
			proMon8Dying(i);
		}
	}
	private void proMon8Aim(int i) {
		if(monsterX[i] > playerX) {
			monsterM[i] = 1;
			monsterAddX[i] = -2;
		} else {
			monsterM[i] = 17;
			monsterAddX[i] = 2;
		}
		monsterAddY[i] = 0;
		monsterF[i] = 1;
	}
	/**
	 * Like type 7's walk but without the arena walls. A player 33 to 63 pixels ahead triggers a
	 * shot (action 5); a closer one triggers a charge.
	 */
	private void proMon8Walk(int i,int tempInt) {
		monsterS[i] ++;
		if(playerFrame[1][monsterS[i]] == 0) monsterS[i] = 0;
		monsterF[i] = (byte)playerFrame[1][monsterS[i]];
		monsterX[i] += monsterAddX[i];
		if(monsterAddX[i] > 0)
			tempInt = checkFloor(monsterX[i]+16,monsterY[i],8,0);
		else
			tempInt = checkFloor(monsterX[i]-16,monsterY[i],8,0);
		if(tempInt < 0 && tempInt != -2) {
			monsterM[i] += ((((monsterM[i] & 0x10) >> 4) == 0) ? 16 : -16);
			monsterAddX[i] *= -1;
		}
		if(monsterAddX[i] > 0 && playerX-monsterX[i] > 32 && playerX-monsterX[i] < 64) {
			monsterM[i] += 4;
			monsterAddX[i] = 7;
			monsterS[i] = 0;
		} else if(monsterAddX[i] < 0 && monsterX[i] - playerX > 32 && monsterX[i] - playerX < 64) {
			monsterM[i] += 4;
			monsterAddX[i] = -7;
			monsterS[i] = 0;
		} else if(monsterAddX[i] > 0 && playerX-monsterX[i] > 0 && playerX-monsterX[i] < 32) {
			monsterM[i] += 2;
			monsterAddX[i] = 7;
			monsterS[i] = 0;
		} else if(monsterAddX[i] < 0 && monsterX[i] - playerX > 0 && monsterX[i] - playerX < 32) {
			monsterM[i] += 2;
			monsterAddX[i] = -7;
			monsterS[i] = 0;
		} else if(monsterX[i]+curMapX < -64 || monsterX[i]+curMapX > 192)
			monsterM[i] = 0;
	}
	private void proMon8Stagger(int i) {
		monsterS[i] ++;
		if(monsterS[i] == 3) {
			monsterM[i] --;
			monsterAddX[i] = 3;
			if((monsterM[i] & 0x10) == 0) monsterAddX[i] *= -1;
		}
	}
	/**
	 * The same 28-pixel decelerating charge as type 7, with the step pinned at 5.
	 */
	private void proMon8Charge(int i) {
		monsterS[i] ++;
		if(monsterS[i] >= 5 && monsterAddX[i] != 0) {
			monsterX[i] += monsterAddX[i];
			if(monsterAddX[i] > 0)
				monsterAddX[i]--;
			else
				monsterAddX[i]++;
			monsterS[i] = 5;
			monsterF[i] = 4;
			if(monsterAddX[i] == 0) {
				monsterM[i] += 7;
				monsterS[i] = 0;
				monsterF[i] = 1;
			}
		}
	}
	/**
	 * Fires a type 31 shot at 5 pixels per tick on step 3. On step 10 it moves to the pause (5
	 * plus 3 is 8).
	 */
	private void proMon8Shoot(int i) {
		monsterS[i] ++;
		if(monsterS[i] >= 10) {
			monsterS[i] = 0;
			monsterM[i] += 3;
			monsterF[i] = 1;
		} else if(monsterS[i] == 3) {
			monsterF[i] = 4;
			if((monsterM[i] & 0x10) == 0) 
				addMonsterShot(monsterX[i]+3,monsterY[i]-3,-5,0,31,0);
			else
				addMonsterShot(monsterX[i]+24+3-16,monsterY[i]-3,5,0,31,SecondAnimation.RIGHT);
		}
	}
	private void proMon8Knockback(int i) {
		monsterS[i] ++;
		monsterF[i] = 5;
		switch(monsterS[i]) {
			case 2:
				monsterM[i] -= 3;
				monsterS[i] = 0;
				monsterF[i] = 1;
				// falls through: the last step still pushes the monster back
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 10;
				else
					monsterX[i] -= 10;
				break;
		}
	}
	private void proMon8Dying(int i) {
		byte object;
		monsterS[i] ++;
		monsterF[i] = 5;
		switch(monsterS[i]) {
			case 1:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 6;
				else
					monsterX[i] -= 6;
				monsterY[i] -= 5;
				break;
			case 2:
				if((monsterM[i] & 0x10) >> 4 == 0)
					monsterX[i] += 6;
				else
					monsterX[i] -= 6;
				monsterY[i] += 5;
				break;
			case 3:
				monsterS[i] = 0;
				monsterM[i] = 0;
				object = changeMonsterToItem(monsterT[i]);
				if(object != monsterT[i]) {
					monsterT[i] = object;
					monsterM[i] = 1;
					monsterF[i] = getMonsterFrame(object);
				}
				break;
		}
	}
	/**
	 * Jumper from below. While waiting (-1) it counts steps, then leaps from y 144, under the play
	 * area, at speed -15. Gaining one per tick, it peaks at y 24 after 15 ticks and is back at 144
	 * after 31, where it waits again. The wait is 20 steps, or 100 on boss stages.
	 */
	private boolean proMon21(int i) {
		if(monsterM[i] == -1) {
			if((monsterS[i] == 20 && !bossStage) || monsterS[i] == 100) {
				monsterS[i] = 0;
				monsterM[i] = 1;
				monsterAddY[i] = -15;
				monsterY[i] = 128+16;
			} else monsterS[i]++;
		} else {
			monsterY[i] += monsterAddY[i];
			monsterAddY[i]++;
			if(monsterY[i] >= 128+16 || monsterAddY[i] >= 16)
				monsterM[i] = -1;
		}
		return false;
	}
	/**
	 * Straight flyer at 4 pixels per tick. One still waiting picks the side of the player; once
	 * off screen it is deactivated, and a projectile slot is freed at once. Types 23 and 24 ask
	 * for the floor check; 27 and 28 do not.
	 */
	private boolean proMon23(int i) {
		if(monsterM[i] == -1) {
			if(monsterX[i] > playerX) {
				monsterM[i] = 1;
				monsterAddX[i] = -4;
			} else {
				monsterM[i] = 17;
				monsterAddX[i] = 4;
			}
		} else if(monsterM[i] == 1 && monsterX[i]+curMapX < -16)
			monsterM[i] = 0;
		else if(monsterM[i] == 17 && monsterX[i]+curMapX >= 176)
			monsterM[i] = 0;
		if(monsterM[i] == 0 && i >= maxMonster) monsterT[i] = 0;
		monsterX[i] += monsterAddX[i];
		monsterY[i] += monsterAddY[i];
		if(monsterT[i] >= 27)
			return false;
		else
			return true;
	}
	/**
	 * Spawner: every 20 ticks on screen it turns into a random type 1..4. Once that monster is
	 * gone, proMonResetSpawner puts the spawner back.
	 */
	private boolean proMon29(int i) {
		monsterS[i] ++;
		if(monsterX[i]+curMapX >= -16 && monsterX[i]+curMapX <= 176) {
			if(monsterS[i] >= 20) {			
				monsterS[i] = 0;
				monsterT[i] = (byte)(Math.abs(rm.nextInt() % 4)+1);
				monsterF[i] = getMonsterFrame(monsterT[i]);
				monsterHP[i] = getMonsterHP(monsterT[i]);
			}
		}
		return false;
	}
	/**
	 * Parabola shot: moves by its speed, gains 1 downward per tick, and frees its slot when it
	 * leaves the screen sideways or drops below y 128.
	 */
	private boolean proMon30(int i) {
		if(monsterM[i] == 1 && monsterX[i]+curMapX < -16) {
			monsterM[i] = 0;
			monsterT[i] = 0;
		} else if(monsterM[i] == 17 && monsterX[i]+curMapX >= 176) {
			monsterM[i] = 0;
			monsterT[i] = 0;
		}
		if(monsterM[i] == 0) monsterT[i] = 0;
		monsterX[i] += monsterAddX[i];
		monsterY[i] += monsterAddY[i];
		monsterAddY[i]++;
		if(monsterY[i] > 128) {
			monsterM[i] = 0;
			monsterT[i] = 0;
		}
		return false;
	}
	/**
	 * Straight shot: moves sideways only and frees its slot once off screen.
	 */
	private boolean proMon31(int i) {
		if(monsterM[i] == 1 && monsterX[i]+curMapX < -16) {
			monsterM[i] = 0;
			monsterT[i] = 0;
		} else if(monsterM[i] == 17 && monsterX[i]+curMapX >= 176) {
			monsterM[i] = 0;
			monsterT[i] = 0;
		}
		if(monsterM[i] == 0) monsterT[i] = 0;
		monsterX[i] += monsterAddX[i];
		return false;
	}
	/**
	 * Falling object from the boss summon: it speeds up downward and frees its slot below y 152.
	 */
	private void proMon32(int i) {
		monsterY[i] += monsterAddY[i];
		monsterAddY[i]++;
		if(monsterY[i] > 104+48) {
			monsterM[i] = 0;
			monsterT[i] = 0;
		}
	}
	/**
	 * Boss 51 state machine: after aiming it walks, dashes (2), jumps (3), summons (4), flinches
	 * (5), is knocked back (6) or dies (7).
	 */
	private void proMon51(int i) {
		if(monsterM[i] == -1 || (monsterM[i] & 0xf) == 10) {
			if(playerX < monsterX[i]) {
				monsterM[i] = 1;
				monsterAddX[i] = -2;
			} else {
				monsterM[i] = 17;
				monsterAddX[i] = 2;
			}
			monsterF[i] = 1;
		} else {
			switch(monsterM[i] & 0xf) {
				case 1: proMon51Walk(i); break;
				case 2: proMon51Dash(i); break;
				case 3: proMon51Jump(i); break;
				case 4: proMon51Summon(i); break;
				// A flinch lasts three ticks, then subtracting 3 lands it in the dash (2).
				case 5: 
					monsterS[i]++;
					if(monsterS[i] == 1) {
						monsterF[i] = 8;
					} else if(monsterS[i] >= 3) {
						monsterM[i] -= 3;
						monsterF[i] = 1;
					}
					break;
				case 6: proMon51Knockback(i); break;
				case 7: proMon51Dying(i); break;
			}
		}
	}
	/**
	 * Patrols the arena between x 0 and 152. Moving left, it dashes when monsterX - playerX is at
	 * most 32 and both stand at the same y, or jumps when that difference is at most 12; moving
	 * right uses playerX - monsterX. The dash test comes first.
	 */
	private void proMon51Walk(int i) {
		monsterF[i] = (byte)playerFrame[1][monsterS[i]];
		monsterX[i] += monsterAddX[i];
		monsterS[i]++;
		if(playerFrame[1][monsterS[i]] == 0) {
			monsterS[i] = 0;
		}
		if(monsterX[i] <= 0 && monsterAddX[i] < 0)
			monsterAddX[i] *= -1;
		else if(monsterX[i] > 176-24 && monsterAddX[i] > 0)
			monsterAddX[i] *= -1;
		else if(monsterAddX[i] < 0 && monsterX[i]-playerX <= 32 && monsterY[i] == playerY) {
			monsterM[i] = 2;
			monsterS[i] = 0;
		} else if(monsterAddX[i] > 0 && playerX-monsterX[i] <= 32 && monsterY[i] == playerY) {
			monsterM[i] = 18;
			monsterS[i] = 0;
		} else if(monsterAddX[i] < 0 && monsterX[i]-playerX <= 12) {
			monsterM[i] = 3;
			monsterS[i] = 0;
		} else if(monsterAddX[i] > 0 && playerX-monsterX[i] <= 12) {
			monsterM[i] = 19;
			monsterS[i] = 0;
		}
	}
	/**
	 * Four ticks of wind-up, then a burst at 6 pixels per tick slowing by 1: 6+5+...+1 = 21
	 * pixels. At step 15, action 2 plus 8 gives 10, re-aim.
	 */
	private void proMon51Dash(int i) {
		monsterS[i]++;
		if(monsterS[i] < 5) {
			monsterF[i] = 2;
			monsterAddX[i] = 0;
		} else if(monsterS[i] == 5) {
			monsterF[i] = 4;
			if((monsterM[i] & 0x10) == 0)
				monsterAddX[i] = -6;
			else
				monsterAddX[i] = 6;
		} else if(monsterS[i] < 15) {
			if(monsterAddX[i] > 0)
				monsterAddX[i]--;
			else if(monsterAddX[i] < 0)
				monsterAddX[i]++;
			if(monsterAddX[i] != 0)
				monsterF[i] = 4;
			else
				monsterF[i] = 5;
		} else if(monsterS[i] == 15) {
			monsterS[i] = 0;
			monsterM[i] += 8;
			monsterF[i] = 1;
		}
		monsterX[i] += monsterAddX[i];
	}
	/**
	 * Crouches four ticks, then leaps at -7. It flips facing at the top and on every even speed on
	 * the way down, alternating two frames. Once its speed reaches 8 it is pinned to the floor
	 * line at y 96. At step 25, action 3 plus 7 gives 10.
	 */
	private void proMon51Jump(int i) {
		monsterS[i]++;
		if(monsterS[i] < 5) {
			monsterF[i] = 5;
			monsterAddX[i] = 0;
			monsterAddY[i] = 0;
		} else if(monsterS[i] == 5) {
			monsterF[i] = 6;
			monsterAddY[i] = -7;
		} else if(monsterS[i] < 25) {
			monsterAddY[i]++;
			if(monsterAddY[i] == 0) {
				if((monsterM[i] & 0x10) == 0) 
					monsterM[i] += 16;
				else
					monsterM[i] -= 16;
			} else if(monsterAddY[i] == 8) {
				if((monsterM[i] & 0x10) == 0) 
					monsterM[i] += 16;
				else
					monsterM[i] -= 16;
				monsterF[i] = 5;
			} else if(monsterAddY[i] < 9 && monsterAddY[i] > 0) {
				if(monsterAddY[i] % 2 == 0) {
					if((monsterM[i] & 0x10) == 0) 
						monsterM[i] += 16;
					else
						monsterM[i] -= 16;
					monsterF[i] = 2;
				} else
					monsterF[i] = 7;
			}
		} else if(monsterS[i] == 25) {
			monsterS[i] = 0;
			monsterF[i] = 1;
			monsterM[i] += 7;
			monsterAddY[i] = 0;
		}
		if(monsterAddY[i] < 8)
			monsterY[i] += monsterAddY[i];
		else
			monsterY[i] = 104-8;
	}
	/**
	 * Rains falling objects: on steps 3, 6 and 9 a type 32 drops from above the screen at the
	 * player's x plus 6 and a random offset of -23 to 23. At step 15 the counter goes back to 3
	 * and the action to 2, the dash.
	 */
	private void proMon51Summon(int i) {
		monsterS[i]++;
		if(monsterS[i] == 1)
			monsterF[i] = 2;
		else if(monsterS[i] == 2)
			monsterF[i] = 3;
		else if(monsterS[i] < 10) {
			if(monsterS[i] % 3 == 0) {
				if(monsterS[i] == 3)
					addEffect(monsterX[i],monsterY[i]-19,2);
				addMonsterShot(playerX+6+(rm.nextInt() % 24),-12,0,0,32,0);
			}
		} else if(monsterS[i] == 15) {
			monsterS[i] = 3;
			monsterM[i] -= 2;
			monsterF[i] = 1;
		}
	}
	/**
	 * Thrown 10 pixels per tick away from the player with gravity, held within x 0 to 116 and no
	 * lower than y 96. After the second tick, once on the floor, action 6 minus 2 gives 4, so the
	 * boss goes straight into its summon.
	 */
	private void proMon51Knockback(int i) {
		monsterS[i]++;
		monsterF[i] = 8;
		if(monsterS[i] > 2 && monsterY[i] >= 104-8) {
			monsterM[i] -= 2;
			monsterS[i] = 0;
			monsterAddY[i] = 0;
		} else {
			if((monsterM[i] & 0x10) == 0) 
				monsterX[i] += 10;
			else
				monsterX[i] -= 10;
			monsterY[i] += monsterAddY[i];
			monsterAddY[i]++;
			if(monsterY[i] > 104-8) monsterY[i] = 104-8;
			if(monsterX[i] < 0) monsterX[i] = 0;
			else if(monsterX[i] > 116) monsterX[i] = 116;
		}
	}
	/**
	 * Slides 10 pixels, then vanishes and starts the stage-clear count in bossStageFinish.
	 */
	private void proMon51Dying(int i) {
		monsterS[i]++;
		monsterF[i] = 8;
		if(monsterS[i] < 2) {
			if((monsterM[i] & 0x10) == 0) 
				monsterX[i] += 10;
			else
				monsterX[i] -= 10;
		} else {
			monsterM[i] = 0;
			monsterS[i] = 0;
			bossStageFinish = 1;
		}
	}
	/**
	 * Boss 52 walks, dashes and shoots; like boss 51, its flinch ends in the dash.
	 */
	private void proMon52(int i) {
		if(monsterM[i] == -1 || (monsterM[i] & 0xf) == 10) {
			if(playerX < monsterX[i]) {
				monsterM[i] = 1;
				monsterAddX[i] = -2;
			} else {
				monsterM[i] = 17;
				monsterAddX[i] = 2;
			}
			monsterF[i] = 1;
		} else {
			switch(monsterM[i] & 0xf) {
				case 1: proMon52Walk(i); break;
				case 2: proMon52Dash(i); break;
				case 4: proMon52Shoot(i); break;
				case 5: 
					monsterS[i]++;
					if(monsterS[i] == 1) {
						monsterF[i] = 8;
					} else if(monsterS[i] >= 3) {
						monsterM[i] -= 3;
						monsterF[i] = 1;
					}
					break;
				case 6: proMon52Knockback(i); break;
				case 7: proMon52Dying(i); break;
			}
		}
	}
	/**
	 * Moving left, it shoots when monsterX - playerX is 33 to 64 and dashes when that difference
	 * is at most 32; moving right mirrors this. There is no height test.
	 */
	private void proMon52Walk(int i) {
		monsterF[i] = (byte)playerFrame[1][monsterS[i]];
		monsterX[i] += monsterAddX[i];
		monsterS[i]++;
		if(playerFrame[1][monsterS[i]] == 0) {
			monsterS[i] = 0;
		}
		if(monsterX[i] <= 0 && monsterAddX[i] < 0)
			monsterAddX[i] *= -1;
		else if(monsterX[i] > 176-24 && monsterAddX[i] > 0)
			monsterAddX[i] *= -1;
		else if(monsterAddX[i] < 0 && monsterX[i]-playerX > 32 && monsterX[i]-playerX <= 64) {
			monsterM[i] = 4;
			monsterS[i] = 0;
		} else if(monsterAddX[i] > 0 && playerX-monsterX[i] > 32 && playerX-monsterX[i] <= 64) {
			monsterM[i] = 20;
			monsterS[i] = 0;
		} else if(monsterAddX[i] < 0 && monsterX[i]-playerX <= 32) {
			monsterM[i] = 2;
			monsterS[i] = 0;
		} else if(monsterAddX[i] > 0 && playerX-monsterX[i] <= 32) {
			monsterM[i] = 18;
			monsterS[i] = 0;
		}
	}
	private void proMon52Dash(int i) {
		monsterS[i]++;
		if(monsterS[i] < 5) {
			monsterF[i] = 2;
			monsterAddX[i] = 0;
		} else if(monsterS[i] == 5) {
			monsterF[i] = 4;
			if((monsterM[i] & 0x10) == 0)
				monsterAddX[i] = -6;
			else
				monsterAddX[i] = 6;
		} else if(monsterS[i] < 15) {
			if(monsterAddX[i] > 0)
				monsterAddX[i]--;
			else if(monsterAddX[i] < 0)
				monsterAddX[i]++;
			if(monsterAddX[i] != 0)
				monsterF[i] = 4;
			else
				monsterF[i] = 5;
		} else if(monsterS[i] == 15) {
			monsterS[i] = 0;
			monsterM[i] += 8;
			monsterF[i] = 1;
		}
		monsterX[i] += monsterAddX[i];
	}
	/**
	 * Fires three type 28 shots on steps 3, 6 and 9, alternating two frames. At step 15 the
	 * counter goes back to 3 and action 4 plus 6 gives 10, re-aim.
	 */
	private void proMon52Shoot(int i) {
		monsterS[i]++;
		if(monsterS[i] <= 2)
			monsterF[i] = 6;
		else if(monsterS[i] < 9) {
			if(monsterS[i] % 3 == 0) {
				monsterF[i] += (monsterF[i] == 6) ? 1 : -1;
				if(monsterS[i] == 3)
					addEffect(monsterX[i],monsterY[i]-19,2);
				if((monsterM[i] & 0x10) == 0)
					addMonsterShot(monsterX[i]-12,monsterY[i]-4,-4,0,28,0);
				else
					addMonsterShot(monsterX[i]+20,monsterY[i]-4,4,0,28,SecondAnimation.RIGHT);
			}
		} else if(monsterS[i] == 15) {
			monsterS[i] = 3;
			monsterM[i] += 6;
			monsterF[i] = 1;
		}
	}
	/**
	 * The same knockback as boss 51; 6 minus 2 gives 4, its shooting attack.
	 */
	private void proMon52Knockback(int i) {
		monsterS[i]++;
		monsterF[i] = 8;
		if(monsterS[i] > 2 && monsterY[i] >= 104-8) {
			monsterM[i] -= 2;
			monsterS[i] = 0;
			monsterAddY[i] = 0;
		} else {
			if((monsterM[i] & 0x10) == 0) 
				monsterX[i] += 10;
			else
				monsterX[i] -= 10;
			monsterY[i] += monsterAddY[i];
			monsterAddY[i]++;
			if(monsterY[i] > 104-8) monsterY[i] = 104-8;
			if(monsterX[i] < 0) monsterX[i] = 0;
			else if(monsterX[i] > 116) monsterX[i] = 116;
		}
	}
	private void proMon52Dying(int i) {
		monsterS[i]++;
		monsterF[i] = 8;
		if(monsterS[i] < 2) {
			if((monsterM[i] & 0x10) == 0) 
				monsterX[i] += 10;
			else
				monsterX[i] -= 10;
		} else {
			monsterM[i] = 0;
			monsterS[i] = 0;
			bossStageFinish = 1;
		}
	}
	/**
	 * Boss 53 combines both patterns: walk, dash, jump and shoot.
	 */
	private void proMon53(int i) {
		if(monsterM[i] == -1 || (monsterM[i] & 0xf) == 10) {
			if(playerX < monsterX[i]) {
				monsterM[i] = 1;
				monsterAddX[i] = -2;
			} else {
				monsterM[i] = 17;
				monsterAddX[i] = 2;
			}
			monsterF[i] = 1;
		} else {
			switch(monsterM[i] & 0xf) {
				case 1: proMon53Walk(i); break;
				case 2: proMon53Dash(i); break;
				case 3: proMon53Jump(i); break;
				case 4: proMon53Shoot(i); break;
				case 5: 
					monsterS[i]++;
					if(monsterS[i] == 1) {
						monsterF[i] = 8;
					} else if(monsterS[i] >= 3) {
						monsterM[i] -= 3;
						monsterF[i] = 1;
					}
					break;
				case 6: proMon53Knockback(i); break;
				case 7: proMon53Dying(i); break;
			}
		}
	}
	/**
	 * At the player's height it shoots at 33 to 64 pixels and dashes when closer. At any other
	 * height it jumps when within 12 pixels.
	 */
	private void proMon53Walk(int i) {
		monsterF[i] = (byte)playerFrame[1][monsterS[i]];
		monsterX[i] += monsterAddX[i];
		monsterS[i]++;
		if(playerFrame[1][monsterS[i]] == 0) {
			monsterS[i] = 0;
		}
		if(monsterX[i] <= 0 && monsterAddX[i] < 0)
			monsterAddX[i] *= -1;
		else if(monsterX[i] > 176-24 && monsterAddX[i] > 0)
			monsterAddX[i] *= -1;
		else if(monsterY[i] == playerY) {
			if(monsterAddX[i] < 0 && monsterX[i]-playerX > 32 && monsterX[i]-playerX <= 64) {
				monsterM[i] = 4;
				monsterS[i] = 0;
			} else if(monsterAddX[i] > 0 && playerX-monsterX[i] > 32 && playerX-monsterX[i] <= 64) {
				monsterM[i] = 20;
				monsterS[i] = 0;
			} else if(monsterAddX[i] < 0 && monsterX[i]-playerX <= 32) {
				monsterM[i] = 2;
				monsterS[i] = 0;
			} else if(monsterAddX[i] > 0 && playerX-monsterX[i] <= 32) {
				monsterM[i] = 18;
				monsterS[i] = 0;
			}
		} else if(monsterAddX[i] < 0 && monsterX[i]-playerX <= 12) {
			monsterM[i] = 3;
			monsterS[i] = 0;
		} else if(monsterAddX[i] > 0 && playerX-monsterX[i] <= 12) {
			monsterM[i] = 19;
			monsterS[i] = 0;
		}
	}
	private void proMon53Dash(int i) {
		monsterS[i]++;
		if(monsterS[i] < 5) {
			monsterF[i] = 2;
			monsterAddX[i] = 0;
		} else if(monsterS[i] == 5) {
			monsterF[i] = 4;
			if((monsterM[i] & 0x10) == 0)
				monsterAddX[i] = -6;
			else
				monsterAddX[i] = 6;
		} else if(monsterS[i] < 15) {
			if(monsterAddX[i] > 0)
				monsterAddX[i]--;
			else if(monsterAddX[i] < 0)
				monsterAddX[i]++;
			if(monsterAddX[i] != 0)
				monsterF[i] = 4;
			else
				monsterF[i] = 5;
		} else if(monsterS[i] == 15) {
			monsterS[i] = 0;
			monsterM[i] += 8;
			monsterF[i] = 1;
		}
		monsterX[i] += monsterAddX[i];
	}
	private void proMon53Jump(int i) {
		monsterS[i]++;
		if(monsterS[i] < 5) {
			monsterF[i] = 2;
			monsterAddX[i] = 0;
			monsterAddY[i] = 0;
		} else if(monsterS[i] == 5) {
			monsterF[i] = 6;
			monsterAddY[i] = -7;
		} else if(monsterS[i] < 25) {
			monsterAddY[i]++;
			if(monsterAddY[i] == 0) {
				if((monsterM[i] & 0x10) == 0) 
					monsterM[i] += 16;
				else
					monsterM[i] -= 16;
			} else if(monsterAddY[i] == 8) {
				if((monsterM[i] & 0x10) == 0) 
					monsterM[i] += 16;
				else
					monsterM[i] -= 16;
				monsterF[i] = 2;
			} else if(monsterAddY[i] < 9 && monsterAddY[i] > 0) {
				if(monsterAddY[i] % 2 == 0) {
					if((monsterM[i] & 0x10) == 0) 
						monsterM[i] += 16;
					else
						monsterM[i] -= 16;
					monsterF[i] = 2;
				} else
					monsterF[i] = 7;
			}
		} else if(monsterS[i] == 25) {
			monsterS[i] = 0;
			monsterF[i] = 1;
			monsterM[i] += 7;
			monsterAddY[i] = 0;
		}
		if(monsterAddY[i] < 8)
			monsterY[i] += monsterAddY[i];
		else
			monsterY[i] = 104-8;
	}
	/**
	 * One type 31 shot per attack, fired on step 3. At step 10 the counter goes back to 3 and
	 * action 4 plus 6 gives 10.
	 */
	private void proMon53Shoot(int i) {
		monsterS[i]++;
		if(monsterS[i] == 1)
			monsterF[i] = 6;
		else if(monsterS[i] == 2)
			monsterF[i] = 7;
		else if(monsterS[i] == 3) {
			monsterF[i] = 4;
			if(monsterS[i] == 3)
				addEffect(monsterX[i],monsterY[i]-19,2);
			if((monsterM[i] & 0x10) == 0)
				addMonsterShot(monsterX[i]-12,monsterY[i]-4,-4,0,31,0);
			else
				addMonsterShot(monsterX[i]+20,monsterY[i]-4,4,0,31,SecondAnimation.RIGHT);
		} else if(monsterS[i] == 4)
			monsterF[i] = 5;
		else if(monsterS[i] == 10) {
			monsterS[i] = 3;
			monsterM[i] += 6;
			monsterF[i] = 1;
		}
	}
	private void proMon53Knockback(int i) {
		monsterS[i]++;
		monsterF[i] = 8;
		if(monsterS[i] > 2 && monsterY[i] >= 104-8) {
			monsterM[i] -= 2;
			monsterS[i] = 0;
			monsterAddY[i] = 0;
		} else {
			if((monsterM[i] & 0x10) == 0) 
				monsterX[i] += 10;
			else
				monsterX[i] -= 10;
			monsterY[i] += monsterAddY[i];
			monsterAddY[i]++;
			if(monsterY[i] > 104-8) monsterY[i] = 104-8;
			if(monsterX[i] < 0) monsterX[i] = 0;
			else if(monsterX[i] > 116) monsterX[i] = 116;
		}
	}
	private void proMon53Dying(int i) {
		monsterS[i]++;
		monsterF[i] = 8;
		if(monsterS[i] < 2) {
			if((monsterM[i] & 0x10) == 0) 
				monsterX[i] += 10;
			else
				monsterX[i] -= 10;
		} else {
			monsterM[i] = 0;
			monsterS[i] = 0;
			bossStageFinish = 1;
		}
	}
	/**
	 * Releasing a direction, or the diagonal jump keys 1 and 3, stops horizontal movement. During
	 * a stun it only forgets the held direction; during an attack it stops without changing pose.
	 * Otherwise the player stands, or keeps the walk pose while in the air. Key codes -6 and -7
	 * are ignored here.
	 */
	protected void keyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);
		switch(gameMode) {
			case IN_GAME:
				if(keyCode == -6 || keyCode == -7) return;
				if(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) {
					nextAddX = 0;
					if(playerMode == PL_STUN)
						break;
					playerAddX = 0;
					if(playerFight) break;
					if(playerJump) {
						playerMode = PL_WALK;
						playerFrameStep = 0;
					} else {
						playerMode = PL_STAND;
						playerFrameStep = 0;
					}
				}
				break;
		}
	}
	/**
	 * All input is ignored while the boss-defeat count or a death countdown runs. In play, -6 or
	 * -7 pauses, * cycles weapons, 7 starts the death countdown, 1 and 3 jump diagonally, the
	 * directions move, up jumps, down arms the special combo and fire attacks. The menu modes move
	 * menuSelect and act on -6 or fire.
	 */
	protected void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if(bossStageFinish > 0 || playerDie > 0) return;
		switch(gameMode) {
			case IN_GAME:
				if(keyCode == -6 || keyCode == -7) { gameMode = PAUSE_MENU; }
				else if(keyCode == Canvas.KEY_STAR) {
					// Cycles through owned weapons by value. With TUAN (48) as the maximum it goes
					// 0, 16, 32, 48, then 48-48 = 0.
					if(maxWeaponMode == 0) weaponMode = 0;
					else weaponMode += (weaponMode < maxWeaponMode) ? 16 : -maxWeaponMode;
				} else if(keyCode == Canvas.KEY_NUM7) {
					// With HP left, this respawns the player at the map start or middle, as after
					// a pit fall.
					playerDie = 20;
				} else if(keyCode == Canvas.KEY_NUM1) {
					processJump();
					processMoveX(Canvas.LEFT);
				} else if(keyCode == Canvas.KEY_NUM3) {
					processJump();
					processMoveX(Canvas.RIGHT);
				} else if(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
					processMoveX(gameAction);
				} else if(gameAction == Canvas.UP) {
					processJump();
				} else if(gameAction == Canvas.DOWN) {
					// Down toggles the first combo stage and stamps the time that processMoveCombo
					// and processFight check.
					if(specialCombo == 0)
						specialCombo = 1;
					else
						specialCombo = 0;
					pressTime = System.currentTimeMillis();
				} else if(gameAction == Canvas.FIRE)
				   processFight(1);
				break;
			case PAUSE_MENU:
				// Restart (row 1) closes the music and starts over from level 0 with fresh lives.
				// Sound (row 3) switches playSound between 0 and 5, stops or starts the music and
				// saves the choice to sound.dat. Up from row 0 and down from row 4 wrap around.
				if(keyCode == -6 || gameAction == Canvas.FIRE) {
					switch(menuSelect) {
						case 0: gameMode = IN_GAME; break;
						case 1:
							if(gameMusic != null)
								try {
									gameMusic.close();
								} catch(Exception ioe) {}
							songNumber = -1;
							newGame(playerType,true);
							break;
						case 2: gameMode = CONFIRM_MM; menuSelect = 0; break;
						case 3:
							if(parent.playSound == 0) parent.playSound = 5; else parent.playSound = 0;
							if(parent.playSound == 0) {
								try {
									gameMusic.stop();
								} catch(Exception ex) {}
								SeReg.Save("sound.dat",""+parent.playSound);
							} else {
								try {
									gameMusic.start();
								} catch(Exception ex) {}
								SeReg.Save("sound.dat",""+parent.playSound);
							}
							break;
						case 4: gameMode = CONFIRM_EX; menuSelect = 0; break;
					}
				}
				else if(keyCode == -7) gameMode = IN_GAME;
				else if(gameAction == Canvas.UP) menuSelect -= (menuSelect > 0) ? 1 : -4;
				else if(gameAction == Canvas.DOWN) menuSelect += (menuSelect < 4) ? 1 : -4;
				break;
			case CONFIRM_MM:
				if(keyCode == -6 || gameAction == Canvas.FIRE) {
					if(menuSelect == 0) {
						running = false;
						clearData();
						titleGame = new TitleGame(parent,this);
						titleGame.setTitleMode(10);
						parent.setDisplayable(titleGame);
					} else
						gameMode = PAUSE_MENU;
				} else if(keyCode == -7) gameMode = PAUSE_MENU;
				else if(gameAction == Canvas.UP || gameAction == Canvas.DOWN) menuSelect = 1 - menuSelect;
				break;
			case CONFIRM_EX:
				if(keyCode == -6 || gameAction == Canvas.FIRE) {
					if(menuSelect == 0) {
						playExit = true;
						if(parent.playSound == 5) {
							try {
								gameMusic.close();
							} catch(Exception ex) {}
						}
						parent.notifyDestroyed();
					} else
						gameMode = PAUSE_MENU;
				} else if(keyCode == -7) gameMode = PAUSE_MENU;
				else if(gameAction == Canvas.UP || gameAction == Canvas.DOWN) menuSelect = 1 - menuSelect;
				break;
			case GAME_OVER:
				// Game over ignores keys for 3 seconds after it began; after that, any key returns
				// to the title.
				if(System.currentTimeMillis() - gameOverTime < 3000) return;
				if(menuSelect == 0) {
					running = false;
					clearData();
					titleGame = new TitleGame(parent,this);
					titleGame.setTitleMode(10);
					parent.setDisplayable(titleGame);
				}
				break;
			case START_GAME:
				break;
		}
	}
	/**
	 * During attacks only the NGOA special (mode 12) can be steered, and stuns block movement.
	 * Otherwise a direction press may advance the combo, then sets speed and facing and restarts
	 * the walk row.
	 */
	private void processMoveX(int gameAction) {
		if(playerFight) {
			if(playerMode == 12) {
				if(gameAction == Canvas.LEFT) playerAddX = -playerWalkStep; else playerAddX = playerWalkStep;
			}
			return;
		}
		if(playerMode == PL_STUN)
			return;
		if(specialCombo == 1)
			processMoveCombo(gameAction);
		if(gameAction == Canvas.LEFT)
			processMoveLeft();
		else
			processMoveRight();
		playerMode = PL_WALK;
		playerFrameStep = 0;
	}
	/**
	 * Combo stage 2 needs the direction press within 500 ms of the down press and toward the side
	 * the player faces; anything else cancels the combo.
	 */
	private void processMoveCombo(int gameAction) {
		if(System.currentTimeMillis()-pressTime < 500) {
			pressTime = System.currentTimeMillis();
			if(saPlayer.effect == 0) {
				if(gameAction == Canvas.RIGHT) {
					specialCombo = 2;
				} else
					specialCombo = 0;
			} else {
				if(gameAction == Canvas.LEFT) {
					specialCombo = 2;
				} else
					specialCombo = 0;
			}
		} else
			specialCombo = 0;
	}
	private void processMoveLeft() {
		playerAddX = -playerWalkStep;
		saPlayer.effect = SecondAnimation.RIGHT;
		saWeaponF.effect = SecondAnimation.RIGHT;
		saWeaponB.effect = SecondAnimation.RIGHT;
	}
	private void processMoveRight() {
		playerAddX = playerWalkStep;
		saPlayer.effect = 0;
		saWeaponF.effect = 0;
		saWeaponB.effect = 0;
	}
	/**
	 * From the ground a jump starts at -7. In the air, a second jump at -4 with an effect is
	 * allowed once, for character type 1 or while timed power 0 runs; playerTempJump blocks a
	 * third until landing. Resetting gameTime delays the next tick by a full TIMER.
	 */
	private void processJump() {
		if(playerTempJump) return;
		if(playerMode == PL_STUN) return;
		if(playerJump) {
			if(!(playerType == 1 || specialType[0] > 0)) return;
			addEffect(playerX,playerY-19,2);
			playerAddY = -4;
			playerTempJump = true;
		} else {
			playerAddY = -7;
		}
		playerJump = true;
		if(!playerFight) {
			playerMode = PL_WALK;
			playerFrameStep = 0;
		}
		gameTime = System.currentTimeMillis();
	}
	/**
	 * Fire during an attack queues the current mode as a follow-up, but only during a first hit
	 * ((playerMode-4) % 3 == 0) and only once. Otherwise the player stops moving. A combo
	 * completed within 500 ms turns the attack into the weapon's special if its MP is above 3,
	 * costing 3; bare hands always use action 1.
	 */
	private void processFight(int type) {
		if(playerFight) {
			if(playerNextMode <= 0) {
				if(((playerMode-4) % 3) >= 1)
					playerNextMode = 0;
				else
					playerNextMode = (byte)playerMode;
            }
			return;
		}
		if(playerMode == PL_STUN) return;
		if(playerAddX != 0) playerAddX = 0;
		playerFight = true;
		if(specialCombo == 2) {
			if(System.currentTimeMillis()-pressTime < 500) {
				if(weaponMode == 0) {
					type = 1;
				} else if(playerMP[(weaponMode >> 4)-1] > 3) {
					playerMP[(weaponMode >> 4)-1] -= 3;
					type = 3;
				} else
					type = 1;
			}
			specialCombo = 0;
		}
		setFightAction(weaponMode,type);
		playerNextMode = 0;
		haveDraw = true;
		gameTime = System.currentTimeMillis();
	}
	/**
	 * Picks the player mode and frame row for a weapon and an action (1 first hit, 2 follow-up, 3
	 * special). HAND and KABEE share rows 4 and 5, and the KABEE special reuses row 4 while its
	 * mode 6 makes it fire a projectile. An action with no entry leaves the mode unchanged but
	 * still resets the step.
	 */
	private void setFightAction(int weapon,int action) {
		switch(weapon) {
			case HAND:
				switch(action) {
					case 1:
							playerMode = PL_FGH;
							fightFrameMode = 4;
							break;
					case 2:
							playerMode = PL_FGH+1;
							fightFrameMode = 5;
							break;
				}
				break;
			case KABEE:
				switch(action) {
					case 1:
							playerMode = PL_FGH;
							fightFrameMode = 4;
							break;
					case 2:
							playerMode = PL_FGH+1;
							fightFrameMode = 5;
							break;
					case 3: 
							playerMode = PL_FGH+2;
							fightFrameMode = 4;
							break;
				}
				break;
			case TUAN:
				switch(action) {
					case 1:
							playerMode = PL_FGH+3;
							fightFrameMode = 6;
							break;
					case 2:
							playerMode = PL_FGH+4;
							fightFrameMode = 7;
							break;
					case 3: 
							playerMode = PL_FGH+5;
							fightFrameMode = 8;
							break;
				}
				break;
			case NGOA:
				switch(action) {
					case 1:
							playerMode = PL_FGH+6;
							fightFrameMode = 9;
							break;
					case 2:
							playerMode = PL_FGH+7;
							fightFrameMode = 10;
							break;
					case 3: 
							playerMode = PL_FGH+8;
							fightFrameMode = 11;
							break;
				}
				break;
		}
		playerFrameStep = 0;
	}
	/**
	 * The loop ends when running is cleared, or when showNotify has started a newer thread,
	 * because loop then names that thread. Game over freezes updates but keeps repainting; once
	 * exit is confirmed, repaints stop.
	 */
	public void run() {
		while(running && loop == Thread.currentThread()) {
			if(gameMode != GAME_OVER) {
				processNext();
				if(gameMode == GAME_OVER)
					gameOverTime = System.currentTimeMillis();
			}
			if(!playExit) {
				repaint();
				serviceRepaints();
			}
			try {
				Thread.sleep(10);
			} catch(InterruptedException ioe) {}
		}
	}
	/**
	 * gameMode 0 means no game is built yet. continueGame continues with setCurrent's values;
	 * otherwise a new game starts as character chosenPlayerType.
	 */
	protected void showNotify() {
		titleGame = null;
		if(gameMode == 0) {
			if(continueGame)
				newGame(playerType, false);
			else
				newGame(chosenPlayerType, true);
		}
		if(parent.playSound > 0) {
			if(gameMusic != null)
				try {
					gameMusic.start();
				} catch(Exception ex) {}
		}
		running = true;
		// A new thread is started each time the canvas is shown. A previous one that is still
		// running leaves its loop because loop no longer refers to it.
		loop = new Thread(this);
		loop.start();
	}
	/**
	 * Losing the screen pauses play, stops the music and ends the loop; showNotify restarts both.
	 */
	protected void hideNotify() {
		if(gameMode == IN_GAME) {
			menuSelect = 0;
			gameMode = PAUSE_MENU;
		}
		if(gameMusic != null)
			try {
				gameMusic.stop();
			} catch(Exception ex) {}
		running = false;
	}
	/**
	 * Drops references to the session's images, animations and level arrays and closes the music
	 * before control passes back to the title screen.
	 */
	private void clearData() {
		playerFrame = null;
		itemName = null;
		saTileMap = null;
		saTileMapBG = null;
		saPlayer = null;
		saWeaponF = null;
		saWeaponB = null;
		saEffect = null;
		saItem = null;
		saFace1 = null;
		saShot = null;
		saMBoss = null;
		saEnermy = null;
		imgPowerLb = null;
		gr = null;
		imgSkyBG = null;
		mapData = null;
		mapCode = null;
		monsterX = null;
		monsterY = null;
		monsterTempX = null;
		monsterTempY = null;
		monsterT = null;
		monsterTempT = null;
		monsterHP = null;
		monsterM = null;
		monsterAddX = null;
		monsterAddY = null;
		monsterF = null;
		monsterS = null;
		if(gameMusic != null)
			try {
				gameMusic.close();
			} catch(Exception ex) {}
	}
	/**
	 * Reads /data/nm and returns name number id, counting from 1, with names separated by '^': for
	 * "AB^CD^", id 1 gives "AB" and id 2 gives "CD". A missing file or a missing name leaves "?".
	 */
	private void getStageName(int id) {
		byte[] nameData = null;
		stageName = null;
		encode = new SecondLoadEncodeData();
		nameData = encode.LoadToByteArray("/data/nm");
		encode = null;
		int startText = 0,endText = 0,count = 1;
		// names are separated by '^'
		if(nameData != null)
			for(int i = 0 ; i < nameData.length ; i++)
				if(nameData[i] == '^') {
					if(count == id) {
						endText = i;
						break;
					} else {
						startText = i+1;
						count ++;
					}
				}
		if(nameData != null && startText < endText) {
			// negative bytes are Thai characters, mapped into the U+0E00 block
			char[] chars = new char[endText-startText];
			// Byte -95 becomes 0x0E00 + (-95 + 0x60) = U+0E01. Non-negative bytes are added to a
			// zeroed char and kept as they are.
			for(int i = startText,j = 0 ; i < endText ; i++,j++)
				if(nameData[i] < 0) {
					chars[j] = 0x0E00;
					chars[j] += nameData[i]+0x60;
				} else
					chars[j] += nameData[i];
			stageName = new String(chars);
		}
		if(stageName == null) stageName = "?";
	}
	// ----------------------   DRAW THAI ----------------------
	private static final byte[] ADD_FONT = { 4,3,5,7,6,8,8,3,4,4,7,6,3,4,3,5,6,6,6,6,6,6,6,6,6,
		6,3,3,5,6,5,5,8,8,6,6,7,5,5,6,7,4,4,6,5,8,7,7,6,7,6,6,8,7,6,8,6,6,7,4,5,
		4,6,5,3,6,6,5,6,6,5,6,6,2,3,6,2,9,6,6,6,6,4,6,5,6,6,8,6,6,6,5,3,5,6,4,0,
		0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,5,6,7,7,6,
		6,8,5,5,7,7,8,9,8,6,6,5,8,9,9,6,6,6,6,6,7,6,6,6,6,7,7,6,6,6,5,6,6,6,5,6,
		7,6,7,8,6,6,5,4,0,5,8,0,0,0,0,0,0,0,0,4,4,4,6,3,6,5,6,6,5,5,0,0,0,0,0,0,
		0,0,7,6,6,7,7,6,6,6,8,7,7,4,4,4,4,4,4 } ;
	/**
	 * Draws text from the glyph sheets, thaiFontB for type 0 and thaiFontW for type 1. Each
	 * character becomes a glyph code: character - 31 below U+0E01 (a space becomes 1), and
	 * character - 0xE00 + 129 from there on (U+0E01 becomes 130). ADD_FONT[code-1] is the glyph's
	 * advance width. center 2 centres the text on x, 4 right-aligns it, and any other value starts
	 * it at x.
	 */
	private void drawThai(Graphics g,String text,int x,int y,int type,int center) {
		if(text == null) return;
		char[] tempch = text.toCharArray();
		int addY = 0,addX = 0,code = 0,startX = x;
		int length = text.length();
		if(center != 0) {
			int tempWidth = 0;
			for(int z = 0 ; z < length ; z++) {
				// This first pass only sums advance widths. With widths 6, 6 and 3 and center 2,
				// the text starts 15 >> 1 = 7 pixels left of x.
				if((tempch[z]) < 0xe01)
					code = (tempch[z]-31);
				else
					code = (tempch[z]-0xe00+129);
				tempWidth += ADD_FONT[code-1];
			}
			if(center == 2)
				startX -= tempWidth >> 1;
			else if(center == 4)
				startX -= tempWidth;
			else
				startX = x;
		}
		for(int i = 0 ; i < length ; i++) {
			if((tempch[i]) < 0xe01) {
				addX = 0;
				code = (tempch[i]-31);
				if(type == 0) {
					thaiFontB.drawImage(g,startX+addX,y,tempch[i]-31,false);
				} else if(type == 1) {
					thaiFontW.drawImage(g,startX+addX,y,tempch[i]-31,false);
				}
				startX += ADD_FONT[code-1];
			} else {
				code = (tempch[i]-0xe00+129);
				// Codes 201 to 206 (U+0E48 to U+0E4D) are drawn over the preceding glyph without
				// advancing. addX, left negative by that glyph's width, is nudged 1 or 2 pixels
				// further left after certain preceding characters.
				if(code >= 201 && code <= 206) {
					if(i+1 < length)
						if((tempch[i+1])-0xe00 == 51)
							addY = 0;
					if(i-1 >= 0) {
						if((code == 201 || code == 204) && ((tempch[i-1])-0xe00 == 27 || (tempch[i-1])-0xe00 == 29)) {
							addX -= 2;
						}
						if((code == 201 || code == 204) && ((tempch[i-1])-0xe00 == 31)) {
							addX--;
						}
						if((code == 201 || code == 204) && (((tempch[i-1])-0xe00) == 50 || ((tempch[i-1])-0xe00 >= 53 && ((tempch[i-1])-0xe00 <= 59)))) {
							if(i-2 >= 0) {
								if((code == 201 || code == 204) && ((tempch[i-2])-0xe00 == 27 || (tempch[i-2])-0xe00 == 29)) addX -= 2;
								if((code == 201 || code == 204) && ((tempch[i-2])-0xe00 == 31)) addX -= 1;
							}
						}
					}
				} else if(code == 178 || (code >= 181 && code <= 188) || (code >= 200 && code <= 208))
					addY = 0;
				else { addY = 0; addX = 0; if(code == 180) startX -= 3; }
				if(type == 0) {
					thaiFontB.drawImage(g,startX+addX,y+addY,code,false);
				} else if(type == 1) {
					thaiFontW.drawImage(g,startX+addX,y+addY,code,false);
				}
				// After a spacing glyph the pen advances by its width and addX is set back by the
				// same amount, so a following mark lands over it: a 6-pixel glyph moves startX by
				// 6 and places the next mark 6 pixels back. Codes 185 to 187 instead only lower a
				// following mark by 2 pixels, and the other non-spacing codes do not move the pen.
				if(code < 201 || code > 206) {
					if(code >= 185 && code <= 187) addY = 2;
					else if(code == 178 || (code >= 181 && code <= 188) || (code >= 200 && code <= 208)) addY = 0;
					else
						if(code > 0x81 && code < 0xe1) { startX += ADD_FONT[code-1]; addX = -ADD_FONT[code-1]; addY = 2; } 
						else { startX+=6; addX=-6; addY = 2; }
				}
			}
		}
	}
}
