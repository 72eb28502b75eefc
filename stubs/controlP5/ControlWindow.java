// Stand-in for the controlP5 library: a separate window holding the controls in rows, in the order moved.
package controlP5;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;

public class ControlWindow {
	Frame frame;
	Panel row;

	ControlWindow(String name, int x, int y, int w, int h, Font font) {
		frame = new Frame(name);
		frame.setLayout(new GridLayout(0, 1));
		frame.setFont(font);
		frame.setForeground(Color.white);
		frame.setBounds(x, y, w, h);
		frame.setVisible(true);
	}

	public void setTitle(String title) {
		frame.setTitle(title);
	}

	public void setBackground(int argb) {
		frame.setBackground(new Color(argb));
	}

	// This window shows no mouse coordinates, so there is nothing to hide
	public void hideCoordinates() {
	}

	void add(Controller controller) {
		if (row == null) {
			row = new Panel(new GridLayout(1, 0));
			frame.add(row);
		}
		row.add(controller.component);
		if (controller.linebreak) row = null;
		frame.validate();
	}
}
