/*
 * Starts the game in MicroEmulator's headless phone and lets a test drive and inspect it from its
 * own thread. start, with and restart block until the title shows, and the static last lets each
 * start end the old screen's loop first. Keys go straight to the current canvas's handlers, and
 * get, num and set reach the game's private fields by reflection.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts SamkokMID in MicroEmulator's headless phone, as the phone starts it (record store in
 * memory), and drives it with the key codes the game reads.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int STAR = 42, KEY7 = 55;
	/**
	 * Values of titleMode and, below, of SamkokGame's gameMode that tests compare with the game's
	 * fields; they must equal the game's own values.
	 */
	static final int LOGO_VT = 0, LOGO_GZ = 1, LOGO_SS = 2, TITLE = 10, NEWGAME = 20, SELECTMAN = 30, STORY = 40,
			OPTION = 60, ENDING = 90;
	static final int IN_GAME = 10, START_GAME = 11, PAUSE_MENU = 80, CONFIRM_MM = 81, CONFIRM_EX = 82, GAME_OVER = 90;

	/**
	 * Set in the constructor before its wait, so a phone whose title never showed is still stopped
	 * by the next start.
	 */
	private static Phone last;
	final SamkokMID midlet;

	private Phone(SamkokMID midlet) {
		this.midlet = midlet;
		last = this;
		waitFor("the title screen", 5000, () -> current() instanceof TitleGame);
	}

	/** A new phone with an empty record store. */
	static Phone start() {
		if (last != null) last.stop();
		Headless.main(new String[] { "--appclassloader", "system", "SamkokMID" });
		return new Phone((SamkokMID) MIDletBridge.getCurrentMIDlet());
	}

	/** A new phone whose record store holds these name, value pairs before the MIDlet starts. */
	static Phone with(String... records) {
		start();
		// Names at even indexes, values after them; an odd count ends in an
		// ArrayIndexOutOfBoundsException. The restart lets a new MIDlet read these records when it
		// starts.
		for (int i = 0; i < records.length; i += 2)
			SeReg.Save(records[i], records[i + 1]);
		return last.restart();
	}

	/** Starts the MIDlet again on the same phone; the records stay. */
	Phone restart() {
		stop();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// A new instance, so callers must use the returned phone, as TitleGameTest does with phone
		// = phone.restart().
		return new Phone((SamkokMID) MIDletBridge.getCurrentMIDlet());
	}

	/** Ends the loop of the screen shown, so that it does not run on beside the next phone. */
	void stop() {
		if (destroyed()) return;
		Displayable d = current();
		if (d instanceof TitleGame || d instanceof SamkokGame) set(d, "running", false);
	}

	/** The phone pauses the MIDlet, as for a call or a minimized window, then resumes it. */
	void pauseAndResume() {
		// Called directly on the test thread; the sleep gives the game's own thread time to act on
		// the resume before the test looks.
		midlet.pauseApp();
		midlet.startApp();
		sleep(500);
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	TitleGame title() {
		waitFor("the title screen", 5000, () -> current() instanceof TitleGame);
		return (TitleGame) current();
	}

	SamkokGame game() {
		waitFor("the game screen", 5000, () -> current() instanceof SamkokGame);
		return (SamkokGame) current();
	}

	boolean destroyed() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	void keyDown(int key) {
		Displayable d = current();
		// Runs the handler on the test thread, so the key's effect is there when the call returns
		// and asserts can follow at once; any screen but TitleGame is cast to SamkokGame.
		if (d instanceof TitleGame) ((TitleGame) d).keyPressed(key);
		else ((SamkokGame) d).keyPressed(key);
	}

	void keyUp(int key) {
		Displayable d = current();
		if (d instanceof TitleGame) ((TitleGame) d).keyReleased(key);
		else ((SamkokGame) d).keyReleased(key);
	}

	void press(int... keys) {
		for (int key : keys) {
			keyDown(key);
			// A key that quits the MIDlet gets no release.
			if (!destroyed()) keyUp(key);
		}
	}

	/** Shows the title and skips it with a key once it takes keys, into the main menu. */
	Phone menu() {
		title().setTitleMode(TITLE);
		// The title ignores keys for a while, so FIRE is repeated every 100 ms until the menu
		// opens, for at most 5 s.
		for (long end = System.currentTimeMillis() + 5000; num(title(), "titleMode") != NEWGAME;) {
			if (System.currentTimeMillis() > end) fail("no main menu");
			press(FIRE);
			sleep(100);
		}
		return this;
	}

	/** Continue from the main menu; the stage title is cut short; waits until the stage is in play. */
	SamkokGame play() {
		menu().press(DOWN, FIRE);
		SamkokGame game = game();
		set(game, "startStage", 50);
		waitFor("play", 10000, () -> num(game, "gameMode") == IN_GAME && num(game, "startLevel") == 62);
		return game;
	}

	/** The screen as the canvas paints it now. */
	int pixel(Object canvas, int x, int y) {
		Image image = Image.createImage(176, 208);
		if (canvas instanceof TitleGame) ((TitleGame) canvas).paint(image.getGraphics());
		else ((SamkokGame) canvas).paint(image.getGraphics());
		int[] rgb = new int[1];
		// Painted offscreen, so the result does not depend on what the emulator has shown; the
		// mask drops alpha, leaving 0xRRGGBB.
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(String what, long ms, Condition condition) {
		// Checks before sleeping, so a condition that already holds returns at once; otherwise it
		// polls every 10 ms.
		for (long end = System.currentTimeMillis() + ms; !condition.holds();) {
			if (System.currentTimeMillis() > end) fail("waited " + ms + " ms for " + what);
			sleep(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static int num(Object o, String name) {
		return ((Number) get(o, name)).intValue();
	}

	static void set(Object o, String name, Object value) {
		try {
			Field f = field(o, name);
			// Field.set only unboxes and widens, so an Integer cannot go into a byte or short
			// field; those two are narrowed by hand.
			if (f.getType() == byte.class) f.setByte(o, ((Number) value).byteValue());
			else if (f.getType() == short.class) f.setShort(o, ((Number) value).shortValue());
			else f.set(o, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object o, String name) {
		// The first declaration found going up the superclasses wins; setAccessible opens private
		// fields.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}
}
