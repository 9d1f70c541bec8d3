import javax.microedition.lcdui.Image;

/*
 * 动画单元：图片 /unit/<i>.png，行为序列，列为步
 */
public final class Unit {

	public Image sheet;
	public int frameWidth;
	public int frameHeight;
	public int[] steps;//每个序列的步数

	/*
	 * 从动画表 /unit.bmt 中读取第 index 个单元：w h n0 n1 …
	 */
	public Unit(int index, String table)
	{
		int[] values = TextFiles.readInts(GameUtil.substringBetween(table, "[" + index + "]", "!!", 0));
		frameWidth = values[0];
		frameHeight = values[1];
		steps = new int[values.length - 2];
		System.arraycopy(values, 2, steps, 0, steps.length);
		sheet = GameUtil.loadImage("unit/" + index);
	}
}
