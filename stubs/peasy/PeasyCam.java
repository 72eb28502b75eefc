// Stand-in for the PeasyCam library: a camera orbiting the origin, turned by dragging the mouse and zoomed by its wheel.
package peasy;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import processing.core.PApplet;

public class PeasyCam {
	PApplet papplet;
	// The camera's axes are the columns; a turn replaces the whole matrix, never a part of it
	double[][] rotation = {{1,0,0},{0,1,0},{0,0,1}};
	double distance;
	double minimumDistance = 0, maximumDistance = Double.MAX_VALUE;
	int mouseX, mouseY;

	public PeasyCam(PApplet _papplet, double _distance) {
		papplet = _papplet;
		distance = _distance;
		papplet.registerPre(this);
		papplet.registerMouseEvent(this);
		papplet.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				distance = Math.max(minimumDistance, Math.min(maximumDistance, distance * Math.pow(1.1, e.getWheelRotation())));
			}
		});
	}

	public void setMinimumDistance(double d) {
		minimumDistance = d;
	}

	public void setMaximumDistance(double d) {
		maximumDistance = d;
	}

	// Each frame is seen from the camera
	public void pre() {
		double[][] r = rotation;
		float d = (float) distance;
		papplet.camera(d * (float) r[0][2], d * (float) r[1][2], d * (float) r[2][2], 0, 0, 0, (float) r[0][1], (float) r[1][1], (float) r[2][1]);
	}

	public void mouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			rotateY(-0.01 * (e.getX() - mouseX));
			rotateX(0.01 * (e.getY() - mouseY));
		}
		mouseX = e.getX();
		mouseY = e.getY();
	}

	// Turns about the camera's own x axis
	public void rotateX(double a) {
		turn(new double[][] {{1,0,0},{0,Math.cos(a),-Math.sin(a)},{0,Math.sin(a),Math.cos(a)}});
	}

	// Turns about the camera's own y axis
	public void rotateY(double a) {
		turn(new double[][] {{Math.cos(a),0,Math.sin(a)},{0,1,0},{-Math.sin(a),0,Math.cos(a)}});
	}

	void turn(double[][] t) {
		double[][] r = new double[3][3];
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				for (int k=0; k<3; k++) {
					r[i][j] += rotation[i][k] * t[k][j];
				}
			}
		}
		rotation = r;
	}

	// Angles x, y, z such that rotateX, rotateY, rotateZ in that order give the camera's rotation
	public float[] getRotations() {
		double[][] r = rotation;
		return new float[] {
			(float) Math.atan2(-r[1][2], r[2][2]),
			(float) Math.asin(Math.max(-1, Math.min(1, r[0][2]))),
			(float) Math.atan2(-r[0][1], r[0][0])
		};
	}

	public CameraState getState() {
		return new CameraState(rotation, distance);
	}

	public void setState(CameraState state) {
		rotation = state.rotation;
		distance = state.distance;
	}
}
