/*
 * 刷怪器：本关还剩下的怪物
 */
public final class Spawner {

	public int count;//剩余怪物数

	public Spawner(int count)
	{
		this.count = count;
	}

	public final boolean isEmpty()
	{
		// A zero or negative count both mean no monsters remain.
		return count <= 0;
	}

	/*
	 * 清空：不再出怪
	 */
	public final void flush()
	{
		count = 0;
	}
}
