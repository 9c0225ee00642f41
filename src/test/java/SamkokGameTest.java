/*
 * Each test writes a load.dat record, starts the game from it through the main menu's Continue,
 * then presses keys and checks the game's private fields and pixels. To reach a case quickly,
 * tests move the hero or lower HP, MP or a boss's HP by reflection. Arrays read with Phone.get are
 * the game's own, so conditions on them see later changes and writes reach the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/**
 * Play, started as a user starts it: Continue from the main menu with a saved load.dat record of
 * "1", hero, lives, 100 + best weapon, 100 + weapon in hand and 10 + level.
 */
public class SamkokGameTest {
	private Phone phone;
	private SamkokGame game;

	@After
	public void stop() {
		phone.stop();
	}

	/**
	 * Every call makes a new phone, so one test can start several games, as eachHeroHasItsOwnGift
	 * does.
	 */
	private void play(String save) {
		phone = Phone.with("load.dat", save);
		game = phone.play();
	}

	private int num(String field) {
		return Phone.num(game, field);
	}

	private void set(String field, Object value) {
		Phone.set(game, field, value);
	}

	private void waitFor(String what, long ms, Phone.Condition condition) {
		Phone.waitFor(what, ms, condition);
	}

	/** Moves the hero to x, facing right, on the ground row. */
	private void putHero(int x) {
		set("playerX", x);
		set("playerY", 96);
		Phone.set(Phone.get(game, "saPlayer"), "effect", 0);
	}

	/** Job 5: Continue starts the saved stage with the saved hero, lives and weapons. */
	@Test
	public void continueStartsTheSavedStage() {
		// Split as the class comment gives it: 1, hero 2, lives 2, 148 and 132 for weapons 48 and
		// 32, 14 for level 4, which the asserts below read back.
		phone = Phone.with("load.dat", "12214813214");
		phone.menu().press(Phone.DOWN, Phone.FIRE);
		game = phone.game();
		assertEquals(2, num("playerType"));
		assertEquals(2, num("playerLife"));
		assertEquals(48, num("maxWeaponMode"));
		assertEquals(32, num("weaponMode"));
		assertEquals(4, num("curLevel"));
		assertEquals(31, num("mapNumber"));
		assertEquals("12214813214", SeReg.Load("load.dat", "?"));
	}

	/** Job 5: with no saved stage Continue acts as New Game. */
	@Test
	public void continueWithoutASaveGoesToTheHeroes() {
		// The record lacks the leading 1 that marks a saved stage.
		phone = Phone.with("load.dat", "0");
		phone.menu().press(Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.SELECTMAN, Phone.num(phone.title(), "titleMode"));
	}

	/** Job 7: the stage title shows the name from /data/nm and the lives, saves, then fades into play. */
	@Test
	public void stageStartShowsItsNameSavesAndPlays() {
		phone = Phone.start().menu();
		// New Game, the first hero, then skip the prologue.
		phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
		game = phone.game();
		assertEquals(Phone.START_GAME, num("gameMode"));
		assertEquals("ด่าน 1", Phone.get(game, "stageName"));
		// Saved at the stage start: hero 1, 3 lives, both weapons 0, level 0.
		assertEquals("11310010010", SeReg.Load("load.dat", "?"));
		waitFor("the wipe-in", 2000, () -> num("startLevel") == 62);
		assertEquals("the face beside the lives", 0xf0c8a0, phone.pixel(game, 70, 108));
		waitFor("play", 10000, () -> num("gameMode") == Phone.IN_GAME);
	}

