// Stand-in for the PeasyCam library: a snapshot of the camera's rotation and distance.
package peasy;

public class CameraState {
	final double[][] rotation;
	final double distance;

	CameraState(double[][] _rotation, double _distance) {
		rotation = _rotation;
		distance = _distance;
	}
}
