/*
 * Loads every animation unit once, when the class is first used, from the /unit.bmt table. Also
 * holds the per-level skill power tables and the damage number shown above the hero, which
 * addHitEffect sets along with its frame countdown.
 */
import java.io.IOException;

/*
 * 游戏数据：动画单元、技能威力、伤害数字
 */
public final class GameData {

	public static Unit[] units = new Unit[51];//0 英雄，1 怪物，14-50 生物种类 0-36

	//技能等级 0-3 的威力
	public static int[] shotPowers = {20, 30, 40, 50};
	public static int[] blastPowers = {40, 60, 80, 100};
	public static int[] portalPowers = {30, 40, 50, 60};
	public static int[] gatePowers = {30, 40, 50, 60};

	public static int hitDamage;//英雄头上的伤害数字
	public static int hitTime;//显示剩余帧数

	static
	{
		try
		{
			String table = TextFiles.readText("/unit.bmt");
			for (int i = 0; i < units.length; i++)
			{
				// Entries 2 to 13 are never built and stay null.
				if (i < 2 || i > 13)
				{
					units[i] = new Unit(i, table);
				}
			}
		}
		catch (IOException e)
		{
			// If the table cannot be read, every entry stays null.
			System.out.println("不能装载动画表：/unit.bmt");
		}
	}

	/*
	 * 伤害数字在英雄头上显示片刻
	 */
	public static void addHitEffect(int damage)
	{
		hitDamage = damage;
		hitTime = 8;
	}
}