	/** Job 8: walk, jump, attack and switch weapons with '*'. */
	@Test
	public void controlsWalkJumpAttackAndSwitchWeapons() {
		// Best weapon 48, weapon in hand 16.
		play("11314811610");
		int x = num("playerX");
		phone.keyDown(Phone.RIGHT);
		waitFor("a walk", 2000, () -> num("playerX") > x + 10);
		phone.keyUp(Phone.RIGHT);
		assertEquals(0, num("playerAddX"));

		phone.press(Phone.UP);
		assertTrue((Boolean) Phone.get(game, "playerJump"));
		waitFor("the landing", 3000, () -> !(Boolean) Phone.get(game, "playerJump"));

		// From 16 each '*' steps 16 up to the best weapon, 48, then wraps to 0 and back to 16.
		int[] cycle = { 32, 48, 0, 16 };
		for (int weapon : cycle) {
			phone.press(Phone.STAR);
			assertEquals(weapon, num("weaponMode"));
		}
		phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get(game, "playerFight"));
	}

	/** Job 8: DOWN, forward, FIRE is the special; it costs 3 MP and needs more than 3. */
	@Test
	public void specialMoveCostsMagic() {
		play("11311611610");
		phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE);
		assertEquals(6, num("playerMode"));
		// The special took 3, leaving 17 of the 20 MP.
		assertEquals(17, ((byte[]) Phone.get(game, "playerMP"))[0]);

		waitFor("the special to end", 3000, () -> !(Boolean) Phone.get(game, "playerFight"));
		((byte[]) Phone.get(game, "playerMP"))[0] = 3;
		// With exactly 3 left the special is refused: the same keys give a plain attack and MP
		// stays 3.
		phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE);
		assertEquals("a plain attack", 4, num("playerMode"));
		assertEquals(3, ((byte[]) Phone.get(game, "playerMP"))[0]);
	}

	/** Job 8: the spear's special is painted at each of its steps, to its end. */
	@Test
	public void spearSpecialPaintsEveryStep() throws Exception {
		play("11314814810");
		set("running", false);
		// With the game's loop stopped the test steps processNext itself; the sleep lets the loop
		// thread see the flag first.
		Phone.sleep(100);
		phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE);
		assertEquals(9, num("playerMode"));
		Method next = SamkokGame.class.getDeclaredMethod("processNext");
		next.setAccessible(true);
		// Each step paints a frame, so a step of the special that cannot be painted fails the
		// test; the 100-step bound fails a special that never ends rather than hanging.
		for (int step = 0; (Boolean) Phone.get(game, "playerFight"); step++) {
			assertTrue(step < 100);
			phone.pixel(game, 0, 0);
			set("gameTime", 0L);
			next.invoke(game);
		}
	}

	/** Job 8: hero 1 jumps again in the air, hero 2 hits for 3, hero 3 walks 4 px a step. */
	@Test
	public void eachHeroHasItsOwnGift() {
		// The second character picks the hero: 1, 2 and 3 in these three games.
		play("11310010010");
		phone.press(Phone.UP, Phone.UP);
		assertTrue("double jump", (Boolean) Phone.get(game, "playerTempJump"));

		play("12310010010");
		phone.press(Phone.UP, Phone.UP);
		assertFalse((Boolean) Phone.get(game, "playerTempJump"));
		assertEquals(3, num("playerAttack"));

		play("13310010010");
		phone.keyDown(Phone.RIGHT);
		assertEquals(4, num("playerAddX"));
		phone.keyUp(Phone.RIGHT);
	}

	/** Job 8: 7 gives up: the hero vanishes, then comes back at the start of the stage. */
	@Test
	public void key7GivesUpAndComesBackAtTheStart() {
		play("11310010010");
		putHero(40);
		phone.press(Phone.KEY7);
		assertEquals(20, num("playerDie"));
		waitFor("the hero back", 3000, () -> num("playerDie") == 0 && num("playerX") == 0);
		// Giving up costs no life.
		assertEquals(3, num("playerLife"));
	}

	/** Job 9: walking into a weapon takes it with its name; a map item does not come back. */
	@Test
	public void walkingIntoAWeaponTakesIt() {
		play("11310010010");
		phone.keyDown(Phone.RIGHT);
		waitFor("the weapon", 5000, () -> num("weaponMode") != 0);
		phone.keyUp(Phone.RIGHT);
		assertEquals(16, num("weaponMode"));
		assertEquals(16, num("maxWeaponMode"));
		assertTrue(num("showItemName") > 0);
		assertEquals(0, num("itemNameNumber"));

		phone.press(Phone.KEY7);
		waitFor("the hero back", 3000, () -> num("playerDie") == 0 && num("playerX") == 0);
		// Slot 0 of monsterT held the weapon; -1 there after the respawn means it stayed taken.
		assertEquals(-1, ((byte[]) Phone.get(game, "monsterT"))[0]);
	}

	/** Job 9: food and pills do not fill past the maximum. */
	@Test
	public void pickupsStopAtTheMaximum() {
		play("11311611614");
		set("playerHP", 40);
		putHero(6 * 16);
		waitFor("the bun", 2000, () -> num("showItemName") > 0);
		// 45 is the full HP the other tests see; the bun from 40 ends there.
		assertEquals(45, num("playerHP"));

		((byte[]) Phone.get(game, "playerMP"))[0] = 15;
		set("showItemName", 0);
		putHero(17 * 16);
		waitFor("the pills", 2000, () -> num("showItemName") > 0);
		// Pills from 15 stop at 20, the MP the special test starts with.
		assertEquals(20, ((byte[]) Phone.get(game, "playerMP"))[0]);
	}

	/** Job 9: the armour takes a hit in place of HP. */
	@Test
	public void armourTakesTheHit() {
		play("11310010012");
		// Level 2; the armour at x 96 brings maifaHP to 15.
		putHero(6 * 16);
		waitFor("the armour", 2000, () -> num("maifaHP") == 15);
		short[] monsterX = (short[]) Phone.get(game, "monsterX");
		putHero(monsterX[1] - 12);
		waitFor("a hit", 5000, () -> num("maifaHP") < 15);
		// The hit lowered maifaHP while HP stayed at its full 45.
		assertEquals(45, num("playerHP"));
	}

	/** Job 10: an enemy walks up and hits the hero, who is stunned; two punches beat it. */
	@Test
	public void enemiesFightBack() {
		play("11310010010");
		short[] monsterX = (short[]) Phone.get(game, "monsterX");
		byte[] monsterHP = (byte[]) Phone.get(game, "monsterHP");
		int start = monsterX[1];
		waitFor("the enemy to walk", 2000, () -> monsterX[1] < start);
		putHero(monsterX[1] - 40);
		waitFor("a hit on the hero", 10000, () -> num("playerHP") < 45);
		assertEquals(2, num("playerMode"));

		// Each round puts the hero 14 px left of the enemy and punches; 300 ms lets the blow land,
		// and 10 s without a knock-out fails.
		for (long end = System.currentTimeMillis() + 10000; monsterHP[1] > 0;) {
			assertTrue("the enemy is still up", System.currentTimeMillis() < end);
			putHero(monsterX[1] - 14);
			phone.press(Phone.FIRE);
			Phone.sleep(300);
		}
		// The beaten enemy either changes type in slot 1 or gets monsterM 0.
		waitFor("the enemy to go", 2000, () -> ((byte[]) Phone.get(game, "monsterT"))[1] != 1
				|| ((byte[]) Phone.get(game, "monsterM"))[1] == 0);
	}

	/** Job 10: the thrower lobs and the shooter fires once the hero is near. */
	@Test
	public void throwerAndShooterShoot() {
		play("11310010014");
		putHero(220);
		byte[] monsterT = (byte[]) Phone.get(game, "monsterT");
		// Slots from maxMonster on are spare and hold what enemies throw and fire; the test looks
		// there for types 30 and 27.
		int spare = num("maxMonster");
		waitFor("a lob and a shot", 5000, () -> {
			boolean lob = false, shot = false;
			for (int i = spare; i < monsterT.length; i++) {
				lob |= monsterT[i] == 30;
				shot |= monsterT[i] == 27;
			}
			return lob && shot;
		});
	}

	/** Job 11: a pit fall brings the hero back at the start with the HP he had, less 2. */
	@Test
	public void pitFallRespawnsWithHpKept() {
		play("11310010012");
		set("playerHP", 30);
		// Level 2 with HP 30; at x 248 the hero drops into the pit.
		putHero(16 * 16 - 8);
		waitFor("the fall", 3000, () -> num("playerDie") > 0);
		waitFor("the hero back", 3000, () -> num("playerDie") == 0);
		assertEquals(0, num("playerX"));
		// The fall costs 2, so HP is at most 28 and the life is kept.
		assertTrue(num("playerHP") <= 28 && num("playerHP") > 0);
		assertEquals(3, num("playerLife"));
	}

	/** Job 11: empty HP costs a life and restarts the stage at its title with full HP. */
	@Test
	public void emptyHpCostsALife() {
		play("11310010012");
		set("playerHP", 2);
		// 2 HP less the fall's 2 leaves none, so a life is lost and the stage title returns with
		// HP full at 45.
		putHero(16 * 16 - 8);
		waitFor("the stage title", 5000, () -> num("gameMode") == Phone.START_GAME);
		assertEquals(2, num("playerLife"));
		assertEquals(45, num("playerHP"));
	}

	/**
	 * Job 11: with no lives left it is Game Over; a key in the first 3 s is ignored, the next one
	 * returns to the title, whatever the pause menu last showed.
	 */
	@Test
	public void gameOverReturnsToTheTitle() {
		// Lives 0, level 2.
		play("11010010012");
		// Moves the pause menu off its first row, then goes back to play, so Game Over is reached
		// with the menu state changed.
		phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_RIGHT);
		assertEquals(Phone.IN_GAME, num("gameMode"));
		set("playerHP", 2);
		putHero(16 * 16 - 8);
		waitFor("Game Over", 5000, () -> num("gameMode") == Phone.GAME_OVER);
		phone.press(Phone.FIRE);
		// A key within the first 3 s leaves the game screen up; after 3.2 s the next key goes to
		// the title.
		assertTrue(phone.current() == game);
		Phone.sleep(3200);
		phone.press(Phone.FIRE);
		assertEquals(Phone.TITLE, Phone.num(phone.title(), "titleMode"));
	}

	/** Job 12: the right end walks the hero off and loads the next stage, which is saved. */
	@Test
	public void theRightEndLoadsTheNextStage() {
		play("11310010010");
		putHero(40 * 16 - 40);
		phone.keyDown(Phone.RIGHT);
		waitFor("the next stage", 5000, () -> num("curLevel") == 1 && num("gameMode") == Phone.START_GAME);
		phone.keyUp(Phone.RIGHT);
		assertEquals(15, num("mapNumber"));
		// The save's last two digits become 11, level 1.
		assertEquals("11310010011", SeReg.Load("load.dat", "?"));
	}

	/** Hits the arena's boss from beside it until the stage is being cleared. */
	private void beatBoss(int index) {
		// The game's own array, so each round aims at where the boss stands now; Math.max keeps x
		// from going below 0.
		short[] monsterX = (short[]) Phone.get(game, "monsterX");
		// bossStageFinish leaves 0 once the boss is beaten; 10 s without that fails.
		for (long end = System.currentTimeMillis() + 10000; num("bossStageFinish") == 0;) {
			assertTrue("the boss is still up", System.currentTimeMillis() < end);
			putHero(Math.max(0, monsterX[index] - 10));
			phone.press(Phone.FIRE);
			Phone.sleep(200);
		}
	}

	/** Job 13: the arena shows its boss's HP bar; beating it shows Stage Clear and moves on. */
	@Test
	public void beatingTheArenaBossClearsTheStage() {
		play("11310010013");
		assertEquals(150, num("bossHP"));
		set("haveDraw", true);
		assertEquals("the boss's HP bar", 0xff2020, phone.pixel(game, 124, 16));
		set("bossHP", 1);
		// With bossHP 1 a single hit beats the boss.
		beatBoss(0);
		// bossStageFinish past 20 is the Stage Clear waited for; level 4 starts after it.
		waitFor("Stage Clear", 3000, () -> num("bossStageFinish") > 20);
		waitFor("the next stage", 5000, () -> num("curLevel") == 4 && num("gameMode") == Phone.START_GAME);
	}

	/** Job 13: the first arena is cleared by beating its first monster, the type 50 boss. */
	@Test
	public void firstArenaIsClearedByItsFirstMonster() {
		play("11310010011");
		// Level 1's arena starts the hero at y 64, not on the row 96 that putHero uses.
		assertEquals(64, num("playerY"));
		((byte[]) Phone.get(game, "monsterHP"))[0] = 1;
		beatBoss(0);
		waitFor("the next stage", 5000, () -> num("curLevel") == 2);
	}

	/** Start: when the phone pauses and resumes the MIDlet, the same game comes back and plays on. */
	@Test
	public void resumeBringsBackTheGame() {
		play("11310010010");
		phone.pauseAndResume();
		// The same SamkokGame object comes back rather than a new game, and it still takes keys.
		assertSame(game, phone.current());
		int x = num("playerX");
		phone.keyDown(Phone.RIGHT);
		waitFor("a walk", 2000, () -> num("playerX") > x + 10);
		phone.keyUp(Phone.RIGHT);
	}

	/** Job 14: the pause menu wraps, resumes, toggles and saves sound, and restarts from stage 1. */
	@Test
	public void pauseMenuActs() {
		// Lives 2, best 48, in hand 16, level 2, so the restart below is seen to reset lives and
		// weapon.
		play("11214811612");
		phone.press(Phone.SOFT_LEFT);
		assertEquals(Phone.PAUSE_MENU, num("gameMode"));
		// UP from the first of five rows wraps to row 4, and DOWN back to 0.
		phone.press(Phone.UP);
		assertEquals(4, num("menuSelect"));
		phone.press(Phone.DOWN);
		assertEquals(0, num("menuSelect"));
		phone.press(Phone.FIRE);
		assertEquals(Phone.IN_GAME, num("gameMode"));

		phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		// The sound row toggles: off is saved as 0, on as 5, which also sets playSound.
		assertEquals("0", SeReg.Load("sound.dat", "?"));
		phone.press(Phone.FIRE);
		assertEquals("5", SeReg.Load("sound.dat", "?"));
		assertEquals(5, phone.midlet.playSound);

		phone.press(Phone.UP, Phone.FIRE);
		assertEquals(Phone.CONFIRM_MM, num("gameMode"));
		// DOWN picks No in the confirm box, which returns to the pause menu.
		phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.PAUSE_MENU, num("gameMode"));

		phone.press(Phone.FIRE);
		assertEquals(0, num("curLevel"));
		assertEquals(3, num("playerLife"));
		assertEquals(0, num("weaponMode"));
		assertEquals(Phone.START_GAME, num("gameMode"));
	}

	/** Job 14: main menu asks first, then shows the title, which a pause and resume bring back. */
	@Test
	public void pauseMenuMainMenuShowsTheTitle() {
		play("11310010010");
		// Row 2 is Main menu.
		phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.CONFIRM_MM, num("gameMode"));
		phone.press(Phone.FIRE);
		TitleGame title = phone.title();
		assertEquals(Phone.TITLE, Phone.num(title, "titleMode"));
		phone.pauseAndResume();
		assertSame("resumed", title, phone.menu().current());
	}

	/** Job 14: exit asks first, then quits the MIDlet. */
	@Test
	public void pauseMenuExitQuits() {
		play("11310010010");
		// UP from row 0 wraps to row 4, Exit.
		phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE);
		assertEquals(Phone.CONFIRM_EX, num("gameMode"));
		phone.press(Phone.FIRE);
		Phone.waitFor("the MIDlet to be destroyed", 3000, () -> phone.destroyed());
	}

	/**
	 * Job 15: after the last stage the save is reset, the credits run, the next hero is unlocked
	 * with a banner, then the title returns.
	 */
	@Test
	public void theEndingUnlocksTheNextHero() {
		// Level 9, the last stage.
		play("11310010019");
		set("bossHP", 1);
		beatBoss(0);
		waitFor("the ending", 10000, () -> phone.current() instanceof TitleGame);
		TitleGame ending = phone.title();
		assertEquals(Phone.ENDING, Phone.num(ending, "titleMode"));
		// The save is reset to 0 as soon as the ending shows.
		assertEquals("0", SeReg.Load("load.dat", "?"));

		// Once the credits move, the test jumps them to their last four lines to reach the banner
		// sooner.
		waitFor("the credits to scroll", 3000, () -> Phone.num(ending, "startLine") > -6);
		Phone.set(ending, "playerX", 223);
		Phone.set(ending, "startLine", ((String[]) Phone.get(ending, "storyCredit")).length - 4);
		Phone.set(ending, "storyY", 9);
		waitFor("the banner", 3000, () -> (Boolean) Phone.get(ending, "showNextPlayer"));
		// game.dat 3 unlocks hero 2, as TitleGameTest also checks.
		assertEquals("3", SeReg.Load("game.dat", "?"));
		assertFalse(((boolean[]) Phone.get(ending, "playerLock"))[1]);
		phone.press(Phone.FIRE);
		waitFor("the title", 3000, () -> Phone.num(ending, "titleMode") == Phone.TITLE);
	}
}
