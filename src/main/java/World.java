/*
 * Holds all level state in static fields and runs it. load builds the map, spawner, hero, fixed
 * pools of 8 monsters and 32 launched creatures, the placed creatures and the drop table from a
 * stage text file. tick moves the hero and monsters, aims the camera, refreshes screen boxes, then
 * runs every creature list twice: positions first, then actions. The collision helpers compare
 * those screen boxes. Finally tick drops loot for dead monsters and moves them out of the live
 * range. Pool slots are reused: a slot is free whenever its object is not alive.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/*
 * 世界：地图、英雄、怪物、生物、道具与镜头
 * 坐标为世界像素；toScreenX/toScreenY 减去镜头得到屏幕像素
 */
public final class World {

	public static TileMap map;
	public static Actor player;//英雄
	public static Creature partner;//宠物(种类2)停下时出现的伙伴(种类3)
	public static Creature xpFlash;//经验计数处的闪光(种类9，屏幕坐标)
	public static Spawner spawner;
	/**
	 * Live monsters are packed at the front; a removed one is swapped with the last live monster.
	 */
	public static Actor[] sprites;//怪物池，[0, spriteCount) 在场
	public static int spriteCount;
	public static Creature[] placed;//关卡放置的生物
	public static int placedCount;
	/**
	 * launchedCount is the highest slot used plus one; nothing here lowers it.
	 */
	public static Creature[] launched;//游戏中产生的生物池：攻击、技能、火花、经验球
	public static int launchedCount;

	private static Creature[] singles;//partner 与 xpFlash
	private static ItemEffect[] items;
	private static Record[] drops;//掉落表
	private static boolean[] flags = new boolean[4];
	private static int cameraX;
	private static int cameraY;
	private static byte cameraMode;//1 镜头跟随英雄，0 固定

