/*
 * Builds a GameCanvas that holds this MIDlet and shows it on the display when the application
 * starts; exit tears the application down.
 */
package pGame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HideFastGame extends MIDlet {

	private GameCanvas canvas;
	private boolean ready ;
	
	public HideFastGame() {
		canvas = new GameCanvas(this);
		ready = true;
	}
	
	@Override
	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
	}

	@Override
	public void pauseApp() {
		
	}

	@Override
	public void startApp() {
				Display.getDisplay(this).setCurrent(canvas);
	}
	public void exit(){
		// notifyDestroyed does not make the platform call destroyApp, so it is called here first
		// to clear the display.
		destroyApp(true);
		notifyDestroyed();
	}


}
