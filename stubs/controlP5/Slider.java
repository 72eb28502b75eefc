// Stand-in for the controlP5 library: a scrollbar from min to max, with its name and value beside it.
package controlP5;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import processing.core.PApplet;

public class Slider extends Controller {
	static final int STEPS = 1000;
	ControlP5 controlP5;
	String name;
	float min, max;
	Scrollbar bar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, STEPS + 1);
	Label label = new Label();

	Slider(ControlP5 _controlP5, String _name, float _min, float _max) {
		super(new Panel(new GridLayout(1, 2)));
		controlP5 = _controlP5;
		name = _name;
		min = _min;
		max = _max;
		((Panel) component).add(bar);
		((Panel) component).add(label);
		show(min);
		bar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				setValue(min + (max - min) * e.getValue() / STEPS);
			}
		});
	}

	// Keeps the value within [min, max] and hands it to the sketch's method of the slider's name
	public void setValue(float value) {
		value = PApplet.constrain(value, min, max);
		show(value);
		controlP5.call(name, value);
	}

	void show(float value) {
		bar.setValue(Math.round((value - min) / (max - min) * STEPS));
		label.setText(name + " " + PApplet.nf(value, 1, 2));
	}
}
