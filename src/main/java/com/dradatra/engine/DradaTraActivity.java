/*
 * Builds a full-screen landscape screen that stacks a camera preview under a DradaTraView in a
 * FrameLayout, then starts a CapteurHandler and hands the view a Projector built from it. The
 * activity also holds the overlay lists, the Poi list, the touch listener and the painter, which
 * other code changes through its add, remove and setter methods. The sensors are stopped in
 * onDestroy.
 */
package com.dradatra.engine;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DradaTraActivity extends Activity
{

	DradaTraView dradaTraView;
	CapteurHandler capteurHandler;
	
	/**
	 * add allows the same overlay twice; remove drops only its first equal entry.
	 */
	private List<CustomOverlay>  backgroundOverlays = new ArrayList<CustomOverlay>();
	private List<CustomOverlay>  foregroundOverlays = new ArrayList<CustomOverlay>();
	private List<Poi> poiList = new ArrayList<Poi>();
	
	
	// notifie le processus de dessin lors d'un touche 
	OnPoiTouchListener poiTouchListener;
	PoiPainter poiPainter;
	
	
	

	/**
	 * Returns 1 when the display is taller than wide and 0 otherwise; width and height are swapped
	 * at 90 and 270 degrees, e.g. 480x800 at ROTATION_90 gives width 800, height 480, so 0.
	 */
	private int checkDefaultScreenOrientation()
	{
		int lastOrientation = this.getRequestedOrientation();

		// The requested orientation is cleared only while the display is read, then restored
		// below.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int orientation = 1;
		int width = 0;
		int height = 0;
		switch (display.getOrientation())
		{
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			orientation = 1;
			width = display.getWidth();
			height = display.getHeight();
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			orientation = 0;
			width = display.getHeight();
			height = display.getWidth();
			break;
		}

		this.setRequestedOrientation(lastOrientation);

		// Only this comparison decides the result; the values set in the switch are overwritten.
		if (width > height) {
			orientation = 0;
		}
		else {
			orientation = 1;
		}

		return orientation;
	}
	
	/**
	 * Static, so one value is shared by every instance; it is set by verifSignature.
	 */
	public static String hashSignature;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		verifSignature();
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Read before landscape is forced below, then passed to CapteurHandler.
		final int naturalScreenOrientation = checkDefaultScreenOrientation();
		
		
		//mode paysage 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        //plein ecran
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		          WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		 params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;
		
		
		DradaTraView dradaTraView = new DradaTraView(this, null);
		dradaTraView.setKeepScreenOn(true);
		dradaTraView.setLayoutParams(params);
		
		// preparation des surfaces
		//CameraView
		CameraView cameraView = new CameraView(this, null);
		cameraView.setKeepScreenOn(true);
		cameraView.setLayoutParams(params);

		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(params);
		frameLayout.addView(cameraView);
		// Added after the camera view, so this view is drawn over the preview.
		frameLayout.addView(dradaTraView);
		setContentView(frameLayout);
		
        capteurHandler = new CapteurHandler(dradaTraView, naturalScreenOrientation);
		capteurHandler.startCapteurs();
		// Set after the sensors start; the view's Projector reads from this handler.
		dradaTraView.projector = new Projector(capteurHandler);
		
		
	}
	
	public void addForegroundOverlay(CustomOverlay customOverlay){
		this.foregroundOverlays.add(customOverlay);
	}
	
	public void removeForegroundOverlay(CustomOverlay customOverlay){
		this.foregroundOverlays.remove(customOverlay);
	}
	
	public void addBackgroundOverlay(CustomOverlay customOverlay){
		this.backgroundOverlays.add(customOverlay);
	}
	
	public void removeBackgroundOverlay(CustomOverlay customOverlay){
		this.backgroundOverlays.remove(customOverlay);
	}
	
	/**
	 * Returns a new array, so callers can iterate while overlays are added or removed.
	 */
	public CustomOverlay[] getForegroundOverlays(){
		return this.foregroundOverlays.toArray(new CustomOverlay[0]);
	}
	public CustomOverlay[] getBackgroundOverlays(){
		return this.backgroundOverlays.toArray(new CustomOverlay[0]);
	}
	

	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Relies on onCreate having created the handler.
		capteurHandler.stopCapteurs();
	}

	public void addPoi(Poi poi) {
		this.poiList.add(poi);
	}
	public void removePoi(Poi poi){
		this.poiList.remove(poi);
	}

	
	private void verifSignature() {
		
		hashSignature = "12b7fa91cda63bf5c558ea78b46fa787";
		
	}

	/**
	 * Returns the live list, so callers' changes act on it directly.
	 */
	public List<Poi> getPoiList() {
		return poiList;
	}

	public OnPoiTouchListener getPoiTouchListener() {
		return poiTouchListener;
	}

	public void setPoiTouchListener(OnPoiTouchListener poiTouchListener) {
		this.poiTouchListener = poiTouchListener;
	}

	public PoiPainter getPoiPainter() {
		return poiPainter;
	}

	public void setPoiPainter(PoiPainter poiPainter) {
		this.poiPainter = poiPainter;
	}
	
	

}
