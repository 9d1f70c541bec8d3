/*
 * Runs the screen flow and each frame of play. Outside the stage it shows one frame at a time of
 * the logo and cut-scene animations, moving on after a frame count or on any key, and after the
 * last CG2 frame it returns to LOGO. In STAGE mode render reads held keys for walking and the
 * wave, ticks World, checks for hero death and a cleared stage, then draws the world, snow and
 * HUD. onKeyPressed handles unpausing, restart after death, pause, jump and the number-key skills.
 * The static fields hold skills, experience, bar lengths, the message box and the music player for
 * other classes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/*
 * 游戏场景：画面流程、按键、HUD、暂停、雪花
 * 流程：logo → cg1 → 第1关 → (过关) cg2 → logo
 */
public final class GameScreen {

	public boolean paused;

	//道具图标
	public static Image niekongcaoIcon;
	public static Image longyusuipianIcon;
	public static Image lengjiajingIcon;
	public static Image linglongxiangbaoIcon;
	public static Image jineshiIcon;
	public static Image fulongdaofaIcon;
	public static Image lingdanIcon;
	public static Image shiyuezhanIcon;
	public static Image shijiaolongIcon;
	public static Image langtaotianIcon;
	public static Image nitiandaoIcon;
	public static Image baoziIcon;
	public static Image renshenIcon;
	public static Image jiuziputiIcon;
	public static Image qiannianlingzhiIcon;
	public static Image yuanqijiIcon;

	/**
	 * render and onKeyPressed check the scroll count [1] for types 8, 7 and 10, and the level [0]
	 * for type 6.
	 */
	public static int[][] levels = new int[16][2];//[类型][0] 技能等级，[类型][1] 持有卷轴
	public static int[] levelProgress = new int[16];
	public static int pendingXp;//经验
	public static int hpBarExtra;//生命条加长
	public static int energyBarExtra;//能量条加长

	static String[] message;//消息框
	private static int messageTime;
	private static boolean arrowVisible;//左软键处的箭头：暂停面板有新内容
	private static String infoText = "";//暂停面板的道具说明
	static Player music;//背景音乐

	private static final byte LOGO = 0;
	private static final byte CG1 = 1;
	private static final byte STAGE = 2;
	private static final byte CG2 = 3;
	/**
	 * Indexed by mode; the STAGE slot is null and is never read, because enter does not call
	 * showFrame for STAGE.
	 */
	private static final String[] ANIMATIONS = {"/logo/logo.anu", "/cg1/cg1.anu", null, "/cg2/cg2.anu"};
	/**
	 * Index of the last frame per mode: LOGO shows frames 0 to 8 and CG2 shows frames 0 to 10.
	 */
	private static final int[] LAST_FRAMES = {8, 4, 0, 10};

	private byte mode;
	private int frame;
	private int frameTime;
	private Image frameImage;
	private boolean heroDead;
	private Snowflake snow;

	public GameScreen()
	{
		enter(LOGO);
	}

	/*
	 * 进入画面流程的一段
	 */
	private void enter(byte m)
	{
		mode = m;
		frame = 0;
		// Each stage entry reloads level 1, which replaces World's player and pools, so a restart
		// after death begins fresh.
		if (mode == STAGE)
		{
			try
			{
				World.load(1);
				ItemEffect.loadInfo();
			}
			catch (IOException e)
			{
				// A load failure is only printed; the mode still becomes STAGE and snow and music
				// are still set up.
				System.out.println("不能装载关卡：" + e.getMessage());
			}
			snow = new Snowflake();
			heroDead = false;
			message = null;
			playMusic();
		}
		else
		{
			showFrame();
		}
	}

	private void showFrame()
	{
		frameTime = 0;
		// Only the current frame is loaded, and resetting frameTime restarts that frame's timer.
		frameImage = FrameLoader.getInstance().loadFrames(ANIMATIONS[mode], frame, 0)[0];
	}

