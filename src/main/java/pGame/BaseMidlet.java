/*
 * A MIDlet whose lifecycle callbacks do nothing; it exposes the Display obtained for itself as a
 * public field.
 */
package pGame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BaseMidlet extends MIDlet {
	public Display display = Display.getDisplay(this);

	@Override
	protected void startApp() throws MIDletStateChangeException{

	}

	@Override
	protected void pauseApp() {

	}

	@Override
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		

	}

}
