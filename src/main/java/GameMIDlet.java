/*
 * Starts the game on the first startApp only: it builds the canvas, hands it the display, shows it
 * and runs it on its own thread. Pausing stops the music, and destroying clears the running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * 游戏入口
 */
public final class GameMIDlet extends MIDlet {

	private MainCanvas canvas;

	protected void startApp()
	{
		if (canvas == null)
		{
			canvas = new MainCanvas();
			canvas.display = Display.getDisplay(this);
			canvas.show();
			new Thread(canvas).start();
		}
	}

	protected void pauseApp()
	{
		GameScreen.pauseMusic();
	}

	protected void destroyApp(boolean unconditional)
	{
		MainCanvas.running = false;
	}
}
