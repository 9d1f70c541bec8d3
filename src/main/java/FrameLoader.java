/*
 * Maps an animation file name and a frame index to an image resource stem, loads that image
 * through GameUtil, and for animation types 1 and 3 also builds a horizontally mirrored copy.
 * getInstance creates one shared loader on first use and returns it on every later call; the
 * constructor is private, so it is the only way to get one. loadFrames returns a five-slot array
 * in which only slot 0, the frame, and slot 1, the mirrored copy, are ever written, so callers
 * read no other slots.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FrameLoader implements FrameProvider
{
	private static FrameLoader instance = null;
	
	private FrameLoader()
	{
		
	}
	/*
	 * 实例方法
	 */
	public static FrameLoader getInstance()
	{		
		// Created on the first call only; each later call returns that same object.
		if(instance == null){
			instance = new FrameLoader();
			
		}		
		return instance;
	}
	
	
	/*
	 * 加载图像帧
	 */
	public final Image[] loadFrames(String fileName,int frameIndex,int animType)
	{
		// Slot 0 holds the loaded frame and slot 1 the mirrored copy; the remaining slots are left
		// null.
		Image[] image = new Image[5];
		
		String frameName="";
				
		
	  //logo加载
		if(fileName.equals("/logo/logo.anu"))
		{
	
			// For the logo animation, indexes 0 to 8 map to the stems logo_00 through logo_08; any
			// other index matches no branch.
			if(frameIndex==0)
			{
				frameName="logo/logo_00";
			}else if(frameIndex==1)
			{
				frameName="logo/logo_01";
			}else if(frameIndex==2)
			{
				frameName="logo/logo_02";
			}else if(frameIndex==3)
			{
				frameName="logo/logo_03";
			}else if(frameIndex==4)
			{
				frameName="logo/logo_04";
			}else if(frameIndex==5)
			{
				frameName="logo/logo_05";
			}else if(frameIndex==6)
			{
				frameName="logo/logo_06";
			}else if(frameIndex==7)
			{
				frameName="logo/logo_07";
			}else if(frameIndex==8)
			{
				frameName="logo/logo_08";
			}
			
			
		}else if(fileName.equals("/cg1/cg1.anu"))//cg1加载
		{
			if(frameIndex==0)
			{
				
				frameName="cg2/013";
				
			}else if(frameIndex==1)
			{
				frameName="cg1/022";				
			}else if(frameIndex==2)
			{
				frameName="cg1/025";
			}else if(frameIndex==3)
			{
				frameName="cg1/032";
			}else if(frameIndex==4)
			{
				frameName="cg1/033";
			}		
			
			
		}else if(fileName.equals("/cg2/cg2.anu"))//cg2加载
		{
			// In this set the index order is not the numeric order of the file names: index 9 maps
			// to 021 and index 10 to 010.
			if(frameIndex==0)
			{
				frameName="cg2/009";
			}else if(frameIndex==1)
			{
				frameName="cg2/011";				
			}else if(frameIndex==2)
			{
				frameName="cg2/013";
			}else if(frameIndex==3)
			{
				frameName="cg2/014";
			}else if(frameIndex==4)
			{
				frameName="cg2/023";
			}else if(frameIndex==5)	
			{
				frameName="cg2/026";
			}else if(frameIndex==6)	
			{
				frameName="cg2/027";
			}else if(frameIndex==7)	
			{
				frameName="cg2/030";
			}else if(frameIndex==8)	
			{
				frameName="cg2/040";
			}else if(frameIndex==9)	
			{
				frameName="cg2/021";
			}else if(frameIndex==10)	
			{
				frameName="cg2/010";
			}
			
			
			
			
		}		
		
		/*
		 * 资源
		 */
		image[0] = loadImage(frameName);
		
		/*
		 *反射动画：类型1和3需要水平翻转帧
		 */
		if(animType == 1 || animType == 3)
        {
           
            // TRANS_MIRROR flips the whole frame across its vertical axis, so the copy has the
            // same width and height as slot 0.
            image[1] = Image.createImage(image[0], 0, 0, image[0].getWidth(), image[0].getHeight(), Sprite.TRANS_MIRROR);

        }	
		return image;
				
	}
	
	/*
	 *加载图片
	 */
	private static Image loadImage(String filename)
	{
		try
		{
			// GameUtil.loadImage adds a leading slash and ".png", so "logo/logo_03" is read as
			// "/logo/logo_03.png"; it catches IOException itself and returns null, so this catch
			// only sees other exceptions.
			return GameUtil.loadImage(filename);
		}
		catch(Exception exception)
		{
			System.out.println("Error loading Image "+filename);
		}
		return null;
	}

}
