/*
 * startApp builds the canvas only on the first start, so a later start shows the same game again;
 * pause and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts. It creates the one GameCanvas and shows it; the canvas calls
 * exitGame() to leave.
 */
public class GameMIDlet extends MIDlet {

	// Kept for the life of the MIDlet: a second GameCanvas would reset the game.
	GameCanvas canvas = null;

	protected void startApp() {
		if( canvas == null ) {
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	// 離開遊戲
	public void exitGame() {
		// destroyApp is empty, so notifyDestroyed is what tells the host that the MIDlet has
		// ended.
		destroyApp(true);
		notifyDestroyed();
	}
}
