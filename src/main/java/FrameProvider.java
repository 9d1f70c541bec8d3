import javax.microedition.lcdui.Image;

/*
 * 图像帧提供者
 */
public interface FrameProvider
{
	/*
	 * 加载图像帧
	 */
	Image[] loadFrames(String fileName, int frameIndex, int animType);
}