	/*
	 * 载入第 n 关：/stage_n.bmt
	 */
	public static void load(int n) throws IOException
	{
		String text = TextFiles.readText("/stage_" + n + ".bmt");
		map = new TileMap(GameUtil.substringBetween(text, "[map]", "[/map]", 0));
		spawner = new Spawner(Integer.parseInt(GameUtil.substringBetween(text, "[monsters]", "[/monsters]", 0)));
		int[] start = TextFiles.readInts(GameUtil.substringBetween(text, "[hero]", "[/hero]", 0));
		player = new Actor();
		player.setAnimation(GameData.units[0]);
		player.setBox(10, 10, 44, 0);
		// Tile cells are 24 px: x is the tile centre and y the tile's bottom edge, e.g. start (3,
		// 9) gives 84 and 240.
		player.targetX = start[0] * 24 + 12;
		player.targetY = (start[1] + 1) * 24;
		player.health = player.maxHp = 300;
		player.energy = player.maxEnergy = 200;
		player.reset();
		player.setAlive(true);
		sprites = new Actor[8];
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i] = new Actor();
			sprites[i].setAnimation(GameData.units[1]);
			sprites[i].setBox(10, 10, 36, 0);
			sprites[i].maxHp = 20;
		}
		spriteCount = 0;
		launched = new Creature[32];
		for (int i = 0; i < launched.length; i++)
		{
			launched[i] = new Creature();
		}
		launchedCount = 0;
		partner = new Creature();
		partner.setKind((byte) 3);
		xpFlash = new Creature();
		xpFlash.setKind((byte) 9);
		// Placed at screen coordinates (36, 21) beside GameScreen's XP number, but not alive yet.
		spawn(xpFlash, 36, 21, (byte) 0, false, false, (byte) 1, true);
		singles = new Creature[] {partner, xpFlash};
		cameraMode = 1;
		// Cleared on every load so that a white flash cannot carry over into a restart.
		flags = new boolean[4];
		aim(player.posX, player.posY);
		int[] layout = TextFiles.readInts(GameUtil.substringBetween(text, "[creatures]", "[/creatures]", 0));
		// Four ints per creature: kind, column, row, action; a trailing partial group is dropped
		// by integer division.
		placedCount = layout.length / 4;
		placed = new Creature[placedCount];
		for (int i = 0; i < placedCount; i++)
		{
			placed[i] = new Creature();
			placed[i].setKind((byte) layout[i * 4]);
			spawn(placed[i], layout[i * 4 + 1] * 24 + 12, (layout[i * 4 + 2] + 1) * 24, (byte) layout[i * 4 + 3], false, true, (byte) 0, true);
		}
		int[] table = TextFiles.readInts(GameUtil.substringBetween(text, "[drops]", "[/drops]", 0));
		// Five ints per record: stage, slot, rarity, type, amount.
		drops = new Record[table.length / 5];
		for (int i = 0; i < drops.length; i++)
		{
			drops[i] = new Record();
			drops[i].stage = (byte) table[i * 5];
			drops[i].slot = (byte) table[i * 5 + 1];
			drops[i].rarity = (byte) table[i * 5 + 2];
			drops[i].type = (byte) table[i * 5 + 3];
			drops[i].amount = (short) table[i * 5 + 4];
		}
		items = new ItemEffect[8];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = new ItemEffect();
		}
	}

	/*
	 * 一帧：英雄与怪物移动，镜头，刷新屏幕包围盒，生物行动，死亡的怪物离场
	 */
	public static void tick()
	{
		if (player.isAlive())
		{
			player.update();
		}
		for (int i = 0; i < spriteCount; i++)
		{
			sprites[i].update();
		}
		if (cameraMode == 1)
		{
			aim(player.posX, player.posY);
		}
		// Screen boxes are set after aim, so they match this frame's camera.
		player.setScreenPosition(toScreenX(player.posX), toScreenY(player.posY));
		for (int i = 0; i < spriteCount; i++)
		{
			sprites[i].setScreenPosition(toScreenX(sprites[i].posX), toScreenY(sprites[i].posY));
		}
		// Every list is positioned before any creature acts, so an action sees the current box of
		// every creature.
		run(placed, false);
		run(launched, false);
		run(singles, false);
		run(placed, true);
		run(launched, true);
		run(singles, true);
		// Going backwards keeps the swap correct: the monster moved into i comes from a higher
		// index already checked. E.g. count 3 with index 1 dead gives sprites[1]=old [2],
		// sprites[2]=dead monster, count 2.
		for (int i = spriteCount - 1; i >= 0; i--)
		{
			Actor monster = sprites[i];
			if (monster.state == 5 && monster.atLastStep())
			{
				drop(monster);
				monster.setAlive(false);
			}
			if (!monster.isAlive())
			{
				sprites[i] = sprites[--spriteCount];
				sprites[spriteCount] = monster;
			}
		}
	}

	/*
	 * 刷新在场生物的屏幕位置，或让它们行动
	 */
	private static void run(Creature[] list, boolean act)
	{
		// Every slot is scanned, not only up to launchedCount; creatures that are not alive are
		// skipped.
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].isAlive())
			{
				if (act)
				{
					list[i].updateAction();
				}
				else
				{
					list[i].updatePosition();
				}
			}
		}
	}

	/*
	 * 画：地图、生物、怪物、英雄、道具、闪光
	 */
	public static void draw(Graphics g)
	{
		// Draw order sets layering: partner (singles[0]) goes under monsters and the hero, xpFlash
		// (singles[1]) over items.
		map.draw(g, cameraX, cameraY);
		draw(g, placed);
		draw(g, launched);
		draw(g, singles, 0);
		for (int i = 0; i < spriteCount; i++)
		{
			sprites[i].draw(g);
		}
		if (player.isAlive())
		{
			player.draw(g);
		}
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].isActive())
			{
				items[i].draw(g);
			}
		}
		draw(g, singles, 1);
		// Flag 1 whitens the whole world view; GameScreen then draws snow and HUD on top.
		if (flags[1])
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
		}
	}

	private static void draw(Graphics g, Creature[] list)
	{
		for (int i = 0; i < list.length; i++)
		{
			draw(g, list, i);
		}
	}

	private static void draw(Graphics g, Creature[] list, int i)
	{
		if (list[i].isAlive() && list[i].visible)
		{
			list[i].draw(g);
		}
	}

	public static int toScreenX(int x)
	{
		return x - cameraX;
	}

	public static int toScreenY(int y)
	{
		return y - cameraY;
	}

	/*
	 * 包围盒中心的水平距离
	 */
	public static int horizontalGap(GameObject a, GameObject b)
	{
		// Integer centres; e.g. boxes 90–110 and 130–150 give 40.
		return Math.abs((a.left + a.right) / 2 - (b.left + b.right) / 2);
	}

	public static int verticalGap(GameObject a, GameObject b)
	{
		return Math.abs((a.top + a.bottom) / 2 - (b.top + b.bottom) / 2);
	}

	/*
	 * 把生物放到 (x,y)：移动方式、朝向、动作、是否在场、是否显示
	 */
	public static void spawn(Creature c, int x, int y, byte action, boolean left, boolean alive, byte moveMode, boolean visible)
	{
		c.posX = x;
		c.posY = y;
		c.moveMode = moveMode;
		c.updatePosition();
		c.setFacing(left);
		c.setAction(action);
		c.setAlive(alive);
		c.visible = visible;
	}

	/*
	 * 从生物池取一个生物，放到世界坐标 (x,y)；池满时为 null
	 */
	public static Creature launch(byte kind, int x, int y, byte action, boolean left, GameObject owner)
	{
		for (int i = 0; i < launched.length; i++)
		{
			if (!launched[i].isAlive())
			{
				// E.g. first free slot 5 while the count is 3 raises the count to 6.
				launchedCount = Math.max(launchedCount, i + 1);
				launched[i].reset();
				launched[i].setKind(kind);
				launched[i].owner = owner;
				spawn(launched[i], x, y, action, left, true, (byte) 0, true);
				return launched[i];
			}
		}
		// A full pool yields null, which GameScreen.cast treats as failure.
		return null;
	}

	/*
	 * 刷怪器的下一个怪物在 (x,y) 出现
	 */
	public static void spawnAt(int x, int y, boolean left)
	{
		// Does nothing when the spawner is empty or all 8 monsters are in play; the spawner count
		// drops only when a monster is placed.
		if (spawner.isEmpty() || spriteCount == sprites.length)
		{
			return;
		}
		spawner.count--;
		Actor monster = sprites[spriteCount++];
		monster.targetX = x;
		monster.targetY = y;
		monster.health = monster.maxHp;
		monster.reset();
		monster.setFacing(left);
		monster.setAlive(true);
		// Gives the new monster a box right away; tick refreshes it from the camera.
		monster.setScreenPosition(toScreenX(x), toScreenY(y));
	}

	/*
	 * onHero：c 击中重叠的英雄；否则击中重叠的怪物。endOnHit：击中后离场
	 */
	public static void apply(Creature c, boolean onHero, boolean endOnHit)
	{
		boolean hit;
		if (onHero)
		{
			// A hero that is not ready, not alive or in state 5 is not hit.
			hit = player.ready && player.isAlive() && player.state != 5 && c.collidesWith(player);
			if (hit)
			{
				// Power with a random spread, clamped to [0, health]; e.g. health 12 caps any roll
				// at 12, so health never goes below 0 here.
				int damage = c.power - GameUtil.randomInt(10) + GameUtil.randomInt(10);
				if (damage < 0)
					damage = 0;
				if (damage > player.health)
					damage = player.health;
				// The hero's own launched creatures are removed when it is hit.
				unlink(player);
				applyEffect(player, true, damage);
				if (damage > 0)
					GameData.addHitEffect(damage);
				if (player.health <= 0)
					player.setAction((byte) 5);
				else
					player.setState(6, false);
			}
		}
		else
		{
			hit = hitMonsters(c, 6);
		}
		if (hit && endOnHit)
		{
			// With onHero false, the creature is removed if it hit any monster.
			c.setAlive(false);
		}
	}

	/*
	 * c 击中重叠的怪物；breaks：重叠的、动作0的放置生物被打破(动作5)
	 */
	public static void applyArea(Creature c, boolean breaks, int state)
	{
		hitMonsters(c, state);
		if (breaks)
		{
			for (int i = 0; i < placedCount; i++)
			{
				if (placed[i].isAlive() && placed[i].action == 0 && c.collidesWith(placed[i]))
				{
					placed[i].setAction((byte) 5);
				}
			}
		}
	}

	/*
	 * 重叠的、可击中的怪物失去 c.power 的生命，设为 state，生命为0时死亡
	 */
	private static boolean hitMonsters(Creature c, int state)
	{
		boolean hit = false;
		for (int i = 0; i < spriteCount; i++)
		{
			Actor monster = sprites[i];
			if (monster.ready && monster.isAlive() && c.collidesWith(monster))
			{
				applyEffect(monster, true, c.power);
				// A monster whose health reaches 0 or less gets state 5 whatever state was asked;
				// tick removes it once that sequence ends.
				monster.setState(monster.health > 0 ? state : 5, false);
				hit = true;
			}
		}
		return hit;
	}

	/*
	 * damage：角色 o 失去 value 生命并出现火花；否则技能生物 o 击中怪物，状态 value
	 */
	public static void applyEffect(GameObject o, boolean damage, int value)
	{
		if (damage)
		{
			Actor actor = (Actor) o;
			actor.health -= value;
			// A spark (kind 0) at half the hit height above the feet; it has no owner, so unlink
			// never removes it.
			launch((byte) 0, actor.posX, actor.posY - actor.hitHeight / 2, (byte) 0, false, null);
		}
		else
		{
			// This path passes through applyArea without breaking placed creatures.
			applyArea((Creature) o, false, value);
		}
	}

	/*
	 * 死亡的怪物掉落经验球，并按掉落表掉落道具
	 */
	private static void drop(Actor monster)
	{
		launch((byte) 4, monster.posX, monster.posY - 12, (byte) 0, false, null);
		for (int i = 0; i < drops.length; i++)
		{
			// slot is the screen-width band of the monster's x, e.g. x 500 at width 240 is slot 2;
			// rarity is a percent chance; if all 8 item slots are busy, the item is skipped.
			if (drops[i].slot == monster.posX / MainCanvas.width && GameUtil.randomInt(100) < drops[i].rarity)
			{
				for (int k = 0; k < items.length; k++)
				{
					if (!items[k].isActive())
					{
						items[k].setItem(drops[i].type, drops[i].amount, monster.posX, monster.posY);
						break;
					}
				}
			}
		}
	}

	/*
	 * o 发出的生物离场
	 */
	public static void unlink(GameObject o)
	{
		for (int i = 0; i < launched.length; i++)
		{
			if (launched[i].owner == o && launched[i].isAlive())
			{
				launched[i].setAlive(false);
			}
		}
	}

	/*
	 * 清除 c 包围盒下的实心图块
	 */
	public static void clearTiles(Creature c)
	{
		// Adding the camera turns screen edges into world pixels, and the -1 keeps an edge on a
		// tile boundary out of the next tile; e.g. left 0, right 24 with camera 0 covers column 0
		// only.
		for (int row = (c.top + cameraY) / 24; row <= (c.bottom - 1 + cameraY) / 24; row++)
		{
			for (int col = (c.left + cameraX) / 24; col <= (c.right - 1 + cameraX) / 24; col++)
			{
				if (map.hasTile((byte) 0, (byte) 1, col, row))
				{
					// Clears only bit 0 and keeps the other bits of the tile.
					map.tiles[row][col] &= ~1;
				}
			}
		}
	}

	/*
	 * 镜头固定在 (x,y) 为中心
	 */
	public static void holdCamera(int x, int y)
	{
		// The camera stays here until setCameraMode(1), because tick re-aims only in mode 1.
		cameraMode = 0;
		aim(x, y);
	}

	/*
	 * 1：镜头重新跟随英雄
	 */
	public static void setCameraMode(byte s)
	{
		cameraMode = s;
	}

	private static void aim(int x, int y)
	{
		// Clamped inside the map; e.g. screen 240 and map width 1000: x 100 gives 0 and x 900
		// gives 760.
		cameraX = Math.max(0, Math.min(x - MainCanvas.width / 2, map.width - MainCanvas.width));
		cameraY = Math.max(0, Math.min(y - MainCanvas.height / 2, map.rows() * 24 - MainCanvas.height));
	}

	/*
	 * 世界标志；标志1开着时屏幕闪白
	 */
	public static void setFlag(int i, boolean on)
	{
		flags[i] = on;
	}

	/*
	 * 在 (x,y) 出现一次性的弹出效果(种类23)
	 */
	public static void showPopup(int x, int y)
	{
		launch((byte) 23, x, y, (byte) 0, false, null);
	}
}
