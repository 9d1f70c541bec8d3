/*
 * Builds a one-layer grid from text, one row per line, answers tile-flag queries used for
 * collision, and draws the visible tiles as colored rectangles. width is the longest row in
 * pixels. Rows can differ in length, so every column check uses that row's own length.
 */
import javax.microedition.lcdui.Graphics;

/*
 * 图块地图：一层，每格 24 像素
 * 文本每行一排图块：'#' 实心(1)，'=' 平台(32)，其他为空
 */
public final class TileMap {

	public int width;//像素
	byte[][] tiles;//图块标志

	public TileMap(String text)
	{
		// Rows equal the newline count plus one, so a trailing newline produces an empty last row.
		int rows = 1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '\n')
			{
				rows++;
			}
		}
		tiles = new byte[rows][];
		int start = 0;
		for (int row = 0; row < rows; row++)
		{
			int end = text.indexOf('\n', start);
			// trim drops spaces and a trailing \r, so leading spaces shift the columns left.
			String line = text.substring(start, end < 0 ? text.length() : end).trim();
			tiles[row] = new byte[line.length()];
			for (int col = 0; col < line.length(); col++)
			{
				tiles[row][col] = (byte) (line.charAt(col) == '#' ? 1 : line.charAt(col) == '=' ? 32 : 0);
			}
			width = Math.max(width, line.length() * 24);
			start = end + 1;
		}
	}

	public final int rows()
	{
		return tiles.length;
	}

	/*
	 * 图块的标志是否含 type；地图外为 false
	 */
	public final boolean hasTile(byte layer, byte type, int col, int row)
	{
		// type is a bit mask tested against the flags, and only layer 0 holds tiles.
		return layer == 0 && row >= 0 && row < tiles.length && col >= 0 && col < tiles[row].length && (tiles[row][col] & type) != 0;
	}

	/*
	 * 画成图块标志颜色的矩形
	 */
	public final void draw(Graphics g, int cameraX, int cameraY)
	{
		// Only rows and columns that overlap the screen are visited; for example cameraX 50 starts
		// at column 2.
		for (int row = Math.max(0, cameraY / 24); row < tiles.length && row * 24 < cameraY + MainCanvas.height; row++)
		{
			for (int col = Math.max(0, cameraX / 24); col < tiles[row].length && col * 24 < cameraX + MainCanvas.width; col++)
			{
				if ((tiles[row][col] & 1) != 0)
				{
					g.setColor(0x7a5230);
					g.fillRect(col * 24 - cameraX, row * 24 - cameraY, 24, 24);
				}
				else if (tiles[row][col] == 32)
				{
					g.setColor(0x4a90c0);
					g.fillRect(col * 24 - cameraX, row * 24 - cameraY, 24, 6);
				}
			}
		}
	}
}
