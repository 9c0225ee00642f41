/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas in full-screen
 * mode. Like a Nokia phone, it reads the keys 2, 4, 6, 8 and 5 as UP, LEFT, RIGHT, DOWN and FIRE.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas rejects addCommand with IllegalStateException; this stub does not.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case KEY_NUM2: return UP;
		case KEY_NUM4: return LEFT;
		case KEY_NUM6: return RIGHT;
		case KEY_NUM8: return DOWN;
		case KEY_NUM5: return FIRE;
		}
		return super.getGameAction(keyCode);
	}
}
