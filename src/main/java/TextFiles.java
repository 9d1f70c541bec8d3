/*
 * Reads text resources from the classpath. readText collects a resource's bytes and decodes them
 * as UTF-8, and readInts splits such text on whitespace and parses each word as an int.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/*
 * 文本资源
 */
public final class TextFiles {

	/*
	 * 读取整个UTF-8文本资源
	 */
	public static String readText(String path) throws IOException
	{
		InputStream in = TextFiles.class.getResourceAsStream(path);
		if (in == null)
		{
			throw new IOException("不能装载文本：" + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int n;
		// Reading ends when read returns -1 at the end of the stream.
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	/*
	 * 读取以空白分隔的整数
	 */
	public static int[] readInts(String text)
	{
		Vector words = new Vector();
		int i = 0;
		while (i < text.length())
		{
			int start = i;
			// Any character at or below a space, such as a tab or a newline, ends a word, so "3\n
			// 4" gives {3, 4}.
			while (i < text.length() && text.charAt(i) > ' ')
			{
				i++;
			}
			if (i > start)
			{
				words.addElement(text.substring(start, i));
			}
			i++;
		}
		int[] values = new int[words.size()];
		for (int k = 0; k < values.length; k++)
		{
			// A word that is not a number throws NumberFormatException.
			values[k] = Integer.parseInt((String) words.elementAt(k));
		}
		return values;
	}
}
