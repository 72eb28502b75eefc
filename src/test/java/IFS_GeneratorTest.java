/*
 * Starts the sketch through its own main, picks the running applet out of the AWT frames, and
 * drives it the way a user would. Tests set the parameter arrays and draw frames by hand, move
 * sliders and read the arrays back by reflection, press buttons by sending them action events, and
 * check the exported file, the camera's turning and resizing. Every test shares the one static
 * sketch, so a test that stops its animation restarts it before finishing. waitFor polls
 * conditions that the sketch's own thread makes true.
 */
import static org.junit.Assert.*;

import controlP5.Slider;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import peasy.PeasyCam;

import processing.core.PImage;

// The sketch as IFS_Generator.main starts it, with its three windows; needs a display (xvfb-run)
public class IFS_GeneratorTest {
	/**
	 * Set once in start and never replaced, so all tests act on the same running sketch.
	 */
	static IFS_Generator sketch;

	@BeforeClass
	public static void start() throws Exception {
		IFS_Generator.main(new String[0]);
		// If several frames hold the sketch, the last one found wins; if none does, sketch stays
		// null and the waitFor below throws a NullPointerException.
		for (Frame f : Frame.getFrames()) {
			for (Component c : f.getComponents()) {
				if (c instanceof IFS_Generator) sketch = (IFS_Generator) c;
			}
		}
		// More than two frames means setup has finished and drawing is under way before any test
		// runs.
		waitFor(() -> sketch.frameCount > 2);
	}

	/**
	 * Checks the condition every 20 ms and fails once ten seconds have passed; a condition already
	 * true returns at once.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// Presses the button of that label in the control window
	static void press(String label) {
		for (Frame f : Frame.getFrames()) {
			Button b = find(f, label);
			if (b != null) {
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
				return;
			}
		}
		fail("no button " + label);
	}

	/**
	 * Depth first through nested containers, returning the first button whose label matches
	 * exactly.
	 */
	static Button find(Container parent, String label) {
		for (Component c : parent.getComponents()) {
			if (c instanceof Button && ((Button) c).getLabel().equals(label)) return (Button) c;
			Button inner = c instanceof Container ? find((Container) c, label) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	static float[][] parameters(String name) throws Exception {
		// The name must be a field holding float[][], otherwise the reflection lookup or the cast
		// throws.
		return (float[][]) IFS_Generator.class.getDeclaredField(name).get(sketch);
	}

	/**
	 * Limits a value to 0..1, the range a channel value can take.
	 */
	static float clamp(float v) {
		return Math.max(0, Math.min(1, v));
	}

	@Test
	public void eachFrameTransformsEveryWindowOfTheHalfImageAndComposes() throws Exception {
		// [column][row]; window 1,0 overflows and window 1,1 underflows
		float[][] add = {{0.2f, 0.5f}, {0.9f, -0.5f}};
		float[][] mul = {{1, 0.5f}, {2, -1}};
		// Stops the animation, and the pause lets a frame already being drawn finish, so only this
		// test's two draw calls change the images.
		sketch.noLoop();
		Thread.sleep(500);
		try {
			for (int i=0; i<2; i++) {
				sketch.redAdd[i] = add[i].clone();
				sketch.redMul[i] = mul[i].clone();
				sketch.greenAdd[i] = new float[] {0.4f, 0.4f};
				sketch.greenMul[i] = new float[] {0, 0};
				sketch.blueAdd[i] = new float[] {0.7f, 0.7f};
				sketch.blueMul[i] = new float[] {0, 0};
			}
			int w = sketch.redIFS.getImage().width, h = sketch.redIFS.getImage().height;
			sketch.init(w, h);
			// From black, window k,l becomes add[k][l]; the next frame puts that whole image, halved, in every window
			sketch.draw();
			sketch.draw();
			PImage red = sketch.redIFS.getImage();
			for (int i=0; i<2; i++) for (int j=0; j<2; j++) for (int k=0; k<2; k++) for (int l=0; l<2; l++) {
				// The centre of part k,l inside window i,j: for w=600, i=1, k=0 gives x = 300 + 0
				// + 75 = 375.
				int x = i*w/2 + k*w/4 + w/8, y = j*h/2 + l*h/4 + h/8;
				// Example: window 1,0 part 1,0 gives 0.9*2 = 1.8, clamped to 1, plus 0.9, clamped
				// to 1. Window 1,1 part 0,0 gives 0.2*-1 clamped to 0, plus -0.5, clamped to 0.
				float expected = clamp(clamp(clamp(add[k][l]) * mul[i][j]) + add[i][j]);
				// The red image holds its value in its blue component; 5/255 allows for 8-bit
				// rounding.
				assertEquals("window " + i + "," + j + " part " + k + "," + l, expected, sketch.blue(red.get(x, y)), 5/255f);
				int c = sketch.compo.get(x, y);
				assertEquals(expected, sketch.red(c), 5/255f);
				assertEquals(0.4f, sketch.green(c), 5/255f);
				assertEquals(0.7f, sketch.blue(c), 5/255f);
				// The sketch's window shows the composed image; alpha is ignored.
				assertEquals(c & 0xffffff, sketch.get(x, y) & 0xffffff);
			}
		} finally {
			sketch.loop();
		}
	}

	@Test
	public void eachSliderSetsItsParameter() throws Exception {
		int n = 0;
		for (String channel : new String[] {"red", "green", "blue"}) {
			for (String kind : new String[] {"A", "B"}) {
				for (int i=1; i<=2; i++) {
					for (int j=1; j<=2; j++) {
						String name = channel.substring(0, 1) + kind.toLowerCase() + i + j;
						// n runs 0..23, so the values go from -0.9 to 0.71 in distinct steps, and
						// a slider writing the wrong slot is caught.
						float value = -0.9f + 0.07f * n++;
						((Slider) IFS_Generator.class.getDeclaredField(name).get(sketch)).setValue(value);
						// "12" is column 1, row 0
						assertEquals(name, value, parameters(channel + (kind.equals("A") ? "Mul" : "Add"))[j-1][i-1], 0);
					}
				}
			}
		}
	}

	@Test
	public void randomizeAndEmptyReachEveryParameter() throws Exception {
		press("randomize");
		float sum = 0;
		for (String channel : new String[] {"red", "green", "blue"}) {
			for (String kind : new String[] {"Mul", "Add"}) {
				// Multipliers must lie within ±5 and offsets within ±1.
				float range = kind.equals("Mul") ? 5 : 1;
				for (float[] column : parameters(channel + kind)) {
					for (float v : column) {
						assertTrue(channel + kind + " " + v, Math.abs(v) <= range);
						sum += Math.abs(v);
					}
				}
			}
		}
		// A nonzero sum shows randomize set at least one parameter.
		assertTrue(sum > 0);
		press("empty");
		for (String name : new String[] {"redMul", "redAdd", "greenMul", "greenAdd", "blueMul", "blueAdd"}) {
			for (float[] column : parameters(name)) {
				assertArrayEquals(name, new float[] {0, 0}, column, 0);
			}
		}
	}

	@Test
	public void exportWritesTheImageAsDatedPng() throws Exception {
		press("export");
		Pattern name = Pattern.compile("IFS-(\\d{8})\\d{1,6}-\\d+\\.png");
		File[] files = new File(sketch.sketchPath).listFiles((dir, f) -> name.matcher(f).matches());
		// Exactly one match is required, so a PNG left in the sketch folder beforehand fails the
		// test.
		assertEquals(1, files.length);
		try {
			Matcher m = name.matcher(files[0].getName());
			m.matches();
			assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), m.group(1));
			BufferedImage image = ImageIO.read(files[0]);
			assertEquals(sketch.compo.width, image.getWidth());
			assertEquals(sketch.compo.height, image.getHeight());
		} finally {
			// Removed even when a check fails, so later runs again find a single file.
			files[0].delete();
		}
	}

