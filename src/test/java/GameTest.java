/*
 * Runs the game classes on a headless MicroEmulator device and checks them through an off-screen
 * 240×320 image and the static state of World and GameScreen. Tests either drive a MainCanvas with
 * key presses and paint calls or load level 1 and call World.tick directly. Pixel checks rely on
 * known colours: the ground near the bottom, the centre of logo and cut-scene frames, HUD bars,
 * arrow and flash. Static state outlives each test, so fresh() resets skills, experience and the
 * hp bar extra before every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/*
 * 游戏自己的代码在 MicroEmulator 的无界面设备上运行
 */
public class GameTest {

	private static final int GROUND = 0x7a5230;
	private static Image screen;
	private static Graphics g;

	@BeforeClass
	public static void device()
	{
		// The headless device starts once, before any Image or Display use.
		Headless.main(new String[0]);
		screen = Image.createImage(240, 320);
		g = screen.getGraphics();
	}

	@Before
	public void fresh()
	{
		GameScreen.levels = new int[16][2];
		GameScreen.pendingXp = 0;
		GameScreen.hpBarExtra = 0;
	}

	@Test
	public void startShowsLogoThenCutSceneThenStage() throws Exception
	{
		GameMIDlet midlet = new GameMIDlet();
		midlet.startApp();
		// Waits up to 100 × 20 ms for the MIDlet to set its canvas.
		for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++)
		{
			Thread.sleep(20);
		}
		MainCanvas canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
		midlet.destroyApp(true);
		Thread.sleep(300);
		String seen = "";
		for (int i = 0; i < 200; i++)
		{
			canvas.paint(g);
			// S when ground shows at the bottom, L when the centre's blue byte is 0xc8, else C;
			// each change is recorded once, so "LCS" means logo, cut scene, then stage, in that
			// order.
			char phase = pixel(120, 300) == GROUND ? 'S' : (pixel(120, 160) & 0xff) == 0xc8 ? 'L' : 'C';
			if (!seen.endsWith(String.valueOf(phase)))
			{
				seen += phase;
			}
		}
		assertEquals("LCS", seen);
	}

	@Test
	public void heldKeysWalkJumpAndRepeatTheWave()
	{
		MainCanvas canvas = canvasOnStage();
		Actor hero = World.player;
		paint(canvas, 2);
		int x = hero.posX;
		canvas.keyPressed(-3);
		paint(canvas, 3);
		// Three paints with -3 held should move the hero at least 12 px to the left.
		assertTrue(hero.posX <= x - 12);
		canvas.keyReleased(-3);
		assertEquals(0, hero.state);
		press(canvas, -1);
		paint(canvas, 2);
		assertTrue(hero.posY < hero.targetY);
		paint(canvas, 10);
		// Holding -5 through eight paints should leave exactly two live waves owned by the hero.
		canvas.keyPressed(-5);
		paint(canvas, 8);
		canvas.keyReleased(-5);
		int waves = 0;
		for (int i = 0; i < World.launched.length; i++)
		{
			if (World.launched[i].isAlive() && World.launched[i].kind == 1 && World.launched[i].owner == hero)
			{
				waves++;
			}
		}
		assertEquals(2, waves);
	}

	@Test
	public void hideNotifyStopsWorldAndMusicAndAKeyResumes()
	{
		MainCanvas canvas = canvasOnStage();
		GameScreen.setArrowVisible(true);
		paint(canvas, 2);
		assertEquals(Player.STARTED, GameScreen.music.getState());
		// The arrow triangle spans (4,304)-(16,304)-(10,316) on a 320-high screen.
		assertEquals(0xffff00, pixel(10, 308));
		canvas.hideNotify();
		int time = World.player.actionTime;
		paint(canvas, 5);
		// An unchanged actionTime over five paints shows that the world did not tick while hidden.
		assertEquals(time, World.player.actionTime);
		assertEquals(Player.PREFETCHED, GameScreen.music.getState());
		// This key only unpauses; the next paint ticks exactly once.
		press(canvas, Canvas.KEY_NUM5);
		paint(canvas, 1);
		assertEquals(time + 1, World.player.actionTime);
		assertEquals(Player.STARTED, GameScreen.music.getState());
		assertTrue(pixel(10, 308) != 0xffff00);
	}

	@Test
	public void longMessageIsWrappedToTheScreen()
	{
		GameScreen.showMessage("得到十角龙");
		assertEquals(1, GameScreen.message.length);
		GameScreen.showMessage("吃下包子\n生命恢复30点");
		assertEquals("吃下包子", GameScreen.message[0]);
		assertEquals("生命恢复30点", GameScreen.message[1]);
		String text = "得到十角龙：按1键施放十角龙爆，消耗能量，敌人全部倒下，十角龙的威力随技能等级增长";
		GameScreen.showMessage(text + text);//两遍：在哪种字体下都比消息框宽
		assertTrue(GameScreen.message.length > 1);
		for (int i = 0; i < GameScreen.message.length; i++)
		{
			// The same limit as showMessage: screen width 240 minus 28.
			assertTrue(MainCanvas.font.stringWidth(GameScreen.message[i]) <= 240 - 28);
		}
	}

	@Test
	public void clearedStageLeadsToTheEndingAndBackToTheLogo()
	{
		MainCanvas canvas = canvasOnStage();
		World.spawnAt(World.player.posX + 200, World.player.targetY, true);
		World.spawner.flush();
		paint(canvas, 2);
		assertEquals(GROUND, pixel(120, 300));
		World.sprites[0].dead = true;
		paint(canvas, 10);
		// 0x403c80 is the centre of the first CG2 frame, and a PREFETCHED player means the music
		// was stopped.
		assertEquals(0x403c80, pixel(120, 160));
		assertEquals(Player.PREFETCHED, GameScreen.music.getState());
		// Eleven presses step through CG2 frames 1 to 10 and then wrap to LOGO, whose centre is
		// 0x2828c8.
		for (int i = 0; i < 11; i++)
		{
			press(canvas, -5);
		}
		paint(canvas, 1);
		assertEquals(0x2828c8, pixel(120, 160));
	}

	@Test
	public void deadHeroShowsAMessageAndAKeyRestarts()
	{
		MainCanvas canvas = canvasOnStage();
		Actor hero = World.player;
		hero.health = 0;
		hero.setState(5, false);
		paint(canvas, 6);
		assertTrue(GameScreen.message[0].startsWith("你倒下了"));
		press(canvas, Canvas.KEY_NUM5);
		// Restart replaces the player through World.load, so a different object with full health
		// is expected.
		assertTrue(World.player != hero);
		assertEquals(World.player.maxHp, World.player.health);
	}

	@Test
	public void breakingTheNestFlushesTheSpawner() throws Exception
	{
		World.load(1);
		ticks(40);
		assertTrue(World.spriteCount > 0);
		Creature nest = placed(5);
		// A wave owned by the hero, launched 24 px below the kind-5 placed creature.
		World.launch((byte) 1, nest.posX, nest.posY + 24, (byte) 1, false, World.player);
		ticks(20);
		assertEquals(5, nest.action);
		assertTrue(World.spawner.isEmpty());
		int monsters = World.spriteCount;
		ticks(100);
		// With the spawner empty, a hundred more ticks add no monsters.
		assertEquals(monsters, World.spriteCount);
	}

	@Test
	public void monsterAttackHurtsOnceWhileNotReadyAndKillsAtZero() throws Exception
	{
		World.load(1);
		Actor hero = World.player;
		ticks(2);
		World.spawnAt(hero.posX + 30, hero.posY, true);
		int health = hero.health;
		attack(hero);
		assertTrue(hero.health < health);
		assertEquals(6, hero.state);
		assertFalse(hero.ready);
		health = hero.health;
		// A second attack inside the state-6 window must not lower health.
		attack(hero).setAlive(false);
		assertEquals(health, hero.health);
		ticks(5);
		assertTrue(hero.ready);
		hero.health = 1;
		attack(hero);
		// Damage is clamped to the remaining 1 point, and the hero goes to state 5.
		assertEquals(0, hero.health);
		assertEquals(5, hero.state);
	}

	@Test
	public void waveBreaksTheBlockAndOpensItsTiles() throws Exception
	{
		World.load(1);
		Actor hero = World.player;
		hero.targetX = 340;
		hero.reset();
		ticks(1);
		World.launch((byte) 1, hero.posX, hero.posY, (byte) 1, false, hero);
		ticks(10);
		// Column 15 rows 10 and 11 are opened and row 9 stays solid, so the wave's box reaches two
		// tile rows.
		assertFalse(World.map.hasTile((byte) 0, (byte) 1, 15, 11));
		assertFalse(World.map.hasTile((byte) 0, (byte) 1, 15, 10));
		assertTrue(World.map.hasTile((byte) 0, (byte) 1, 15, 9));
		hero.setAction((byte) 1);
		ticks(20);
		assertTrue(hero.posX > 400);
	}

	@Test
	public void xpOrbFliesToTheCounterAndAddsXp() throws Exception
	{
		World.load(1);
		ticks(1);
		Actor hero = World.player;
		Creature orb = World.launch((byte) 4, hero.posX, hero.posY - 12, (byte) 0, false, null);
		for (int i = 0; i < 60 && orb.isAlive(); i++)
		{
			ticks(1);
		}
		assertFalse(orb.isAlive());
		// One orb adds 5 to 7 experience.
		assertTrue(GameScreen.pendingXp >= 5 && GameScreen.pendingXp <= 7);
		assertTrue(World.xpFlash.isAlive());
	}

	@Test
	public void blastKillsTheMonstersInPlayAndFreesTheHero()
	{
		MainCanvas canvas = canvasOnStage();
		Actor hero = World.player;
		paint(canvas, 2);
		World.spawnAt(hero.posX + 150, hero.posY, true);
		World.spawnAt(hero.posX + 180, hero.posY, true);
		GameScreen.levels[8][1] = 1;
		int energy = hero.energy;
		press(canvas, Canvas.KEY_NUM1);
		assertEquals(18, hero.state);
		assertFalse(hero.ready);
		assertTrue(hero.energy < energy);
		paint(canvas, 24);
		assertEquals(0, World.spriteCount);
		assertTrue(hero.ready);
	}

	@Test
	public void portalPutsTheHeroWhereItEnded()
	{
		MainCanvas canvas = canvasOnStage();
		Actor hero = World.player;
		paint(canvas, 2);
		GameScreen.levels[7][1] = 1;
		int x = hero.posX;
		press(canvas, Canvas.KEY_NUM3);
		assertFalse(hero.isAlive());
		Creature portal = World.launched[0];
		assertEquals(7, portal.kind);
		for (int i = 0; i < 60 && !hero.isAlive(); i++)
		{
			paint(canvas, 1);
		}
		assertTrue(hero.isAlive() && hero.ready);
		assertEquals(portal.posX, hero.posX);
		// The hero comes back at the portal's x, at least 48 px ahead of where it started.
		assertTrue(hero.posX > x + 48);
	}

	@Test
	public void pickingUpItemsHealsAndAddsScrollsUpToThree() throws Exception
	{
		World.load(1);
		ItemEffect.loadInfo();
		ticks(1);
		Actor hero = World.player;
		hero.health = hero.maxHp - 10;
		pickUp(11, 30);
		// A heal of 30 with 10 missing stops at maxHp.
		assertEquals(hero.maxHp, hero.health);
		GameScreen.levels[8][1] = 2;
		pickUp(8, 1);
		// The scroll count is capped at 3.
		assertEquals(3, GameScreen.levels[8][1]);
		pickUp(8, 1);
		assertEquals(3, GameScreen.levels[8][1]);
		assertTrue(GameScreen.message[0].startsWith("得到十角龙"));
	}

	@Test
	public void hudShowsTheBarsAndSnowFalls()
	{
		MainCanvas canvas = canvasOnStage();
		paint(canvas, 40);
		// The hp bar runs from x 96 with length 60, so x 150 lies inside a full bar.
		assertEquals(0xe03030, pixel(150, 16));
		World.player.health = World.player.maxHp / 2;
		GameScreen.hpBarExtra = 30;
		paint(canvas, 1);
		// Extra 30 gives length 90, and half health fills 45 px (96 to 141): red at 135 and black
		// at 150.
		assertEquals(0xe03030, pixel(135, 16));
		assertEquals(0, pixel(150, 16));
		int snow = 0;
		for (int y = 40; y < 250; y++)
		{
			for (int x = 30; x < 240; x++)
			{
				if (pixel(x, y) == 0xffffff)
				{
					snow++;
				}
			}
		}
		assertTrue(snow > 0);
		World.setFlag(1, true);
		paint(canvas, 1);
		World.setFlag(1, false);
		assertEquals(0xffffff, pixel(120, 160));
	}

	private static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off so that colours compare as plain RGB.
		return rgb[0] & 0xffffff;
	}

	/*
	 * 新画布：按键跳过 logo 与 cg1，进入第1关
	 */
	private static MainCanvas canvasOnStage()
	{
		MainCanvas canvas = new MainCanvas();
		// Nine presses pass LOGO frames 0 to 8, four more pass CG1 frames 1 to 4, and the
		// fourteenth enters STAGE.
		for (int i = 0; i < 14; i++)
		{
			press(canvas, -5);
		}
		return canvas;
	}

	private static void press(MainCanvas canvas, int key)
	{
		canvas.keyPressed(key);
		// Releasing right away leaves no key held for render's held-key checks.
		canvas.keyReleased(key);
	}

	private static void paint(MainCanvas canvas, int n)
	{
		for (int i = 0; i < n; i++)
		{
			canvas.paint(g);
		}
	}

	private static void ticks(int n)
	{
		for (int i = 0; i < n; i++)
		{
			World.tick();
		}
	}

	private static Creature placed(int kind)
	{
		for (int i = 0; i < World.placed.length; i++)
		{
			if (World.placed[i].kind == kind)
			{
				return World.placed[i];
			}
		}
		return null;
	}

	/*
	 * 怪物在英雄面前发出攻击(种类14)，一帧
	 */
	private static Creature attack(Actor hero)
	{
		// A kind-14 shot 14 px ahead and 20 px up, owned by the first monster slot, is run for one
		// tick.
		Creature shot = World.launch((byte) 14, hero.posX + 14, hero.posY - 20, (byte) 0, true, World.sprites[0]);
		shot.setAttack(0);
		ticks(1);
		return shot;
	}

	private static void pickUp(int type, int value)
	{
		ItemEffect item = new ItemEffect();
		item.setItem((byte) type, value, World.player.posX, World.player.posY);
		// The test applies the item by drawing it once at the hero's position.
		item.draw(g);
	}
}
