/*
 * Generates three grey images by iterating a 2x2 window transform, one per colour channel, and
 * shows them merged as one RGB picture next to a 3D scatter of its colours. Slider callbacks write
 * straight into the add and multiply arrays that each IFS holds by reference, so a change shows on
 * the next frame. Each draw runs one iterate step per channel, composes the three results,
 * displays them and hands the composite to the Hist3d window. Resizing the main frame calls init,
 * which rebuilds all three IFS objects and restarts them from black.
 */
import controlP5.ControlP5;
import controlP5.ControlWindow;
import controlP5.Controller;
import controlP5.Slider;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Random;

import peasy.PeasyCam;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class IFS_Generator extends PApplet {
     
	// Default IFS parameters
	float[][] redAdd = new float[][] {{0,0},{0,0}};
	float[][] greenAdd = new float[][] {{0,0},{0,0}};
	float[][] blueAdd = new float[][] {{0,0},{0,0}};
	/**
	 * With every multiplier at 1 and every offset at 0, each window keeps its value, so the black
	 * start image stays black until some offset leaves zero.
	 */
	float[][] redMul = new float[][] {{1,1},{1,1}};
	float[][] greenMul = new float[][] {{1,1},{1,1}};
	float[][] blueMul = new float[][] {{1,1},{1,1}};
	/**
	 * setParameters only stores the array references, so these three objects see every later
	 * slider write without being rebuilt.
	 */
	IFS redIFS, greenIFS, blueIFS;
	PImage compo;
	Hist3d hist3d;
	
	// Controls
	ControlP5 controlP5;
	ControlWindow controlWindow;
	Slider ra11, ra12, ra21, ra22, rb11, rb12, rb21, rb22;
	Slider ga11, ga12, ga21, ga22, gb11, gb12, gb21, gb22;
	Slider ba11, ba12, ba21, ba22, bb11, bb12, bb21, bb22;
	
	public void setup() {
		colorMode(RGB, 1.0f);
		hist3d = new Hist3d();
		
		// Init frame 512x512
		size(512,512);
		init(512,512);
		frame.setResizable(true);
		frame.addComponentListener( new ComponentAdapter() {
		    public void componentResized(ComponentEvent evt) {
		    	if(evt.getSource() == frame) {
					// Reset size to even values
		    		Rectangle r = frame.getBounds();
		    		Insets i = frame.getInsets();
		    		int contentWidth = r.width - i.left - i.right;
		    		int contentHeight = r.height - i.top - i.bottom;
		    		// Example: content 513x400 shrinks the frame by one pixel in width, which
		    		// fires this listener again with 512x400.
		    		if(contentWidth % 2 != 0 || contentHeight % 2 != 0) {
		        		frame.resize(r.width-contentWidth%2, r.height-contentHeight%2);
		    		}
					println("resize frame : "+contentWidth+" x "+contentHeight);
					// Runs even for odd sizes, so an odd size is used briefly until the follow-up
					// event arrives; each rebuild drops the evolved images.
					init(contentWidth, contentHeight);
		    	}
		    }
		});
		
		// Controls
		controlP5 = new ControlP5(this);
		PFont p = createFont("Arial",10);  
		controlP5.setControlFont(p,10);
		controlWindow = controlP5.addControlWindow("controlP5window", 50,50, 400, 300);
		controlWindow.hideCoordinates();
		controlWindow.setBackground(color(40));
		controlWindow.setTitle("IFS Parameters");
		
		// Red IFS sliders
		ra11 = controlP5.addSlider("RA11", -5f, 5f);
		ra12 = controlP5.addSlider("RA12", -5f, 5f);
		ra12.linebreak();
		ra21 = controlP5.addSlider("RA21", -5f, 5f);
		ra22 = controlP5.addSlider("RA22", -5f, 5f);
		ra22.linebreak();
		rb11 = controlP5.addSlider("RB11", -1f, 1f);
		rb12 = controlP5.addSlider("RB12", -1f, 1f);
		rb12.linebreak();
		rb21 = controlP5.addSlider("RB21", -1f, 1f);
		rb22 = controlP5.addSlider("RB22", -1f, 1f);
		rb22.linebreak();
		 
		// Green IFS sliders
		ga11 = controlP5.addSlider("GA11", -5f, 5f);
		ga12 = controlP5.addSlider("GA12", -5f, 5f);
		ga12.linebreak();
		ga21 = controlP5.addSlider("GA21", -5f, 5f);
		ga22 = controlP5.addSlider("GA22", -5f, 5f);
		ga22.linebreak();
		gb11 = controlP5.addSlider("GB11", -1f, 1f);
		gb12 = controlP5.addSlider("GB12", -1f, 1f);
		gb12.linebreak();
		gb21 = controlP5.addSlider("GB21", -1f, 1f);
		gb22 = controlP5.addSlider("GB22", -1f, 1f);
		gb22.linebreak();
		
		// Blue IFS sliders
		ba11 = controlP5.addSlider("BA11", -5f, 5f);
		ba12 = controlP5.addSlider("BA12", -5f, 5f);
		ba12.linebreak();
		ba21 = controlP5.addSlider("BA21", -5f, 5f);
		ba22 = controlP5.addSlider("BA22", -5f, 5f);
		ba22.linebreak();
		bb11 = controlP5.addSlider("BB11", -1f, 1f);
		bb12 = controlP5.addSlider("BB12", -1f, 1f);
		bb12.linebreak();
		bb21 = controlP5.addSlider("BB21", -1f, 1f);
		bb22 = controlP5.addSlider("BB22", -1f, 1f);
		bb22.linebreak();
		
		// All 24 sliders go to the separate window; the linebreak after every second slider lays
		// them out two per row.
		for(Controller cp5_ctrl : new Controller[]{ra11,ra12,ra21,ra22,rb11,rb12,rb21,rb22,ga11,ga12,ga21,ga22,gb11,gb12,gb21,gb22,ba11,ba12,ba21,ba22,bb11,bb12,bb21,bb22}) {
			cp5_ctrl.moveTo(controlWindow);
		}
		
		// Buttons
		controlP5.addButton("randomize").moveTo(controlWindow);
		controlP5.addButton("empty").moveTo(controlWindow);
		controlP5.addButton("export").moveTo(controlWindow);
		controlP5.addButton("rotate").moveTo(controlWindow);
	}

	/**
	 * Also called from the AWT resize listener, so it shares the lock with draw; draw then never
	 * iterates a mix of old and new IFS objects.
	 */
	public synchronized void init(int w, int h) {
		// Init red IFS
		redIFS = new IFS(w,h);
		redIFS.setParameters(redAdd, redMul);
		
		// Init green IFS
		greenIFS = new IFS(w,h);
		greenIFS.setParameters(greenAdd, greenMul);
		
		// Init blue IFS
		blueIFS = new IFS(w,h);
		blueIFS.setParameters(blueAdd, blueMul);
	}

	/**
	 * compose indexes all three pixel arrays by red's length, which holds because init builds
	 * every channel at the same size.
	 */
	public synchronized void draw() {
		background(0);
		// Compute all IFS 
		redIFS.iterate();
		greenIFS.iterate();
		blueIFS.iterate();
		// Compose into one color image
		compo = compose(redIFS.getImage(), greenIFS.getImage(), blueIFS.getImage());
		set(0,0,compo);
		hist3d.setImage(compo);
	}

	/**
	 * controlP5 calls this when slider RA11 changes. The first index is the window column and the
	 * second the row, so RA12 maps to [1][0], the top-right window, and RA21 to the bottom-left.
	 */
	public void RA11(float val) {
		redMul[0][0] = val;
	}
	public void RA12(float val) {
		redMul[1][0] = val;
	}
	public void RA21(float val) {
		redMul[0][1] = val;
	}
	public void RA22(float val) {
		redMul[1][1] = val;
	}
	public void RB11(float val) {
		redAdd[0][0] = val;
	}
	public void RB12(float val) {
		redAdd[1][0] = val;
	}
	public void RB21(float val) {
		redAdd[0][1] = val;
	}
	public void RB22(float val) {
		redAdd[1][1] = val;
	}
	public void GA11(float val) {
		greenMul[0][0] = val;
	}
	public void GA12(float val) {
		greenMul[1][0] = val;
	}
	public void GA21(float val) {
		greenMul[0][1] = val;
	}
	public void GA22(float val) {
		greenMul[1][1] = val;
	}
	public void GB11(float val) {
		greenAdd[0][0] = val;
	}
	public void GB12(float val) {
		greenAdd[1][0] = val;
	}
	public void GB21(float val) {
		greenAdd[0][1] = val;
	}
	public void GB22(float val) {
		greenAdd[1][1] = val;
	}
	public void BA11(float val) {
		blueMul[0][0] = val;
	}
	public void BA12(float val) {
		blueMul[1][0] = val;
	}
	public void BA21(float val) {
		blueMul[0][1] = val;
	}
	public void BA22(float val) {
		blueMul[1][1] = val;
	}
	public void BB11(float val) {
		blueAdd[0][0] = val;
	}
	public void BB12(float val) {
		blueAdd[1][0] = val;
	}
	public void BB21(float val) {
		blueAdd[0][1] = val;
	}
	public void BB22(float val) {
		blueAdd[1][1] = val;
	}

	/**
	 * Multipliers are drawn with standard deviation 5 and offsets with 2; each setValue fires the
	 * matching callback, so the arrays are updated too.
	 */
	public void randomize() {
		Random generator = new Random();
		for(Slider sl : new Slider[]{ra11,ra12,ra21,ra22,ga11,ga12,ga21,ga22,ba11,ba12,ba21,ba22}) {
			sl.setValue((float) generator.nextGaussian()*5f);
		}
		for(Slider sl : new Slider[]{rb11,rb12,rb21,rb22,gb11,gb12,gb21,gb22,bb11,bb12,bb21,bb22}) {
			sl.setValue((float) generator.nextGaussian()*2f);
		}
	}
	
	/**
	 * With every multiplier and offset at zero, each window computes 0*v+0, so the next frame is
	 * black.
	 */
	public void empty() {
		for(Slider sl : new Slider[]{ra11,ra12,ra21,ra22,rb11,rb12,rb21,rb22,ga11,ga12,ga21,ga22,gb11,gb12,gb21,gb22,ba11,ba12,ba21,ba22,bb11,bb12,bb21,bb22}) {
			sl.setValue(0);
		}
	}
	  
	/**
	 * Joins year, month and day digits, then hour, minute and second digits, then "-" and the
	 * milliseconds since the sketch started.
	 */
	private String date() {
		return 
		(Integer.toString(10000*year() + 100*month() + day()) +
		Integer.toString(10000*hour() + 100*minute() + second()) + 
		"-" +
		Integer.toString(millis()));
	}
	
	//saves current view to .png file
	public void export() {
		println ("export PNG");
		compo.save("IFS-"+date()+".png");
	}
	
	public void rotate() {
		hist3d.setAutorotate(!hist3d.getAutorotate());
	}
	
	/**
	 * Holds one grey image, plus a grid of multiply and add values with one pair per window of the
	 * image.
	 */
	class IFS {
		PImage img;
		float[][] addValues;
		float[][] mulValues;
		
		IFS(int w, int h) {
			// Init buffer window
			img = createImage(w, h, RGB);
		}
				
		public void setParameters(float[][] add, float[][] mul) {
			addValues = add;
			mulValues = mul;
		}
		
		/**
		 * Example: a 512x512 image with 2x2 arrays gives xQuant 256, so the whole image is shrunk
		 * to 256x256 and copied into four quadrants, each with its own multiply and offset.
		 * Repeating this every frame builds the self-similar picture. The grid size comes from the
		 * array lengths, so 3x3 arrays would give thirds.
		 */
		public void iterate() {
			PImage buffer = createImage(img.width, img.height, RGB);
			int w = addValues.length;
			int h = addValues[0].length;
			// Integer division: with an odd width, the last column of the buffer is never written
			// and stays black.
			int xQuant = img.width/w;
			int yQuant = img.height/h;
					
			// Scale down for window composition
			PImage scaled = img.get();
			scaled.resize(xQuant, yQuant);
			
			// Transform and compose windows
			for (int i=0; i<w; i++) {
				for (int j=0; j<h; j++) {
					// mul runs before add, and each step clamps through color(), so one quadrant's
					// value is clamp(clamp(v*m)+b).
					buffer.copy(add(mul(scaled, mulValues[i][j]), addValues[i][j]), 
							0, 0, xQuant, yQuant, 
							i*xQuant, j*yQuant, xQuant, yQuant);
				}
			}
			
			// The new buffer becomes the input of the next iterate call.
			img = buffer;
		}
		
		public PImage getImage() {
			return img;
		}
		
		/**
		 * Reads the blue channel as the grey level; every pixel here is grey, so each channel
		 * holds the same value. Under colorMode(RGB, 1.0), color(v) clamps to 0..1. Example: 0.9
		 * plus 0.3 stores 1.0.
		 */
		private PImage add(PImage img, float n) {
			PImage dest = img.get();
			for (int i=0; i<img.pixels.length; i++) {
				dest.pixels[i] = color(blue(img.pixels[i]) + n);
			}
			return dest;
		}
		/**
		 * Example: grey 0.5 times 3 gives 1.5, stored as 1.0; a multiplier of -2 gives 0.
		 */
		private PImage mul(PImage img, float n) {
			PImage dest = img.get();
			for (int i=0; i<img.pixels.length; i++) {
				dest.pixels[i] = color(blue(img.pixels[i]) * n);
			}
			return dest;
		}
	
	}

	/**
	 * Takes only the red channel of red, the green of green and the blue of blue, giving an RGB
	 * image whose three channels are the three grey IFS images.
	 */
	public PImage compose(PImage red, PImage green, PImage blue) {
		PImage dest = createImage(red.width, red.height, RGB);
		for (int i=0; i<red.pixels.length; i++) {
			dest.pixels[i] = color(red(red.pixels[i]), green(green.pixels[i]), blue(blue.pixels[i]));
		}
		return dest;
	}

	/**
	 * Separate AWT window whose embedded applet plots each pixel of the latest composite as a
	 * point in an RGB cube.
	 */
	public class Hist3d extends Frame {
		private Hist3dApplet histApp;
		private PImage img;
		private boolean autorotate;
		private PeasyCam cam;

		public Hist3d() {
			// Placed at half the screen width so it sits to the right of the main window.
			setBounds(screen.width/2, 100,512,512);
			histApp = new Hist3dApplet();
			add(histApp);
			histApp.init();
			show();
			setResizable(false);
			setTitle("Hist3d");
		}

		public void setImage(PImage _img) {
			img = _img;
		}

		public void setAutorotate(boolean _autorotate) {
			autorotate = _autorotate;
		}

		public boolean getAutorotate() {
			return autorotate;
		}

		/**
		 * This applet keeps the default 0..255 colour range, so red(), green() and blue() return
		 * cube coordinates from 0 to 255.
		 */
		class Hist3dApplet extends PApplet {
			public void setup() {		
				size(512, 512, P3D);
				textFont(createFont(PFont.list()[0], 64));
				textSize(18);
				cam = new PeasyCam(this, 500); 
				cam.setMinimumDistance(200);
				cam.setMaximumDistance(700);
				cam.rotateX(PI);
				cam.rotateY(0.5);
				cam.setState(cam.getState());
			}
			public void draw() {
				// autorotate is toggled from the main sketch's thread and read here on this
				// applet's own draw loop.
				if (autorotate) cam.rotateY(0.002);
				background(255);
				
				// Draw cube
				smooth();
				noFill();
				stroke(128);
				// The box is centred on the origin with edge 256; the translate below moves its
				// corner to the origin so 0..255 coordinates fall inside it.
				box(256);
				
				//translate center to origin for point display
				translate(-128,-128,-128);
				noSmooth();

				// Draw axes	
				drawAxes();
				drawAxes();
				
				// Draw colors
				drawPoints(img);
			}
			public void drawPoints(PImage img) {
				// img is null until the main sketch has drawn its first frame.
				if(img != null && img.pixels != null) {
					// One point per pixel, stroked with its own colour; pixels of equal colour
					// land on the same spot.
					for (int c : img.pixels) {
						stroke(c);
						point(red(c), green(c), blue(c));
					}
				}
			}
			/**
			 * Each label is turned by the camera's current rotations so the letter faces the
			 * viewer. The axis ends sit at 265, just beyond the 256 edge, and the -10 offsets keep
			 * the letters off the cube lines.
			 */
			public void drawAxes() {
				float[] rotations = cam.getRotations();
				// Black origin's Label
				pushMatrix();
				translate(-10,-10,-10);
				rotateX(rotations[0]);
				rotateY(rotations[1]);
				rotateZ(rotations[2]);
				fill(0);
				textAlign(CENTER);
				text("O", 0, 0, 0);
				popMatrix();
				// Red X axe's end with label
				pushMatrix();
				translate(265,-10,-10);
				rotateX(rotations[0]);
				rotateY(rotations[1]);
				rotateZ(rotations[2]);
				fill(255,0,0);
				textAlign(CENTER);
				text("R", 0, 0, 0);
				popMatrix();
				// Green Y axe's end with label
				pushMatrix();
				translate(-10,265,-10);
				rotateX(rotations[0]);
				rotateY(rotations[1]);
				rotateZ(rotations[2]);
				fill(0,255,0);
				textAlign(CENTER);
				text("G", 0, 0, 0);
				popMatrix();
				// Blue Z axe's end with label
				pushMatrix();
				translate(-10,-10,265);
				rotateX(rotations[0]);
				rotateY(rotations[1]);
				rotateZ(rotations[2]);
				fill(0,0,255);
				textAlign(CENTER);
				text("B", 0, 0, 0);
				popMatrix();
			}
		}
	}

	//key shortcut
	public void keyPressed(){
		// Space toggles the same flag as the rotate button.
		if(key==' ')
			hist3d.setAutorotate(!hist3d.getAutorotate());
	}
			
  /**
   * Entry point launching the sketch
   */
	public static void main(String args[]) {
		// Starts the sketch class by name with a white background around the canvas.
		PApplet.main(new String[] {"--bgcolor=#FFFFFF", "IFS_Generator" });
	}

}