	@Test
	public void rotateButtonAndSpaceKeyToggleTheTurningView() throws Exception {
		Field camera = IFS_Generator.Hist3d.class.getDeclaredField("cam");
		camera.setAccessible(true);
		PeasyCam cam = (PeasyCam) camera.get(sketch.hist3d);
		assertFalse(sketch.hist3d.getAutorotate());
		press("rotate");
		assertTrue(sketch.hist3d.getAutorotate());
		float[] turned = cam.getRotations();
		Thread.sleep(300);
		assertFalse(Arrays.equals(turned, cam.getRotations()));
		// The key is handled by the sketch in its own time, hence waiting for the flag rather than
		// checking it at once.
		sketch.dispatchEvent(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
		waitFor(() -> !sketch.hist3d.getAutorotate());
		// Lets a frame already turning finish before taking the still rotation.
		Thread.sleep(100);
		float[] still = cam.getRotations();
		Thread.sleep(300);
		assertArrayEquals(still, cam.getRotations(), 0);
	}

	@Test
	public void oddResizeShrinksToEvenAndRestartsTheImages() throws Exception {
		Insets insets = sketch.frame.getInsets();
		// Resizes land while a frame is being drawn; drawing goes on
		for (int k=0; k<100; k++) {
			// Alternates 600x400 and 200x100 drawing areas, with pauses of 0 to 24 ms so resizes
			// fall at differing points within frames.
			sketch.frame.setSize((k%2 == 0 ? 600 : 200) + insets.left + insets.right, (k%2 == 0 ? 400 : 100) + insets.top + insets.bottom);
			Thread.sleep(k%9 * 3);
		}
		int frames = sketch.frameCount;
		// Further frames after the burst show that drawing carried on.
		waitFor(() -> sketch.frameCount > frames + 2);
		// An odd 301x201 area must become 300x200, both in the images and in the window itself.
		sketch.frame.setSize(301 + insets.left + insets.right, 201 + insets.top + insets.bottom);
		waitFor(() -> sketch.redIFS.getImage().width == 300 && sketch.redIFS.getImage().height == 200
				&& sketch.blueIFS.getImage().width == 300 && sketch.compo.width == 300);
		assertEquals(300 + insets.left + insets.right, sketch.frame.getWidth());
		assertEquals(200 + insets.top + insets.bottom, sketch.frame.getHeight());
	}
}
