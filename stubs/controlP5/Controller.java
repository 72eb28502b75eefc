// Stand-in for the controlP5 library: a control, shown as an AWT component in the window it is moved to.
package controlP5;

import java.awt.Component;

public class Controller {
	Component component;
	boolean linebreak;

	Controller(Component _component) {
		component = _component;
	}

	// A new row starts after this control
	public void linebreak() {
		linebreak = true;
	}

	public void moveTo(ControlWindow window) {
		window.add(this);
	}
}