	/*
	 * 下一帧；最后一帧之后进入下一段
	 */
	private void nextFrame()
	{
		if (frame < LAST_FRAMES[mode])
		{
			frame++;
			showFrame();
		}
		else
		{
			// mode+1 steps LOGO to CG1 and CG1 to STAGE, while CG2 wraps to LOGO; STAGE never gets
			// here, because both callers run only outside STAGE.
			enter(mode == CG2 ? LOGO : (byte) (mode + 1));
		}
	}

	/*
	 * 每帧：更新并绘制
	 */
	public void render(Graphics g)
	{
		// Returning before World.tick freezes the world while the panel is up.
		if (paused)
		{
			drawPanel(g);
			return;
		}
		if (mode != STAGE)
		{
			g.setColor(0);
			g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
			if (frameImage != null)
			{
				g.drawImage(frameImage, MainCanvas.width / 2, MainCanvas.height / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			// LOGO advances on the 5th paint of a frame (frameTime > 4); cut scenes advance on the
			// 16th.
			if (++frameTime > (mode == LOGO ? 4 : 15))
			{
				nextFrame();
			}
			return;
		}
		Actor hero = World.player;
		// Walking and the wave work only in state 0 or 1; holding either direction sets the
		// facing, and state 0 is switched to action 1.
		if (hero.ready && hero.isAlive() && (hero.state == 0 || hero.state == 1))
		{
			if (MainCanvas.keyDelay(2, 0) || MainCanvas.keyDelay(3, 0))
			{
				hero.setFacing(MainCanvas.keyDelay(2, 0));
				if (hero.state == 0)
				{
					hero.setAction((byte) 1);
				}
			}
			if (MainCanvas.keyDelay(4, 3))
			{
				// The hero is the owner, so unlink(hero) removes the wave when the hero is hit.
				World.launch((byte) 1, hero.posX, hero.posY, (byte) 1, hero.facingLeft(), hero);
			}
		}
		World.tick();
		// Fires once, when the state-5 sequence reaches its last step; heroDead then keeps the
		// message up and turns the next key into a restart.
		if (hero.state == 5 && hero.atLastStep() && !heroDead)
		{
			heroDead = true;
			showMessage("你倒下了！按任意键重新开始");
		}
		// Clear condition: spawner empty and no monster in play; returning skips drawing for this
		// frame.
		if (World.spawner.isEmpty() && World.spriteCount == 0)
		{
			pauseMusic();
			enter(CG2);
			return;
		}
		g.setColor(0x203048);
		g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
		World.draw(g);
		drawSnow(g);
		drawHud(g, hero);
	}

	/*
	 * HUD：生命条、能量条、经验、伤害数字、箭头、消息框
	 */
	private void drawHud(Graphics g, Actor hero)
	{
		drawBar(g, 14, 60 + hpBarExtra, hero.health, hero.maxHp, 0xe03030);
		drawBar(g, 24, 60 + energyBarExtra, hero.energy, hero.maxEnergy, 0x3070e0);
		g.setColor(0xffffff);
		g.drawString("经验", 4, 21 - MainCanvas.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(String.valueOf(pendingXp), 36, 21 - MainCanvas.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
		if (GameData.hitTime > 0)
		{
			g.setColor(0xff4040);
			// y = top - 16 + hitTime, so the number rises one pixel each drawn frame until hitTime
			// reaches 0.
			g.drawString("-" + GameData.hitDamage, (hero.left + hero.right) / 2, hero.top - 16 + GameData.hitTime, Graphics.BOTTOM | Graphics.HCENTER);
			GameData.hitTime--;
		}
		if (arrowVisible)
		{
			g.setColor(0xffff00);
			g.fillTriangle(4, MainCanvas.height - 16, 16, MainCanvas.height - 16, 10, MainCanvas.height - 4);
		}
		// heroDead keeps the box open even after messageTime runs out; messageTime still drops by
		// one each drawn frame.
		if (message != null && (messageTime > 0 || heroDead))
		{
			// Height is one fontHeight per line plus 8 px of padding, and the box bottom sits 24
			// px above the screen bottom.
			int h = message.length * MainCanvas.fontHeight + 8;
			int y = MainCanvas.height - 24 - h;
			g.setColor(0x000000);
			g.fillRect(10, y, MainCanvas.width - 20, h);
			g.setColor(0xffffff);
			g.drawRect(10, y, MainCanvas.width - 21, h - 1);
			for (int i = 0; i < message.length; i++)
			{
				g.drawString(message[i], 14, y + 4 + i * MainCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
			}
			messageTime--;
		}
	}

	private void drawBar(Graphics g, int y, int length, int value, int max, int color)
	{
		g.setColor(0x000000);
		g.fillRect(96, y, length, 6);
		g.setColor(color);
		// The fill is proportional, and negative values give an empty bar; e.g. length 60, value
		// 150, max 300 gives 30 px. max must be non-zero.
		g.fillRect(96, y, length * Math.max(value, 0) / max, 6);
		g.setColor(0xffffff);
		g.drawRect(96, y, length, 6);
	}

	/*
	 * 雪花：grid 每行一片 {x, y, 下落速度, 漂移, 是否存在}
	 */
	private void drawSnow(Graphics g)
	{
		Snowflake s = snow;
		// At most one new flake every third frame, and only while a slot is free; the loop fills
		// the first slot whose flag is 0.
		if (++s.timer > 2 && s.count < s.grid.length)
		{
			s.timer = 0;
			for (int i = 0; i < s.grid.length; i++)
			{
				if (s.grid[i][4] == 0)
				{
					s.grid[i][0] = GameUtil.randomInt(MainCanvas.width);
					s.grid[i][1] = 0;
					s.grid[i][2] = 2 + GameUtil.randomInt(3);
					s.grid[i][3] = GameUtil.randomInt(3) - 1;
					s.grid[i][4] = 1;
					s.count++;
					break;
				}
			}
		}
		for (int i = 0; i < s.grid.length; i++)
		{
			int[] flake = s.grid[i];
			if (flake[4] == 0)
			{
				continue;
			}
			flake[1] += flake[2];
			flake[0] += flake[3];
			if (GameUtil.randomInt(8) == 0)
			{
				flake[3] = GameUtil.randomInt(3) - 1;
			}
			// A flake that passes the bottom frees its slot; with no image, flakes still move but
			// are not drawn.
			if (flake[1] > MainCanvas.height)
			{
				flake[4] = 0;
				s.count--;
			}
			else if (s.image != null)
			{
				g.drawImage(s.image, flake[0], flake[1], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/*
	 * 暂停面板：道具说明，隐藏箭头
	 */
	private void drawPanel(Graphics g)
	{
		// Opening the panel clears the arrow, so the hint goes away until something sets it again.
		arrowVisible = false;
		g.setColor(0x101828);
		g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
		g.setColor(0xffffff);
		g.drawString("暂停", MainCanvas.width / 2, 20, Graphics.TOP | Graphics.HCENTER);
		String[] lines = GameUtil.wrapText(infoText, MainCanvas.font, MainCanvas.width - 20);
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i], 10, 50 + i * MainCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.drawString("按任意键继续", MainCanvas.width / 2, MainCanvas.height - 30, Graphics.TOP | Graphics.HCENTER);
	}

	public void onKeyPressed(int keyCode)
	{
		if (paused)
		{
			// The key that unpauses is used up and does nothing else.
			paused = false;
			if (mode == STAGE)
			{
				playMusic();
			}
			return;
		}
		if (mode != STAGE)
		{
			nextFrame();
			return;
		}
		// After death any key reloads the stage through enter(STAGE).
		if (heroDead)
		{
			pauseMusic();
			enter(STAGE);
			return;
		}
		Actor hero = World.player;
		switch (keyCode)
		{
		case -6:
		case -7:
			paused = true;
			pauseMusic();
			return;
		// Jump needs ready and alive but not state 0 or 1, unlike the skills below.
		case -1:
			if (hero.ready && hero.isAlive())
			{
				hero.jump();
			}
			return;
		}
		if (!hero.ready || !hero.isAlive() || (hero.state != 0 && hero.state != 1))
		{
			return;
		}
		// 72 px ahead in the facing direction; the key-1 skill uses half of that, 24 px above the
		// feet.
		int ahead = hero.facingLeft() ? -72 : 72;
		switch (keyCode)
		{
		case Canvas.KEY_NUM1://1 十角龙
			// Only after a successful cast does the hero change: state 18 for key 1, and for keys
			// 3 and 7 it leaves play through setAlive(false).
			if (levels[8][1] > 0 && cast(hero, 100, (byte) 6, hero.posX + ahead / 2, hero.posY - 24, (byte) 0))
			{
				hero.setState(18, false);
			}
			break;
		case Canvas.KEY_NUM3://3 十月瘴
			if (levels[7][1] > 0 && cast(hero, 50, (byte) 7, hero.posX, hero.posY, (byte) 1))
			{
				hero.setAlive(false);
			}
			break;
		case Canvas.KEY_NUM7://7 逆天刀
			if (levels[10][1] > 0 && cast(hero, 50, (byte) 35, hero.posX + ahead, hero.posY, (byte) 0))
			{
				hero.setAlive(false);
			}
			break;
		case Canvas.KEY_NUM9://9 灵蛋
			if (levels[6][0] > 0)
			{
				// The result is ignored, and the hero's state is left as it is.
				cast(hero, 30, (byte) 2, hero.posX, hero.posY, (byte) 1);
			}
			break;
		}
	}

	/*
	 * 施放技能：能量足够时放出该种类的生物并消耗能量
	 */
	private boolean cast(Actor hero, int cost, byte kind, int x, int y, byte action)
	{
		// Energy is checked before launch, and nothing is spent if no slot is free; e.g. energy
		// 120 and cost 100 leave 20.
		if (hero.energy < cost || World.launch(kind, x, y, action, hero.facingLeft(), hero) == null)
		{
			return false;
		}
		hero.energy -= cost;
		return true;
	}

	public void onKeyReleased(int keyCode)
	{
		// Releasing -3 or -4 while walking (state 1) sets action 0; presses of these keys are read
		// in render through keyDelay, not here.
		if (mode == STAGE && (keyCode == -3 || keyCode == -4) && World.player.state == 1)
		{
			World.player.setAction((byte) 0);
		}
	}

	/*
	 * 道具包 pack 中的图片 name
	 */
	public static Image loadImageFromPath(String pack, String name)
	{
		return GameUtil.loadImage(pack + "/" + name);
	}

	/*
	 * 消息框，按屏宽分行
	 */
	public static void showMessage(String text)
	{
		// Text starts at x 14 in a box from 10 to width-10, so the wrap width leaves 14 px on each
		// side.
		message = GameUtil.wrapText(text, MainCanvas.font, MainCanvas.width - 28);
		messageTime = 30;
	}

	public static void setArrowVisible(boolean visible)
	{
		arrowVisible = visible;
	}

	/*
	 * 暂停面板显示的道具说明：/info_item.bmt 中该类型的文字
	 */
	public static void loadInfoText(int type)
	{
		try
		{
			// Takes the text between "[type]" and "!!"; if the read fails, the previous infoText
			// stays.
			infoText = GameUtil.substringBetween(TextFiles.readText("/info_item.bmt"), "[" + type + "]", "!!", 0);
		}
		catch (IOException e)
		{
			System.out.println("不能装载道具说明");
		}
	}

	/*
	 * 停止背景音乐
	 */
	public static void pauseMusic()
	{
		try
		{
			if (music != null)
			{
				music.stop();
			}
		}
		catch (Exception e)
		{
			System.out.println("不能停止音乐");
		}
	}

	/*
	 * 循环播放 /bgm.mid
	 */
	private static void playMusic()
	{
		try
		{
			if (music == null)
			{
				// The player is created once and reused; a loop count of -1 repeats it with no
				// end, and start resumes after stop.
				music = Manager.createPlayer(GameScreen.class.getResourceAsStream("/bgm.mid"), "audio/midi");
				music.setLoopCount(-1);
			}
			music.start();
		}
		catch (Exception e)
		{
			System.out.println("不能播放音乐");
		}
	}
}
