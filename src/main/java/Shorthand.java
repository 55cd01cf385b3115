import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Shorthand extends MIDlet {

	private BaseCanvas canvas;

	public void startApp() {
		if (canvas == null) {
			canvas = new ShorthandCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
		}
		else
			canvas.showNotify();
	}

	public void destroyApp(boolean unconditional) {
		canvas.setState(3);
	}

	public void pauseApp() {
		canvas.hideNotify();
	}
}
