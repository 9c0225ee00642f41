/*
 * Drives the game's front end on a full-screen canvas: three logos, the title picture, the main
 * menu with an exit prompt, character selection, options, the opening story scroll and the ending
 * credits. Each of these is one value of titleMode. A thread started in showNotify calls
 * processNext for timers and mode changes, then repaints, every 10 ms, while keyPressed changes
 * modes and cursors from key events. Entering a mode goes through initLevel for music and images.
 * startLevel and levelFinish drive a striped black wipe in and out, and a finished wipe either
 * hands the display to SamkokGame or returns to the title.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class TitleGame extends FullCanvas implements Runnable{

	private Random rm;
	private SamkokGame mainGame=null;
	private SamkokMID parent=null;
	/**
	 * Keeps run looping; hideNotify clears it, and processNext clears it before handing the
	 * display to the game.
	 */
	private boolean running=true;
	/**
	 * The thread that owns the loop; run exits once loop points to a newer thread.
	 */
	private Thread loop;
	/**
	 * startLevel is the height of each of 13 black stripes during the wipe-in, going from 60 down
	 * to 0 and then parked at 62; a levelFinish above 0 grows the stripes for the wipe-out.
	 */
	private int startLevel,levelFinish;
	
	private byte[] data;

	private long finishTime;
	/**
	 * Counts 100 ms steps in the logo and title modes; in the menus it toggles between 0 and 1 as
	 * the cursor bob.
	 */
	private int numTime=0;
	/**
	 * Cursor row in the main and option menus, and the chosen character index, 0 to 2, in
	 * SELECTMAN and STORY.
	 */
	private int selectNewGame;
	private int titleMode;
	/**
	 * True marks a locked character; index 0 is never locked, while 1 and 2 follow bits 0x2 and
	 * 0x4 of game.dat.
	 */
	private boolean playerLock[]=new boolean[3];

	/**
	 * storyY is the pixel offset within the current line; startLine is the index of the top
	 * visible line and starts negative so text enters from the bottom.
	 */
	private int storyY;
	private int storyX;
	private int playerX;
	private int startLine;
	private int storyMode;
	private boolean showTrue;
	/**
	 * numShow cycles 0 to 3 as an index into stepPlayer, the walk-cycle frames; in the story it
	 * counts flashes instead.
	 */
	private int numShow,stepPlayer[]={1,2,1,3};

	private boolean showNextPlayer;
	private boolean realEnd;
	private int nextPlayerX;
	/**
	 * In the ending this first holds the unlock bitmask read from game.dat, then the plName index
	 * of the newly unlocked character.
	 */
	private int gameLevel;
	private boolean showMenu;
	private byte selectMenu;
	private boolean playExit;

	/**
	 * Tile indices for the 64x144 sky block of the ending, read as skyFrame[column][row]: four
	 * columns of nine 16-pixel tiles.
	 */
	private byte skyFrame[][]={	{9,9,9,9,5,8,3,2,1},
							   	{9,9,9,9,6,8,3,2,1},
							   	{9,9,9,9,5,8,4,2,1},
							   	{9,9,9,9,6,8,3,2,1},
							  };

	private Image lg_ss;
	private Image lg_gz;
	private Image lg_vt;
	
	private Image title[]=new Image[4];
	private Image label;
	private Image tempStory;
	private Image tempTitleM1;

	private SecondAnimation	tileBG;
	private SecondAnimation	mode_tt;
	private SecondAnimation	item;				
	private SecondAnimation square;				
	private SecondAnimation	pris;
	private SecondAnimation player[]=new SecondAnimation[3];

	private SecondAnimation	thaiFontB;
	private SecondAnimation	thaiFontW;
	private Font fontS = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	/**
	 * keyPressed relies on the three logos and TITLE being the only values up to TITLE, and
	 * showNotify resumes music only from TITLE upward.
	 */
	private static final byte LOGO_SS=2;
	private static final byte LOGO_VT=0;
	private static final byte LOGO_GZ=1;
	private static final byte TITLE		=10;
	private static final byte NEWGAME	=20;
	private static final byte SELECTMAN	=30;
	private static final byte STORY		=40;
	private static final byte STARTGAME	=50;
	private static final byte OPTION	=60;
	private static final byte ENDING	=90;

	private String[] storyStr={	"จากยุคเลียดก๊ก",
								"แผ่นดินจีนแตกเป็น7แคว้น",
								"จิ๋นซีฮ่องเต้รวมแผ่นดิน",
								"สถาปนาราชวงศ์จิ๋น",
								"จุดเริ่มต้นของประเทศจีน",
								".....",
								"สิ้นสุดราชวงศ์จิ๋น",
								"เล่าปังสถาปนาราชวงศ์ฮั่น",
								"ในนามพระเจ้าฮั่นโกโจ",
								"จนถึงปลายราชวงศ์ฮั่น",
								"สมัยพระเจ้าเลนเต้",
								"เริ่มยุคโจรโพกผ้าเหลือง",
								"ที่นำโดยเตียวก๊ก",
								"ราชสำนักลุกเป็นไฟ",
								"ขบวนการกู้ชาติ",

								"และการแก่งแย่งอำนาจ ",
								"จึงเกิดขึ้น ",
								"นำเข้ามาสู่",

								"....."

								};

	private String plName[]={"เล่าปี่","กวนอู","เตียวหุย"};
	private String plArm[]={"กระบี่","ง้าว","ทวน"};
	private String plSpc[]={"ท่องเมฆา","พลังช้างสาร","พริ้วไหวไวว่อง"};

	private String storyNew[]={	"เชื้อพระวงศ์ฮั่น ผู้ซึ่งเป็น",
								"พี่ใหญ่ในสามพี่น้องร่วมสาบาน",

								"ณ.เมืองอิวจิ๋ว สุขุมรอบคอบ",
								"พ่อค้าขายถั่วเขียว ผู้เป็น",
								"พี่รองในสามพี่น้องร่วมสาบาน",

								"เชี่ยวชาญการรบอย่างมาก",
								"พี่ค้าขายหมู ผู้เป็น",
								"น้องเล็กในสามพี่น้องร่วมสาบาน",

								"มีนิสัยมุทะลุ"};

	private String storyCredit[]={"หลังจากเล่าปี่ กวนอู",
								  "และเตียวหุย",
								"3พี่น้องร่วมสาบาน",
								
								"ได้สมัครเป็นทหารอาสา",
								"ปราบปรามโจรผ้าเหลือง",
								
								"ได้หลายสิบครั้ง",
								"จึงมีความชอบ",
								
								"เล่าปี่ได้รับพระกรุณา",
								"ให้รับตำแหน่งนายอำเภอ",

								"อันฮ่อกวนเมืองจงซาน",
								"ทั้งสามจึงได้เริ่ม",

								"ออกเดินทางสู่",
								"อภิมหาสงคราม",
								"แห่งกลียุค........","","","CREDIT","","CHARACTOR",
								"Staff E","","Game Concept",
								"Staff A","Graphic Game",
								"Staff A","Graphic Title",
								"Staff B","","Programming Game",
								"Staff C","Programming Title",
								"Staff D" ,"","Sound",
								"Staff A","","Game Stage",
								"Staff A","Monster Stage",
								"Staff B" ,"","THANK YOU",
								"SAMPLE STUDIO",
								"www.studio.example","","THANK YOU",
								"FOR PLAYING",
								"www.publisher.example","","","THE END"};
	
	
	/**
	 * Saved progress filled by loadStage and passed to SamkokGame.setCurrent when continuing.
	 */
	private int playerLife,curLevel,maxWeaponMode,weaponMode,playerType;

	private SecondLoadEncodeData encode;
	
	private static byte[] music=null;
	private Player gameMusic;
	public boolean playSound;
	/**
	 * Track currently loaded into gameMusic, -1 before any, so loadSound can skip reloading the
	 * same track.
	 */
	private int songNumber;
	private long songTime;

	public TitleGame(SamkokMID parent,SamkokGame game){
		this.parent=parent;
		mainGame=game;
		rm=new Random();
		
		encode=new SecondLoadEncodeData();
		// Sound setting with default 2; any value above 0 counts as on, and the option screen
		// toggles it between 5 and 0.
		parent.playSound=Integer.parseInt(SeReg.Load("sound.dat","2"));
		// Unlock bitmask of playable characters; the default 1 means only the first one.
		int tempInt=Integer.parseInt(SeReg.Load("game.dat","1"));
	
		thaiFontB = new SecondAnimation("/data/fb",32,7);
		thaiFontW = new SecondAnimation("/data/fw",32,7);

		// The logo sheet holds three images back to back, each cut out by byte offset and length;
		// the buffer is dropped right after.
		data=encode.LoadToByteArray("/data/logo");
		lg_ss = Image.createImage(data,0,2874);
		lg_gz = Image.createImage(data,6940,12629-6940);
		lg_vt = Image.createImage(data,2874,6940-2874);
		data=null;
		data=encode.LoadToByteArray("/data/gm");
		item=new SecondAnimation(data,6942,684,12,1);
		data=null;

		data=encode.LoadToByteArray("/data/tt");
		square=new SecondAnimation(data,1371,196,2,1);
		mode_tt=new SecondAnimation(data,652,388,3,1);
		pris=new SecondAnimation(data,1040,331,2,1);
		label=Image.createImage(data,0,652);
		title[0]=Image.createImage(data,1567,24131-1567);
		data=null;
		data=encode.LoadToByteArray("/data/pl");
		player[0]=new SecondAnimation(data,16,827,6,1);
		player[1]=new SecondAnimation(data,843,955,6,1);
		player[2]=new SecondAnimation(data,1798,854,6,1);
		data=null;

		// horizontal and vertical frame borders built from square tiles
		title[1]=Image.createImage(176,8);
		Graphics gr=title[1].getGraphics();
		for(int i=0;i<176;i+=8)square.drawImage(gr,i,0,1,false);
		gr=null;

		title[2]=Image.createImage(8,192);
		gr=title[2].getGraphics();
		for(int i=0;i<192;i+=8)square.drawImage(gr,0,i,1,false);
		gr=null;
		
		playerLock[0]=false;
		// With the default game.dat value of 1, both characters 1 and 2 start locked.
		if((tempInt&0x2)==0)playerLock[1]=true;
		if((tempInt&0x4)==0)playerLock[2]=true;
		
		showMenu=false;

		numTime=0;
		songNumber=-1;
		showNextPlayer=false;
		// The wipe-in starts fully closed; levelFinish 0 means no wipe-out is running.
		startLevel=60;
		levelFinish=0;

	}
	/**
	 * Sets the mode and runs initLevel, so its music and images are ready before the next frame.
	 */
	public void setTitleMode(int mode){
		titleMode=mode;
		initLevel();
	}
	// saved record: flag, player type, lives, max weapon (+100), weapon (+100), level (+10)
	private int loadStage(){
		String str;

		str=SeReg.Load("load.dat","0");
		int tempInt=Integer.parseInt(str.substring(0,1));

		// A leading 0, as in the default "0", means no save, and the other fields are not read.
		if(tempInt==0)return 0;

		// Example "11310510312": type 1, life 3, max weapon 105-100=5, weapon 103-100=3, level
		// 12-10=2.
		playerType=Integer.parseInt(str.substring(1,2));
		playerLife=Integer.parseInt(str.substring(2,3));
		maxWeaponMode=Integer.parseInt(str.substring(3,6))-100;
		weaponMode=Integer.parseInt(str.substring(6,9))-100;
		curLevel=Integer.parseInt(str.substring(9,11))-10;

		return 1;
	}
	private void loadSound(int track,boolean play){
		// Asking for the loaded track again does nothing, so moving between menu modes keeps the
		// music playing without a restart.
		if(track==songNumber)return;

		try{
			// Only one Player is kept; the old one is closed before the new one is made.
			if(gameMusic!=null)gameMusic.close();

			InputStream in=getClass().getResourceAsStream("/data/m"+(track));
			gameMusic=Manager.createPlayer(in,"audio/midi");
			gameMusic.setLoopCount(-1);
			
			// When sound is off the track is loaded but not started; showNotify and the option
			// screen start it later.
			if(parent.playSound>0)
			if(play)gameMusic.start();

		}catch(Exception e){
		}
		// Recorded even when loading threw, so the same track is not retried.
		songNumber=track;
	}

	private void initLevel(){
		Graphics gr;
		switch(titleMode){
			
				case NEWGAME:
				case SELECTMAN:
				case STORY:
				case OPTION:
					// The cases fall through: the menu modes reset the story and walk counters,
					// STORY also rewinds the text six lines below the top, and every case except
					// STORY then starts track 0 along with TITLE.
					if(titleMode==STORY)startLine=-6;

					storyMode=0;
					numShow=0;
					playerX=0;
			case TitleGame.TITLE:
				if(titleMode!=STORY)loadSound(0,true);
			break;

			case ENDING:
				startLine=-6;
				// The ending reloads the frame tile, label and sprites because processNext nulls
				// them when the game starts.
				encode=new SecondLoadEncodeData();

				data=encode.LoadToByteArray("/data/gm");
				tileBG=new SecondAnimation(data,8258,775,9,1);
				SecondAnimation tileM1=new SecondAnimation(data,9033,2728,36,1);
				data=null;

				// A 192x32 ground strip, one tile wider than the screen, so scrolling storyX from
				// 0 to -14 never shows a gap.
				tempTitleM1=Image.createImage(192,32);
				gr=tempTitleM1.getGraphics();
				for(int i=0;i<192;i+=16){
					gr.setClip(0,0,192,32);
					tileM1.drawImage(gr,i,0,10,true);
					gr.setClip(0,0,192,32);
					tileM1.drawImage(gr,i,16,22,true);
				}
				tileM1=null;

				data=encode.LoadToByteArray("/data/tt");
				square=new SecondAnimation(data,1371,196,2,1);
				label=Image.createImage(data,0,652);

				data=null;
				// One 64x144 block of sky tiles, copied three times across and framed with square
				// tiles on the top row and both side columns.
				Image tempImage=Image.createImage(64,144);
				gr=tempImage.getGraphics();

				for(int y=0;y<9;y++)
				for(int x=0;x<4;x++){
					gr.setClip(0,0,64,144);
					tileBG.drawImage(gr,x<<4,y<<4,skyFrame[x][y],true);
				}
				tileBG=null;

				title[3]=Image.createImage(176,144);
				gr=title[3].getGraphics();
				for(int i=0;i<3;i++)gr.drawImage(tempImage,i*64,0,0);
				for(int y=0;y<144;y+=8)
				for(int x=0;x<176;x+=8){
					if(y==0)square.drawImage(gr,x,y,1,false);
					if(x==0||x==168)square.drawImage(gr,x,y,1,false);
				}
				gr=null;


				data=null;
				data=encode.LoadToByteArray("/data/pl");
				player[0]=new SecondAnimation(data,16,827,6,1);
				player[1]=new SecondAnimation(data,843,955,6,1);
				player[2]=new SecondAnimation(data,1798,854,6,1);
				data=null;

				loadSound(0,true);
			break;

		}

		// Restarts the step timer, so the new mode's first timed step waits a full interval.
		finishTime=System.currentTimeMillis();
	}
	private void paintStory(Graphics g){
		for(int i=0;i<8;i++)	
			if(startLine+i>=0&&startLine+i<storyStr.length)
			drawThai(g,storyStr[i+startLine],88,60+(i<<4)-storyY,1,2,1,true);
	}
	protected void paint(Graphics g){

		// During the wipe-out only the stripes are drawn: 13 rows 16 pixels apart, each
		// levelFinish tall, so the screen is solid black from 16 upward.
		if(levelFinish>1){
			g.setClip(0,0,176,208);
			g.setColor(0);
			for(int i=0;i<13;i++)
				g.fillRect(0,i<<4,176,levelFinish);
			return;
		}
		g.setFont(fontS);

		// title is nulled when control passes to SamkokGame, and from then on nothing is drawn.
		if(title==null)return;

		switch(titleMode){

			case TitleGame.LOGO_SS:
				g.setClip(0,0,176,208);
				g.setColor(255,255,255);
				g.fillRect(0,0,176,208);
				g.drawImage(lg_ss,88,104,Graphics.VCENTER|Graphics.HCENTER);
			break;

			case TitleGame.LOGO_GZ:
				g.setColor(255,255,255);
				g.fillRect(0,0,176,208);
				g.drawImage(lg_gz,88,104,Graphics.VCENTER|Graphics.HCENTER);
			break;

			case TitleGame.LOGO_VT:
				g.setColor(255,255,255);
				g.fillRect(0,0,176,208);
				g.drawImage(lg_vt,88,104,Graphics.VCENTER|Graphics.HCENTER);
			break;
	
			case TitleGame.TITLE:
				g.drawImage(title[0],0,0,0);
			break;

			case TitleGame.NEWGAME:
				
				if(!showMenu){

					g.setClip(0,0,176,208);

					g.setColor(0);
					g.fillRect(0,0,176,208);

					// Borders at y 0 and 200, with side strips from y 8 to 200, frame the 176x208
					// screen.
					g.drawImage(title[1],0,0,0);
					g.drawImage(title[1],0,200,0);

					g.drawImage(title[2],0,8,0);
					g.drawImage(title[2],168,8,0);

					g.drawImage(label,136,43,0);
			
					// The cursor bobs one pixel as numTime toggles, with rows 20 pixels apart.
					item.drawImage(g,44+numTime,70+(selectNewGame)*20,2,false);
					mode_tt.drawImage(g,72,68,1,false);
					mode_tt.drawImage(g,72,88,2,false);
					mode_tt.drawImage(g,72,108,3,false);
				}else{
					// The exit prompt is drawn over the menu box; selectMenu 0 is yes and 1 is no.
					g.setClip(0,0,176,208);

					g.setColor(0);
					g.fillRect(35,68,92,71);

					drawThai(g,"แน่ใจหรือไม่",80,66,1,2,0,false);
					drawThai(g,"ใช่",70,88,1,0,0,false);
					drawThai(g,"ไม่ใช่",70,106,1,0,0,false);
					item.drawImage(g,44+numTime,90+(selectMenu)*20,2,false);
				}

			break;
			case TitleGame.OPTION:
				
				g.setClip(0,0,176,208);

				g.setColor(0);
				g.fillRect(0,0,176,208);

				g.drawImage(title[1],0,0,0);
				g.drawImage(title[1],0,200,0);

				g.drawImage(title[2],0,8,0);
				g.drawImage(title[2],168,8,0);

				g.drawImage(label,136,43,0);

				// Option rows are 16 pixels apart, starting at y 93.
				item.drawImage(g,13+numTime+24,53+selectNewGame*16+40,2,false);

				g.setClip(0,0,128,128);
				g.setColor(255,255,255);
				
				
				if(parent.playSound>0)
				drawThai(g,"เสียง : เปิด",59,90,1,0,0,false);
				else drawThai(g,"เสียง : ปิด",59,90,1,0,0,false);
				drawThai(g,"วิธีเล่น",59,106,1,0,0,false);
				mode_tt.drawImage(g,60,70,3,false);
			break;

			case TitleGame.SELECTMAN:

				g.setClip(0,0,176,208);

				g.setColor(0);
				g.fillRect(0,0,176,208);

				g.drawImage(title[1],0,0,0);
				g.drawImage(title[1],0,200,0);
				
				g.drawImage(title[2],0,8,0);
				g.drawImage(title[2],168,8,0);
				
				g.drawImage(label,136,43,0);

				// mirrored arrow on the left, normal arrow on the right
				square.effect=SecondAnimation.RIGHT;
				square.drawImage(g,45-numTime,46,2,false);
				square.effect=0;
				square.drawImage(g,115+numTime,46,2,false);
				
				
				g.setClip(0,0,167,208);
				g.setColor(255,255,255);
				drawThai(g,"ถนัด : ",45,90,1,0,0,false);
				drawThai(g,"ทักษะ: ",45,109,1,0,0,false);
				// Locked characters show question marks and a frame of pris instead of their
				// stats, story text and walking sprite.
				if(!(playerLock[selectNewGame])){
					drawThai(g,plName[selectNewGame],84,71,1,2,0,false);
					drawThai(g,plArm[selectNewGame],76,90,1,0,0,false);
					drawThai(g,plSpc[selectNewGame],76,109,1,0,0,false);
					player[selectNewGame].drawImage(g,72,37,stepPlayer[numShow],false);

					// Each character owns three lines of storyNew, starting at selectNewGame*3.
					drawThai(g,storyNew[selectNewGame*3],30,135,1,0,0,false);
					drawThai(g,storyNew[selectNewGame*3+1],30,155,1,0,0,false);
					drawThai(g,storyNew[selectNewGame*3+2],30,175,1,0,0,false);

				}else{
					g.setClip(0,0,176,208);
					g.setColor(255,255,255);
					g.drawString("???",84,71,Graphics.HCENTER|Graphics.TOP);

					g.drawString("???",76,90,0);
					g.drawString("???",76,109,0);

					pris.drawImage(g,72,37,selectNewGame,false);
				}
			break;

			case TitleGame.STORY:

				
				g.setClip(0,0,176,208);
				g.setColor(0);
				g.fillRect(0,0,176,208);

				g.drawImage(title[1],0,0,0);
				g.drawImage(title[1],0,200,0);

				g.drawImage(title[2],0,8,0);
				g.drawImage(title[2],168,8,0);

				// Modes 0 to 2 show the scrolling text; in mode 2 showTrue paints the screen white
				// on alternate steps, giving a flash. Mode 3 shows only the label.
				if(storyMode==0||storyMode==1||storyMode==2){
					paintStory(g);
					if(showTrue){
						g.setClip(0,0,176,208);
						g.setColor(255,255,255);
						g.fillRect(0,0,176,208);
					}
				}else
				if(storyMode==3)g.drawImage(label,88,104,Graphics.HCENTER|Graphics.VCENTER);
			break;
			case TitleGame.ENDING:

				g.setClip(0,0,176,208);
				g.drawImage(title[3],0,0,0);
				// The ground scrolls by storyX; the three sprites stand 19 pixels apart and start
				// 60 pixels left of playerX, so they walk in from off screen.
				g.drawImage(tempTitleM1,0+storyX,144,0);
				player[2].drawImage(g,8+playerX-60,126,stepPlayer[numShow],false);
				player[1].drawImage(g,27+playerX-60,126,stepPlayer[numShow],false);
				player[0].drawImage(g,46+playerX-60,126,stepPlayer[numShow],false);

				g.setClip(0,0,176,208);
				g.drawImage(label,136,43,0);

				g.setClip(8,16,112,53);
				g.setColor(0);
				// Credit lines are 14 pixels apart, matching the 14-pixel line step in
				// processNext.
				for(int i=0;i<8;i++)	
					if(startLine+i>=0&&startLine+i<storyCredit.length)
					drawThai(g,storyCredit[i+startLine],88,39+i*14-storyY,0,2,2,true);

				if(showNextPlayer){
					g.setClip(0,0,176,208);
					g.setColor(0);
					g.fillRect(0,176,176,32);
					drawThai(g,"ได้ตัวละครใหม่"+plName[gameLevel],nextPlayerX,185,1,0,0,false);
				}

			break;
		}
	
		// Wipe-in stripes, drawn over the frame while processNext lowers startLevel; 62 means the
		// wipe-in is finished.
		if(startLevel<62){
			g.setClip(0,0,176,208);
			g.setColor(0);
			for(int i=0;i<13;i++)
				g.fillRect(0,i<<4,176,startLevel);
		}

	}
	private void processNext(){

		// The wipe-in steps 2 pixels per loop (60, 58 ... 0); -2 is then replaced by 62, which
		// ends it. Until then nothing else advances.
		if(startLevel<=60){
			startLevel-=2;
			if(startLevel==-2)startLevel=62;
		}

		if(startLevel<62)return;
		if(levelFinish>0){

			// The wipe-out grows 2 pixels per loop; at 20 the screen is covered and the mode's
			// hand-over runs.
			levelFinish+=2;
			if(levelFinish>=20)
			switch(titleMode){

				case NEWGAME:
				case STORY:

					// Starting the game drops the title's images, strings and music before
					// SamkokGame is built.
					levelFinish=0;
					running=false;

					title=null;
					label=null;
					tempStory=null;
					mode_tt=null;
					item=null;
					square=null;
					pris=null;

					player=null;

					storyStr=null;
					encode=null;
					plName=null;
					plArm=null;
					plSpc=null;
					storyCredit=null;

					if(gameMusic!=null){
						try{gameMusic.close();
						}catch(Exception e){}
						gameMusic=null;
					}
					mainGame=new SamkokGame(parent,this);

					// In NEWGAME the wipe came from Continue, so the values from loadStage are
					// passed; after the story, the chosen index becomes a 1-based player type.
					if(titleMode!=STORY){
						mainGame.continueGame=true;
						System.out.println("plyayerT="+playerType+"weapon"+weaponMode+"/"+maxWeaponMode+"Life"+playerLife+"level"+curLevel);
						mainGame.setCurrent(playerType,weaponMode,maxWeaponMode,playerLife,curLevel);
					}else mainGame.chosenPlayerType=(byte)(selectNewGame+1);
				
					titleMode=STARTGAME;

					parent.setDisplayable(mainGame);
				break;
	
				case ENDING:
					levelFinish=0;
					// After the ending, the title reopens with a fresh wipe-in.
					startLevel=60;
				
					titleMode=TITLE;
					initLevel();
				break;
			}


		}else if(titleMode==LOGO_VT){
				// Each logo lasts 20 steps of 100 ms.
				if(System.currentTimeMillis()-finishTime>100){
					finishTime=System.currentTimeMillis();
					if(numTime>=20){
						titleMode=LOGO_GZ;
						numTime=0;
					}else numTime++;
				}
		}else if(titleMode==NEWGAME||titleMode==SELECTMAN||titleMode==OPTION){
			if(System.currentTimeMillis()-finishTime>100){
				finishTime=System.currentTimeMillis();
				// numTime toggles between 0 and 1 every 100 ms for the cursor and arrow bob, while
				// numShow cycles the walk frames.
				numTime+=(numTime<1?1:-1);
				numShow++;
				if(numShow>=4)numShow=0;
			}

		}else if(titleMode==STORY){
				// Story phases: 0 scrolls one pixel per 50 ms and moves startLine every 16 pixels
				// until it reaches 16; 1 waits a second; 2 toggles showTrue every 200 ms until
				// numShow is 8; 3 holds the label for four seconds, then starts the wipe-out.
				if(System.currentTimeMillis()-finishTime>50&&storyMode==0){
					finishTime=System.currentTimeMillis();
					storyY++;
					if(startLine==16)storyMode=1;
					else
					if(storyY==16){
						storyY=0;
						startLine++;
					}

				}else if(System.currentTimeMillis()-finishTime>1000&&storyMode==1){
					finishTime=System.currentTimeMillis();
					storyMode=2;
				}else if(System.currentTimeMillis()-finishTime>200&&storyMode==2){
					finishTime=System.currentTimeMillis();
					numShow++;
					if(!showTrue)showTrue=true;
					else showTrue=false;
					if(numShow==8)storyMode=3;
				}else if(System.currentTimeMillis()-finishTime>4000&&storyMode==3){
					finishTime=System.currentTimeMillis();
					levelFinish=2;
					numShow=0;
				}
		}else if(titleMode==STARTGAME||titleMode==ENDING){
				if(System.currentTimeMillis()-finishTime>100){			
					finishTime=System.currentTimeMillis();
					// Ending, every 100 ms: players walk while startLine is below 1, the ground
					// scrolls while playerX is from 50 to 168, and the credits rise one pixel.
					if(!realEnd){
						if(startLine<1)playerX++;
						if(playerX>=50&&playerX<=168){
							storyX-=2;
							// -16 matches 0 for a pattern of 16-pixel tiles, so the wrap is
							// seamless.
							if(storyX==-16)storyX=0;
						}

						// credits stop on the last host line while the players walk off
						if(startLine==storyCredit.length-4&&storyY==9){
								if(playerX<=223)playerX++;
								else realEnd=true;
						}else storyY++;
		
						// Every 14 pixels the next credit line moves up.
						if(storyY==14){
							storyY=0;
							startLine++;
						}

						numShow++;
						if(numShow>=4)numShow=0;

					}else {
						// Runs once the players are past playerX 223: unlocks the next character
						// or, when all are unlocked, starts the wipe-out.
						if(!showNextPlayer){
						gameLevel=Integer.parseInt(SeReg.Load("game.dat","1"));

						// game.dat holds unlocked players as bit flags: 1, 3, 7
						if(gameLevel==7){
							levelFinish=2;
							realEnd=false;
						}else {

							// Worked cases: 1 unlocks character 1 and saves 3; 3 unlocks character
							// 2 and saves 7. gameLevel then becomes 1 or 2, the plName index for
							// the banner.
							if(gameLevel==1){
								gameLevel=3;
								playerLock[1]=false;
							}else if(gameLevel==3){
								gameLevel=7;
								playerLock[2]=false;
							}

							SeReg.Save("game.dat",""+gameLevel);
							if(gameLevel==3)gameLevel=1;
							else if(gameLevel==7)gameLevel=2;
							showNextPlayer=true;
							nextPlayerX=176;
						}
						}else if(nextPlayerX>-100)nextPlayerX-=2;
						else {
							showNextPlayer=false;
							realEnd=false;
							levelFinish=2;
						}
					}
				}
			}else if(titleMode!=STARTGAME&&titleMode!=ENDING)
			if(System.currentTimeMillis()-finishTime>100){
				finishTime=System.currentTimeMillis();
				numTime++;

				if(numTime>=20&&titleMode==LOGO_GZ){
					titleMode=LOGO_SS;
					numTime=0;
				}else if(numTime>=20&&titleMode==LOGO_SS){
					titleMode=TITLE;
					initLevel();
				numTime=0;
				}else if(numTime>=50&&titleMode==TITLE){
					titleMode=NEWGAME;
					initLevel();
				numTime=0;
				}
			}
		
	}
	protected void keyReleased(int keyCode){

	}
	protected void keyPressed(int keyCode){

		int gameAction=getGameAction(keyCode);

		// Logo and title modes are the values up to TITLE; after more than 10 steps any key skips
		// to the next screen.
		if(titleMode<=TITLE){
			if(numTime>10){
				switch(titleMode){
					case LOGO_VT:titleMode=LOGO_GZ;break;
					case LOGO_SS:
						titleMode=TITLE;
						initLevel();
					break;
					case LOGO_GZ:titleMode=LOGO_SS;break;
					case TITLE:
						titleMode=NEWGAME;
						initLevel();
					break;
				}
				numTime=0;
			}
		}else if(titleMode==ENDING){
			// In the ending only the unlock banner reacts to keys, and pressing a key starts the
			// wipe-out at once.
			if(showNextPlayer){
				showNextPlayer=false;
				realEnd=false;
				levelFinish=2;
			}
		}else{
			// right soft key or '7' goes back
			if(keyCode==-7||keyCode==KEY_NUM7){
				switch(titleMode){
					// Back from options puts the cursor on the third row; back from selection sets
					// the row from showTrue; in the menu, back opens or closes the exit prompt.
					case OPTION:titleMode=NEWGAME;selectNewGame=2;break;
					case SELECTMAN:titleMode=NEWGAME;if(showTrue)selectNewGame=0;else selectNewGame=1;break;
					case NEWGAME:
						if(!showMenu){
							selectMenu=0;
							showMenu=true;
						}else showMenu=false;
					break;
				}
			}else if(keyCode!=-6&&gameAction!=FIRE){
				if(gameAction==UP){
					switch(titleMode){
						case NEWGAME:
							// Up and down clamp: menu rows stay in 0 to 2 and the prompt stays in
							// 0 to 1, while options flip between 0 and 1.
							if(showMenu)selectMenu-=(selectMenu>0?1:0);
							else selectNewGame-=(selectNewGame>0?1:0);
							break;
						case OPTION:
							selectNewGame=1-selectNewGame;
						break;
					}
				}else if(gameAction==DOWN){
					switch(titleMode){
						case NEWGAME:
							if(showMenu)selectMenu+=(selectMenu<1?1:0);
							else selectNewGame+=(selectNewGame<2?1:0);
						break;
						case OPTION:
							selectNewGame=1-selectNewGame;
						break;
						}
				}
				else if(gameAction==LEFT){
					switch(titleMode){
						case SELECTMAN:
							// Left and right wrap around the three characters: 0 going left
							// becomes 2, and 2 going right becomes 0.
							selectNewGame-=(selectNewGame>0?1:-2);
							break;
					}
				}else if(gameAction==RIGHT){
					switch(titleMode){
						case SELECTMAN:
							selectNewGame+=(selectNewGame<2?1:-2);
							break;
					}
				}
			}else {
				switch(titleMode){
					case NEWGAME:
						if(showMenu){
						if(selectMenu==0){
							// playExit stops run from repainting while the MIDlet is destroyed.
							playExit=true;
							if(parent.playSound==5){
								try{
								gameMusic.close();
								}catch(Exception e){}}
								parent.notifyDestroyed();
						}else showMenu=false;
						}else
						switch(selectNewGame){
							case 0:titleMode=SELECTMAN;selectNewGame=0;showTrue=true;break;
							case 1:
								// Continue with a save starts the wipe-out straight to the game;
								// without one it falls back to character selection, like New Game.
								if(loadStage()==1){
									levelFinish=2;
									break;
								}
								titleMode=SELECTMAN;selectNewGame=0;showTrue=true;break;
							case 2:titleMode=OPTION;selectNewGame=0;break;
						}
					break;
					case SELECTMAN:
						
						// Locked characters ignore select. With showTrue true, selection goes
						// through the story with track 1; with it false, the wipe-out starts
						// directly.
						if(!(playerLock[selectNewGame])){
							if(showTrue){	
								startLine=-6;
								titleMode=STORY;loadSound(1,true);showTrue=false;
							}else levelFinish=2;
						}
					break;
					case STORY:levelFinish=2;break;
					case OPTION:
						// Sound toggles between 5 and 0, starting or stopping the current track
						// and saving the value to sound.dat.
						if(selectNewGame==0){
							if(parent.playSound==5)parent.playSound=0;
							else parent.playSound=5;
							if(parent.playSound>0){
									try{gameMusic.start();}catch(Exception e){}
									SeReg.Save("sound.dat",""+parent.playSound);
							}else{
								try{gameMusic.stop();}catch(Exception e){}
								SeReg.Save("sound.dat",""+parent.playSound);
							}
						}else if(selectNewGame==1){
							// Music stops before the instructions screen is shown; showNotify
							// restarts it when this canvas is shown again.
							try{gameMusic.stop();}catch(Exception e){}
							parent.setDisplayable(new Instruction("วิธีเล่น",parent,this));
						}
					break;
				}
			}
		}
	}


	public void run(){
		// The thread check ends an older loop once showNotify has started a new one.
		while(running&&loop==Thread.currentThread()){
			processNext();	
			if(!playExit){
				repaint();
				serviceRepaints();
			}
			// The 10 ms sleep only paces the loop; timed steps are measured against finishTime.
			try{Thread.sleep(10);}catch(InterruptedException ioe){}
		}
	}
	protected void showNotify(){
		// A thread is started on every show and ended through running in hideNotify, or by the next
		// show's thread. Music resumes only past the logo modes.
		if(titleMode>=TITLE){
			if(parent.playSound>0)try{gameMusic.start();}
			catch(Exception e){}}
			// Drops the game reference when the title is shown again.
			mainGame=null;
			running=true;
			loop=new Thread(this);
			loop.start();
	}
	protected void hideNotify(){
		if(gameMusic!=null)try{gameMusic.stop();}
		catch(Exception e){}
		this.running=false;
	}
	// glyph advance widths, indexed by font code - 1 (ASCII from code 1, Thai from code 129)
