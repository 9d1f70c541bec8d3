import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 图片区域绘制
 */
public final class Sprites {

	private static Image ui;//UI图片 /ui.png

	/*
	 * 把 img 在 (srcX,srcY) 的 w×h 区域画在 (x,y)；img 为 null 时用 UI 图片
	 */
	public static void draw(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h)
	{
		if (img == null)
		{
			if (ui == null)
			{
				ui = GameUtil.loadImage("ui");
			}
			img = ui;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
