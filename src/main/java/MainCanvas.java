/*
 * Full-screen canvas that drives the game. run loops while running, requests a repaint roughly
 * every 100 ms, and counts down key-repeat timers. paint fills the screen with red and hands the
 * Graphics to GameScreen.render. Key events are forwarded to the scene and also recorded in a
 * static bitmask. keyDelay reads that bitmask to report held keys, so any code can poll input,
 * optionally with a repeat delay.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas
   extends FullCanvas
   implements Runnable{

	static public boolean running = true;	
	private static Graphics g;
	public Display display;

	static public Font  font;
	/**
	 * Initialising the height also assigns the small plain system font to font.
	 */
	public static  int fontHeight = (MainCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();
	private GameScreen scene;	
    public static  int baseWidth = 240;
    public static  int baseHeight = 320;	
	static  public int width = 240; 
	static  public int height = 320; 		

	
/**
 * One bit per key. Bit i matches index i of keyArray, following the mapping in keyMask.
 */
private static  int keyState;
/**
 * Per-key counters used by keyDelay; 0 means the next poll reports the key at once.
 */
private static  int[] keyArray = new int[19];
private static  int[] keyLock = new int[19];	
/**
 * run decrements each positive entry once per loop and clears the matching keyLock entry when it
 * reaches 0.
 */
private static  int[] keyFrames = new int[19];
private  long time;
private long frameStart;
private int frameCount;
private long lastSecond;
private long fps=0;

/**
 * display is not set here; it has to be assigned before show is called.
 */
protected MainCanvas()
    {
    /*
     *  create gameScreen
     */
    	scene = new GameScreen();
   
   }

public final void show(){
	display.setCurrent(this);
      
}


protected final void keyPressed(int keyCode)
{
keyState|=keyMask(keyCode);
scene.onKeyPressed(keyCode);

}


protected final void keyReleased(int keyCode)
{
// (state | m) ^ m clears the key's bit whether or not it was set; for example, 0b101 with mask
// 0b100 gives 0b001.
keyState = (keyState | keyMask(keyCode)) ^ keyMask(keyCode);
// Resetting the counter makes keyDelay report the next press of this key immediately.
switch(keyCode)
       {
       case -1:
               keyArray[0] = 0;
               break;

       case -2:
               keyArray[1] = 0;
               break;

       case -3:
               keyArray[2] = 0;
               break;

       case -4:
               keyArray[3] = 0;
               break;

       case -5:
               keyArray[4] = 0;
               break;

       case -6:
               keyArray[5] = 0;
               break;

       case -7:
               keyArray[6] = 0;
               break;

       case KEY_NUM0:
               keyArray[7] = 0;
               break;

       case KEY_NUM1:
               keyArray[8] = 0;
               break;

       case KEY_NUM2:
               keyArray[9] = 0;
               break;

       case KEY_NUM3:
               keyArray[10] = 0;
               break;

       case KEY_NUM4:
               keyArray[11] = 0;
               break;

       case KEY_NUM5:
               keyArray[12] = 0;
               break;

       case KEY_NUM6:
               keyArray[13] = 0;
               break;

       case KEY_NUM7:
               keyArray[14] = 0;
               break;

       case KEY_NUM8:
               keyArray[15] = 0;
               break;

       case KEY_NUM9:
               keyArray[16] = 0;
               break;

       case KEY_STAR:
               keyArray[17] = 0;
               break;

       case KEY_POUND:
               keyArray[18] = 0;
               break;
       }
       
scene.onKeyReleased(keyCode);

}

/*
 *获取键值 
 */
static private int keyMask(int keyCode)
{
// Each known key maps to the single bit 1 << i, where i is its keyArray index: -1 gives bit 0 and
// KEY_POUND gives bit 18, which is 262144. Any other code gives 0 and leaves keyState unchanged.
int mask = 0;
switch(keyCode)
{
case -1:
        mask = 1;
        break;

case -2:
        mask = 2;
        break;

case -3:
        mask = 4;
        break;

case -4:
        mask = 8;
        break;

case -5:
        mask = 16;
        break;

case -6:
        mask = 32;
        break;

case -7:
        mask = 64;
        break;

case KEY_NUM0:
        mask = 128;
        break;

case KEY_NUM1:
        mask = 256;
        break;

case KEY_NUM2:
        mask = 512;
        break;

case KEY_NUM3:
        mask = 1024;
        break;

case KEY_NUM4:
        mask = 2048;
        break;

case KEY_NUM5:
        mask = 4096;
        break;

case KEY_NUM6:
        mask = 8192;
        break;

case KEY_NUM7:
        mask = 16384;
        break;

case KEY_NUM8:
        mask = 32768;
        break;

case KEY_NUM9:
        mask = 65536;
        break;

case KEY_STAR:
        mask = 131072;
        break;

case KEY_POUND:
        mask = 262144;
        break;
}
return mask;
}


/*
 * 键盘输入延迟
 */
public static boolean keyDelay(int keyIndex, int delayFrame)
    { 
      // keyIndex is a bit index from 0 to 18. With delayFrame 0, the key reads true on every poll
      // while it is held. Otherwise the first poll returns true and sets the counter to 1, later
      // polls return false while counting up, and the poll after the counter passes delayFrame
      // returns true again. With delayFrame 2, a held key therefore reads true on every third
      // poll.
      int flag=1 << keyIndex;
     
      if((keyState & flag) == flag)//判断按键
    	  
    	  if(delayFrame == 0)//按住不延迟
          {
            return true;
          }
          else if(keyArray[keyIndex] <= delayFrame && keyArray[keyIndex]!=0)/*否则延迟*/
          {
            

                keyArray[keyIndex]++;
              
                return false;
            
          }else
          {
              keyArray[keyIndex] = 1;
              return true;
          }
      else
      {
        return false;
      }
     
     
    }

	

    protected final void hideNotify()
    {
        // The scene is marked paused and its music stopped when the canvas is hidden.
        System.gc();
        /*
         * 关闭音乐
         */
        GameScreen.pauseMusic();
        scene.paused = true;
    }
	
	
	
		/*
		 * 绘制画布
		 */
		public final void paint(Graphics g){
			// The current Graphics is kept in the static field, and the font is set only when it
			// differs.
			if (MainCanvas.g!=g){			
				MainCanvas.g=g;
			}
			if(g.getFont()!=MainCanvas.font){
                 g.setFont(MainCanvas.font);
			}
			// The whole canvas is filled with 0xFF0000 before the scene draws over it.
			MainCanvas.g.setColor(16711680);
			MainCanvas.g.fillRect(0, 0, width, height);
			scene.render(MainCanvas.g);
		  
		}
		
		
		
		/*
		 * 运行
		 */
		public final void run(){
		while(running){
				fps++;
				frameStart = (System.currentTimeMillis());
				// repaint only queues a request, so time measures that call rather than the
				// drawing itself.
				repaint(0,0, width, height);	
				time = (System.currentTimeMillis()) - frameStart;
				//keyRepeatTime
				for(int i = 0; i < keyFrames.length; i++)
		        {
					if(keyFrames[i] > 0)
		            {
		                keyFrames[i]--;
		                if(keyFrames[i] == 0) {
		                    keyLock[i] = 0;
		                }
		            }
		        }
			// The loop sleeps for the rest of a 100 ms frame, capping it near ten loops per
			// second; a 30 ms pass sleeps 70 ms.
			if(time < 100L)
			{
				try 
				{
				Thread.sleep((100L - time));									
				}catch(Exception exception){}				
		      }
				// frameCount restarts once more than a second has passed since lastSecond.
				if((frameStart - lastSecond) > 1000L)
	            {
					lastSecond = frameStart;
					frameCount = 0;
	            } else
	            {
	            	frameCount++;
	            }
			}
            }
			
			
	
	
	
			
		
	}
