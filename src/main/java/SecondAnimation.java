/*
 * Wraps an image cut into a grid of equal cells, each cell being one sprite frame. A 0-based
 * current frame steps through a 1-based startFrame..stopFrame range, moving at most once per
 * timeAnimation milliseconds. Callers read getFrame and pass it to drawImage, which turns an
 * effect code into a Sprite transform and paints that frame at the given point.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SecondAnimation {

	public static final int LEFT = 0;
	/**
	 * 8192 is 0x2000, the value drawImage treats as a mirror, so RIGHT draws the frames flipped.
	 */
	public static final int RIGHT = 8192;

	private Image image;
	public int AddX;
	public int AddY;

	public int stopFrame;
	private int CurFrame;
	public int FrameX;
	public int FrameY;
	public int startFrame;

	public int effect;

	public int curX;
	public int curY;

	private long timeAnimation;
	private long nextTime;

	private Sprite sp;

	public SecondAnimation() {
		effect = 0;
		timeAnimation = 33;
		nextTime = System.currentTimeMillis();
	}

	/**
	 * Constructor for SecondAnimation class
	 * 
	 * @param filImage
	 *            - ที่เก็บไฟล์
	 * @param framex
	 *            - จำนวนภาพ X
	 * @param framey
	 *            - จำนวนภาพ Y
	 */
	public SecondAnimation(byte filImage[], int ImageOffset, int ImageLength,
			int framex, int framey) {
		this.image = Image.createImage(filImage, ImageOffset, ImageLength);
		this.FrameX = framex;
		this.FrameY = framey;
		this.CurFrame = 0;
		this.effect = 0;
		this.timeAnimation = 33;
		this.startFrame = 1;
		// By default every cell is in the range, so a 3 by 2 grid plays frames 1 to 6.
		this.stopFrame = FrameX * FrameY;
		// Cell size is the image size divided by the grid count, for example 96 px across 4
		// columns gives 24 px frames. The Sprite below needs the image sides to be exact multiples
		// of these sizes.
		this.AddX = image.getWidth() / FrameX;
		this.AddY = image.getHeight() / FrameY;

		this.sp = new Sprite(image, AddX, AddY);

	}

	public SecondAnimation(String file, int framex, int framey) {
		try {
			this.image = Image.createImage(file);
		} catch (IOException eio) {
			System.out.println("Error No file " + eio.getMessage() + file);
		}
		this.FrameX = framex;
		this.FrameY = framey;
		this.CurFrame = 0;
		this.effect = 0;
		this.timeAnimation = 33;
		this.startFrame = 1;

		this.stopFrame = FrameX * FrameY;
		this.AddX = image.getWidth() / FrameX;
		this.AddY = image.getHeight() / FrameY;

		this.sp = new Sprite(image, AddX, AddY);

	}

	public void setTime(long time) {
		timeAnimation = time;
	}

	public long getTime() {
		return timeAnimation;
	}

	public void setFrame(int Frame) {
		CurFrame = Frame - 1; // เฟรมเริ่มนับที่ 1
	}

	public int getFrame() {
		return CurFrame + 1;
	}

	public void nextFrame() {
		// Meant to be called every loop. The frame moves only once timeAnimation ms have passed
		// since the last move (33 ms by default), so the speed does not depend on how often the
		// loop runs.
		if (((System.currentTimeMillis() - nextTime) >= timeAnimation)) {
			// Wraps from the stop frame back to the start frame: with start 2 and stop 4, CurFrame
			// runs 1, 2, 3, 1, so getFrame gives 2, 3, 4, 2.
			if (CurFrame < stopFrame - 1)
				CurFrame++;
			else
				CurFrame = startFrame - 1;
			nextTime = System.currentTimeMillis();
		}
	}

	public void preFrame() {
		if (((System.currentTimeMillis() - nextTime) >= timeAnimation)) {
			// Mirror of nextFrame. It steps backward and wraps from startFrame to stopFrame.
			if (CurFrame > startFrame - 1)
				CurFrame--;
			else {
				CurFrame = stopFrame - 1;

			}
			nextTime = System.currentTimeMillis();
		}
	}

	public void setEffect(int ef) {
		effect = ef;
	}

	public int getEffect() {
		return effect;
	}

	public void setX(int x) {
		curX = x;
	}

	public void setY(int y) {
		curY = y;
	}

	public void setStartFrame(int s) {
		startFrame = s;
	}

	public void setStopFrame(int e) {
		stopFrame = e;
	}

	public int getX() {
		return curX;
	}

	public int getY() {
		return curY;
	}

	public int getStartFrame() {
		return startFrame;
	}

	public int getStopFrame() {
		return stopFrame;
	}

	public void drawImage(Graphics g, int x, int y, int frame, boolean clip) {
		if (!clip)
			g.setClip(0, 0, 176, 208);

		// 0x5a, 0xb4 and 0x10e are 90, 180 and 270. Any code not listed leaves the sprite's
		// previous transform in place.
		switch (effect) {
		case 0x0000:
			sp.setTransform(Sprite.TRANS_NONE);
			break;
		case 0x005a:
			sp.setTransform(Sprite.TRANS_ROT90);
			break;
		case 0x00b4:
			sp.setTransform(Sprite.TRANS_ROT180);
			break;
		case 0x010e:
			sp.setTransform(Sprite.TRANS_ROT270);
			break;
		case 0x2000:
			sp.setTransform(Sprite.TRANS_MIRROR);
			break;
		}

		// The frame is 1-based, so 0, a negative value or a frame past the last draws nothing.
		if ((frame - 1) > -1 && (frame - 1) < (FrameX * FrameY)) {
			sp.setFrame((frame - 1));
			sp.setPosition(x, y);
			sp.paint(g);
		}

	}

	/**
	 * Takes the effect per call and ignores the stored field. Here 0x5a maps to ROT270 and 0x10e
	 * to ROT90, the opposite of the other overload.
	 */
	public void drawImage(Graphics g, int x, int y, int frame, int eff,
			boolean clip) {
		if (!clip)
			g.setClip(0, 0, 176, 208);
		switch (eff) {
		case 0x0000:
			sp.setTransform(Sprite.TRANS_NONE);
			break;
		case 0x005a:
			sp.setTransform(Sprite.TRANS_ROT270);
			break;
		case 0x00b4:
			sp.setTransform(Sprite.TRANS_ROT180);
			break;
		case 0x010e:
			sp.setTransform(Sprite.TRANS_ROT90);
			break;
		case 0x2000:
			sp.setTransform(Sprite.TRANS_MIRROR);
			break;
		}

		if ((frame - 1) > -1 && (frame - 1) < (FrameX * FrameY)) {
			sp.setFrame((frame - 1));
			sp.setPosition(x, y);
			sp.paint(g);
		}

	}

}// class