private static final byte ADD_FONT[]= {
							4,3,5,7,6,8,8,3,4,4,7,6,3,4,3,5,6,6,6,6,6,6,6,6,6,
							6,3,3,5,6,5,5,8,8,6,6,7,5,5,6,7,4,4,6,5,8,7,7,6,7,6,6,8,7,6,8,6,6,7,4,5,
							4,6,5,3,6,6,5,6,6,5,6,6,2,3,6,2,9,6,6,6,6,4,6,5,6,6,8,6,6,6,5,3,5,6,4,0,
							0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,5,6,7,7,6,
							6,8,5,5,7,7,8,9,8,6,6,5,8,9,9,6,6,6,6,6,7,6,6,6,6,7,7,6,6,6,5,6,6,6,5,6,
							7,6,7,8,6,6,5,4,0,5,8,0,0,0,0,0,0,0,0,4,4,4,6,3,6,5,6,6,5,5,0,0,0,0,0,0,
							0,0,7,6,6,7,7,6,6,6,8,7,7,4,4,4,4,4,4
			};

	// draws text with the bitmap font; center: 0 left, 2 centered, 4 right-aligned;
	// Thai vowels and tone marks are stacked over the previous consonant
	private void drawThai(Graphics g,String text,int x,int y,int type,int center,int numClip,boolean clip){
		
		// Null text draws nothing.
		if(text==null)return;

		char tempch[]=text.toCharArray();
		int addX=0;
		int addY=0;
		int startX=x;

		int length=text.length();

		if(center!=0){
			
			int tempWidth=0;
			for(int i=0;i<length;i++){
				int code;
				// Characters below U+0E01 map to code ch-31, so a space is 1; Thai characters map
				// to ch-0x0E00+129 (3584 is 0x0E00), so U+0E01 is 130. ADD_FONT is indexed by
				// code-1.
				if(tempch[i]<0x0e01)code=tempch[i]-31;
				else code=tempch[i]-3584+129;
				tempWidth+=ADD_FONT[code-1];
			}
			
			// Centering example: a width of 40 at x 88 starts at 68; any other nonzero center
			// value leaves x unchanged.
			if(center==2)startX-=(tempWidth>>1);
			else if(center==4)startX-=tempWidth;
			else startX=x;
		}
		
		for(int i=0;i<length;i++){
			
			if(tempch[i]<0x0e01){
				// Non-Thai glyphs clear the mark offset and advance by their table width.
				addX=0;

				int code=tempch[i]-31;
				if(type==0){
					// numClip 1 and 2 set a fixed clip band before each glyph, replacing any clip
					// the caller set.
					if(numClip==1)g.setClip(0,70,176,68);
					else if(numClip==2)g.setClip(0,42,176,75);
					thaiFontB.drawImage(g,startX+addX,y,tempch[i]-31,clip);
				}else if(type==1){
					if(numClip==1)g.setClip(0,70,176,68);
					else if(numClip==2)g.setClip(0,42,176,75);
					thaiFontW.drawImage(g,startX+addX,y,tempch[i]-31,clip);
				}
		
				startX+=ADD_FONT[code-1];
			}else{
				int code=tempch[i]-3584+129;

				// Codes 201 to 206 draw at the offset left by the previous base glyph, moved 1 or
				// 2 pixels further left after certain preceding characters, also checked two back
				// when a mark sits between them.
				if(code>=201&&code<=206){
					if(i+1<length&&tempch[i+1]-3584==51)addY=0;
					if(i-1>=0)
					if(code==201||code==204){
						if(tempch[i-1]-3584==27||tempch[i-1]-3584==29)addX-=2;
						if(tempch[i-1]-3584==31)addX-=1;

						if((tempch[i-1]-3584==50)||(tempch[i-1]-3584>=53&&tempch[i-1]-3584<=59))if(i-2>=0){
							if(tempch[i-2]-3584==27||tempch[i-2]-3584==29)addX-=2;
							if(tempch[i-2]-3584==31)addX-=1;
						}
					}
				}else if(code==178||code>=181&&code<=188||code>=200&&code<=208){
					// Other codes in these ranges also draw over the previous glyph, with addY
					// reset.
					addY=0;
				}else {
					// A spacing Thai glyph draws at startX, and code 180 first pulls startX back 3
					// pixels.
					addY=0;
					addX=0;
					if(code==180)startX-=3;
				}
		

				if(type==0){
					if(numClip==1)g.setClip(0,70,176,68);
					else if(numClip==2)g.setClip(0,42,176,75);
					thaiFontB.drawImage(g,startX+addX,y+addY,code,clip);
				}else if(type==1){
					if(numClip==1)g.setClip(0,70,176,68);
					else if(numClip==2)g.setClip(0,42,176,75);
					thaiFontW.drawImage(g,startX+addX,y+addY,code,clip);
				}

				// After drawing, spacing glyphs advance startX and set addX to minus their width,
				// with addY 2, so a following mark lands on them; codes outside 0x82 to 0xE0 use a
				// fixed width of 6. Codes 185 to 187 only set addY.
				if(code<201||code>206){
					if(code>=185&&code<=187)addY=2;
					else if(code!=178&&(code<181||code>188)&&(code<200||code>208)){
						if(code>0x81&&code<0xE1){

							startX+=ADD_FONT[code-1];
							addX=-ADD_FONT[code-1];
							addY=2;
						}else {
							startX+=6;
							addX=-6;
							addY=2;
						}
					}
				}
			}
		}
		
	}


}
