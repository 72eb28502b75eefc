// Stand-in for the controlP5 library: makes plain AWT controls that call back into the sketch.
package controlP5;

import java.awt.Button;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import processing.core.PApplet;
import processing.core.PFont;

public class ControlP5 {
	PApplet papplet;
	Font font;

	public ControlP5(PApplet _papplet) {
		papplet = _papplet;
	}

	public void setControlFont(PFont _font, int size) {
		font = _font.getFont().deriveFont((float) size);
	}

	public ControlWindow addControlWindow(String name, int x, int y, int w, int h) {
		return new ControlWindow(name, x, y, w, h, font);
	}

	public Slider addSlider(String name, float min, float max) {
		return new Slider(this, name, min, max);
	}

	public Controller addButton(final String name) {
		Button button = new Button(name);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				call(name);
			}
		});
		return new Controller(button);
	}

	// Calls the sketch's public method of that name, with the value if one is given
	void call(String name, Float... value) {
		Class<?>[] types = value.length == 0 ? new Class<?>[0] : new Class<?>[] {float.class};
		try {
			papplet.getClass().getMethod(name, types).invoke(papplet, (Object[]) value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
