import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class SamkokMID extends MIDlet {

	private Display display = null; /* Display ของระบบ */
	private TitleGame titleGame = null;
	private SamkokGame samkokGame = null;
	public int playSound;
	/* ตรงนี้เป็นการ new ตัว Class TitleGame */
	public SamkokMID() {
		// setDisplayable keeps titleGame or samkokGame as the screen shown, so startApp brings it
		// back.
		titleGame = new TitleGame(this, null);
		titleGame.setTitleMode(0);
	}

	public void startApp() {
		// The Display is fetched once and reused on every resume. setDisplayable must not run
		// before the first startApp.
		if (display == null) {
			display = Display.getDisplay(this);
		}

		/* ไฟหน้าจอ */
		DeviceControl.setLights(0, 100);

		/* ถ้า titleGame ไม่เป็น null */
		if (titleGame != null) {
			/* ใส่ค่าอัน titleGame ให้กับ setDisplayable(Displayable) */
			setDisplayable(titleGame);
		} else {
			/* ใส่ค่าอัน samkokGame ให้กับ setDisplayable(Displayable) */
			setDisplayable(samkokGame);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/* สร้างอันเดียวกันกับ setCurrent(Displayable) */
	public void setDisplayable(Displayable dl) {
		if (dl instanceof TitleGame) {
			titleGame = (TitleGame) dl;
		} else if (dl instanceof SamkokGame) {
			samkokGame = (SamkokGame) dl;
			titleGame = null;
		}
		// MicroEmulator hides a screen set again after showing it, which ends its loop, so the
		// screen already shown is left as it is.
		if (display.getCurrent() != dl) {
			display.setCurrent(dl);
		}
	}
	
} /* ปิด Class SamkokMID */
