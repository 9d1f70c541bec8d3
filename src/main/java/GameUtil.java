/*
 * Static helpers shared across the game: a random integer below a bound, PNG loading by resource
 * stem, wrapping text into lines that fit a pixel width for a given Font, and extracting the text
 * between two markers. One Random instance serves every caller.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameUtil{
	
        private static Random random = new Random();
      
		/*
		 * 产生随机数
		 */
		static public int randomInt(int max)
		{
			int value =GameUtil.random.nextInt();
			
			// Masking off the sign bit makes the value non-negative before the modulus, so the
			// result lies in 0 to max-1; for example -5 becomes 0x7FFFFFFB before the division.
			// max must be positive, because zero makes the modulus throw ArithmeticException.
			return (value&0x7FFFFFFF)%max;
		}	
		
		
		
		/*
		 * 加载图片
		 */
		static public Image loadImage(String fileName)
		{
			Image img =null;
			try
			{
				// A stem such as "cg2/013" is read as the resource "/cg2/013.png"; an IOException
				// is only reported, and null is returned.
				img = Image.createImage("/"+fileName+".png");
			}
			catch (IOException e)
			{
				
				System.out.println("不能装载图片："+fileName);
			}
			return img;
		}
				
		
		
		
		/*
		 * 文本自动换行
		 */
		static public String[] wrapText(String text,Font font,int screenWidth)
		{
			Vector vtText=new Vector();
			// charCount starts at 1 and carries over from one line to the next, so it serves as
			// the first guess for the width of the next line.
			int charCount =1;
			
			//遍历全部字符
			while(!text.equals(""))
			{
				int newLine=-1;
				// The test is > 0, so a newline at the very start of the remaining text is not
				// taken here and is handled by the width search below.
				if((newLine=text.indexOf('\n'))>0)
				{
					if(font.stringWidth(text.substring(0,newLine))<screenWidth)
					{
						vtText.addElement(text.substring(0,newLine));//添加显示1行
						text=text.substring(newLine+1);
						
						// The length of the line just taken becomes the starting guess for the
						// next line.
						charCount =newLine+1;
						continue;
					}
				}
				
				if(charCount>=text.length())//一行到结尾
				{
					charCount = text.length();
				}
				else if(font.stringWidth(text.substring(0, charCount))>screenWidth)//超出长度
				{
					// The guess is too wide, so it shrinks one character at a time until the
					// prefix fits.
					while(charCount<text.length() && font.stringWidth(text.substring(0, charCount))>screenWidth)//找出截取位置
					{
						charCount--;
					}
				}
				else
				{
					// The guess fits, so it grows while one more character would still fit. For
					// example, if 12 characters fit and 13 do not, the loop stops at 12.
					while(charCount<text.length() && font.stringWidth(text.substring(0, charCount+1))<=screenWidth)//找出截取位置
					{
						charCount++;
					}
				}
				vtText.addElement(text.substring(0, charCount));//添加显示1行
				text=text.substring(charCount);
			}
			
			
			String[] subString=new String[vtText.size()];
			
			for(int i=0;i<subString.length;i++)
			{
				// trim drops the spaces and any newline left at either end of a line that was cut
				// by width.
				subString[i]=vtText.elementAt(i).toString().trim();
			}
			
			return subString;
		}

		
		
	
		/*
		 * 截取字符串
		 */
		public static String substringBetween(final String str, final String open, final String close, int pos) {
		        // An empty open marker means the text starts at the beginning, and an empty close
		        // marker means it runs to the end. The close marker is searched for from the
		        // position of the open marker. For "[3]abc!!" with "[3]" and "!!" the result is
		        // "abc". If either marker is not found, the result is an empty string.
		        String endStr="";
		        	
		        int start = 0;
		        int end = str.length();
		        if(!open.equals("")){
		        	 start = str.indexOf(open);	
				}
		        if(!close.equals("")){
		        	end = str.indexOf(close, start);
				}
		        if ((start != -1) && (end != -1)) {
		        	endStr = str.substring(start + open.length(), end);
		        }
		        return endStr.trim();
	    }
		
}
