/*
 * Drives the title screen from the first logo to play: the logos and title, the main menu and its
 * exit box, hero selection with locks from game.dat, the prologue and the options. mode and
 * selected read titleMode and selectNewGame from whichever TitleGame is current, after waiting for
 * one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Test;

public class TitleGameTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	private int mode() {
		return Phone.num(phone.title(), "titleMode");
	}

	private int selected() {
		return Phone.num(phone.title(), "selectNewGame");
	}

	/** Job 1: three logos, the title picture, then the menu; each skipped with a key after about 1 s. */
	@Test
	public void startShowsTheLogosTheTitleThenTheMenu() {
		phone = Phone.start();
		TitleGame title = phone.title();
		assertEquals(Phone.LOGO_VT, mode());
		// Keys are tried only after the wipe-in ends.
		Phone.waitFor("the wipe-in", 2000, () -> Phone.num(title, "startLevel") == 62);
		phone.press(Phone.FIRE);
		assertEquals("a key in the first second is ignored", Phone.LOGO_VT, mode());
		int[] order = { Phone.LOGO_GZ, Phone.LOGO_SS, Phone.TITLE, Phone.NEWGAME };
		for (int next : order) {
			// Waited for before each press, since a press before numTime passes 10 is not taken.
			Phone.waitFor("the key to be taken", 3000, () -> Phone.num(title, "numTime") > 10);
			phone.press(Phone.FIRE);
			assertEquals(next, mode());
		}
		Phone.sleep(150);
		// Sampled 150 ms later so a menu frame has been drawn; one point must be black and the
		// first row's must not.
		assertEquals("the menu is drawn on black", 0, phone.pixel(title, 100, 150));
		assertNotEquals("the first menu row", 0, phone.pixel(title, 80, 72));
	}

	/** Job 1: left alone, the logos and the title move on by themselves. */
	@Test
	public void logosAndTitleMoveOnByThemselves() {
		phone = Phone.start();
		// 15 s covers the timers of all the screens before the menu.
		Phone.waitFor("the main menu", 15000, () -> mode() == Phone.NEWGAME);
	}

	/** Job 2: up and down move over the three rows; back asks first; No closes the box, Yes quits. */
	@Test
	public void mainMenuMovesAndExitAsksFirst() {
		phone = Phone.start().menu();
		phone.press(Phone.UP);
		// UP on the first row stays there and three DOWNs stop at row 2: the menu does not wrap,
		// unlike the heroes.
		assertEquals(0, selected());
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(2, selected());
		phone.press(Phone.UP);
		assertEquals(1, selected());

		phone.press(Phone.SOFT_RIGHT);
		assertTrue((Boolean) Phone.get(phone.title(), "showMenu"));
		// DOWN moves to No.
		phone.press(Phone.DOWN, Phone.FIRE);
		assertFalse("No closes the box", (Boolean) Phone.get(phone.title(), "showMenu"));
		assertFalse(phone.destroyed());

		phone.press(Phone.KEY7, Phone.FIRE);
		Phone.waitFor("the MIDlet to be destroyed", 3000, () -> phone.destroyed());
	}

	/** Job 3: left and right wrap over the heroes; a locked hero can't be confirmed; back to the menu. */
	@Test
	public void characterSelectWrapsAndKeepsLockedHeroes() {
		phone = Phone.start().menu();
		phone.press(Phone.FIRE);
		assertEquals(Phone.SELECTMAN, mode());
		// LEFT from the first hero wraps to the third.
		phone.press(Phone.LEFT);
		assertEquals(2, selected());
		phone.press(Phone.FIRE);
		assertEquals("hero 3 is locked", Phone.SELECTMAN, mode());
		phone.press(Phone.RIGHT);
		assertEquals(0, selected());
		phone.press(Phone.RIGHT);
		assertEquals(1, selected());
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(Phone.NEWGAME, mode());
		assertEquals("back highlights New Game", 0, selected());
	}

	/** Job 3: game.dat 3 unlocks hero 2, 7 also hero 3. */
	@Test
	public void gameDatUnlocksHeroes() {
		phone = Phone.with("game.dat", "3");
		boolean[] lock = (boolean[]) Phone.get(phone.title(), "playerLock");
		assertFalse(lock[1]);
		assertTrue(lock[2]);
		// FIRE on New Game, RIGHT to hero 2, and FIRE is accepted since hero 2 is open, so the
		// prologue starts.
		phone.menu().press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
		assertEquals(Phone.STORY, mode());

		// Phone.with stops the previous phone before starting the next.
		phone = Phone.with("game.dat", "7");
		lock = (boolean[]) Phone.get(phone.title(), "playerLock");
		assertFalse(lock[2]);
	}

	/** Job 4: the prologue scrolls; FIRE skips it and play starts with the chosen hero at stage 1. */
	@Test
	public void storyScrollsThenPlayStartsWithTheHero() {
		phone = Phone.start().menu();
		phone.press(Phone.FIRE, Phone.FIRE);
		assertEquals(Phone.STORY, mode());
		TitleGame title = phone.title();
		// Waits for the text to move, so the skip is tried mid-scroll.
		Phone.waitFor("the story to scroll", 3000, () -> Phone.num(title, "startLine") > -6);
		assertEquals(Phone.STORY, mode());
		phone.press(Phone.FIRE);
		SamkokGame game = phone.game();
		assertEquals(1, Phone.num(game, "playerType"));
		assertEquals(0, Phone.num(game, "curLevel"));
		assertEquals(Phone.START_GAME, Phone.num(game, "gameMode"));
	}

	/** Job 6: sound on and off is saved and read at the next start; How to play and back. */
	@Test
	public void optionsSaveSoundAndShowHowToPlay() throws Exception {
		phone = Phone.start().menu();
		// Options is the third row.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.OPTION, mode());
		// Sound starts off in a fresh store, so the first FIRE turns it on: 5 in playSound and in
		// sound.dat.
		phone.press(Phone.FIRE);
		assertEquals(5, phone.midlet.playSound);
		assertEquals("5", SeReg.Load("sound.dat", "?"));
		phone.press(Phone.FIRE);
		assertEquals("0", SeReg.Load("sound.dat", "?"));

		TitleGame options = phone.title();
		phone.press(Phone.DOWN, Phone.FIRE);
		Phone.waitFor("the instructions", 3000, () -> phone.current() instanceof Instruction);
		Instruction help = (Instruction) phone.current();
		// The instructions' back command is fired by hand.
		help.commandAction((Command) Phone.get(help, "back"), help);
		Phone.waitFor("the options again", 3000, () -> phone.current() == options);
		assertEquals(Phone.OPTION, mode());

		// restart gives a new MIDlet, which reads 0 from sound.dat.
		phone = phone.restart();
		assertEquals(0, phone.midlet.playSound);
	}
}
