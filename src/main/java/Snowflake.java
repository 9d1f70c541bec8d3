/*
 * Holds a snowflake image read from /snowflake.png, a 19-by-5 integer grid and two counters that
 * start at zero; a failed load leaves the image null.
 */
import javax.microedition.lcdui.Image;

/*
 * 描述：雪花
 */
 final class Snowflake {
	
	 Image image;//雪花图片
	 int[][] grid;//网格
	 int count;
	 int timer;
	
	 /*
	  * 构造函数
	  */
	public Snowflake()
	{
		count = 0;
		timer = 0;

		// 载入雪花图片，并初始化参数
		try
		{
			image = Image.createImage("/snowflake.png");
		}
		catch (Exception e)
		{

		}
		grid = new int[19][5];
	}

	

}
