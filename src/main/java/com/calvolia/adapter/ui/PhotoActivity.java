/*
 * Runs a landscape, full-screen camera screen that takes one photo and writes it to the file named
 * in the launching intent. onCreate reads size, quality level and JPEG quality from the intent
 * extras. The surface's callbacks post messages to a handler, which opens the camera and then
 * configures and starts the preview. A touch on the drawn button or a capture key starts capture;
 * the picture callback rotates, saves and finishes, and onDestroy hands the file URL once to the
 * static callback.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.versionlevel.ViewUtils;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PhotoActivity extends Activity {  
  /**
   * Set when a capture starts and never cleared here, so further touches and capture requests are
   * ignored until the activity finishes.
   */
  private boolean capturing = false;    
  /**
   * True only once the picture was written without an IOException; onDestroy invokes the callback
   * only then.
   */
  private boolean saved;
  private String filePath;  
  private PreviewSurface preview;   
  private OrientationListener orientationListener;  
  /**
   * Last known device orientation in degrees from the listener; getDisplayRotation overwrites it
   * with a rounded value.
   */
  private int orientation;  
  /**
   * 0 when a surface is created or destroyed, -1 after opening the preview failed.
   */
  public static int cameraState = 0;  
  /**
   * Static, so the value outlives this activity; surfaceChanged finishes the activity when it is
   * already true.
   */
  public static boolean previewing = false;  
  public static boolean takingPicture = false;
  /**
   * Static: once an intent asks for "photoSize" it stays false for later instances, since this
   * class never sets it back to true.
   */
  public static boolean useQuality = true;
  //图片质量（1-100整数）
  private int quality = -1;
  //图片宽
  private String photoWidth = null;
  //图片高
  private String photoHeight = null;
  
  /**
   * Defaults to medium; configureCamera reads H, M or L in either case to pick a picture size.
   */
  private String qualityLevel = "M";
  public static Converter callback;  
  @Override  
  protected void onCreate(Bundle savedInstanceState) {  
    super.onCreate(savedInstanceState);  
    requestWindowFeature(Window.FEATURE_NO_TITLE);  
    Bundle extras = getIntent().getExtras();  
    filePath = extras.getString("filename");
    
    String photoSize = extras.getString("photoSize") ;
    if(photoSize != null){
    	// The size extra is split at the first asterisk, e.g. "1600*1200" gives width "1600" and
    	// height "1200"; they are parsed only in configureCamera.
    	int index = photoSize.indexOf("*");
		if(index != -1){
			photoWidth = photoSize.substring(0, index);
			photoHeight = photoSize.substring(index+1);
		}
    }
    String qulevel = extras.getString("photoQuality");
    if(!StringUtil.isEmpty(qulevel)){
    	qualityLevel = qulevel;
    }
    String isUseQuality = extras.getString("isUseQuality");
    if(isUseQuality != null){
    	if(isUseQuality.equals("photoSize")){
    		useQuality = false;
    	}
    }
    String _quality = extras.getString("quality") ;
    if(_quality != null){
    	// A non-numeric value throws NumberFormatException here; values outside 1 to 100 are later
    	// ignored.
    	quality = Integer.parseInt(_quality);
    }
    getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);  
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
    preview = new PreviewSurface(this);  
    preview.setBackgroundColor(Color.BLACK);  
    orientationListener = new OrientationListener(this);
    orientationListener.enable();  
    setContentView(preview);  
  }  
  
  
  @Override  
  public void onStop(){  
	Logger2.log("PICVIEW", "PICVIEW onStop");
    super.onStop();  
  }  
  
  @Override  
  public void onStart(){  
	  Logger2.log("PICVIEW", "PICVIEW onStart");
    super.onStart();  
  }  
  
  @Override  
  public void onPause(){
	Logger2.log("PICVIEW", "PICVIEW onPause");
    super.onPause();  
  }  

  @Override  
  public void onResume(){  
	  Logger2.log("PICVIEW", "PICVIEW onResume");
    super.onResume();  
  }  
  
  @Override
  public void onDestroy() {  
	Logger2.log("PICVIEW", "PICVIEW onDestroy");
    super.onDestroy();  
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
    // The callback fires only after a successful save, so a cancelled or failed capture leaves it
    // set for a later instance.
    if(saved && callback != null) {  
      callback.convert("file://" + filePath);  
      callback = null;//回调接口只能用一次，所以使用完毕要恢复为空。
    }  
  }  
  
  @Override  
  public void onSaveInstanceState(Bundle outState)  
  {  
	  Logger2.log("PICVIEW", "PICVIEW onSaveInstanceState");
    super.onSaveInstanceState(outState);  
  }  
    
  /**
   * Preview surface that draws the capture button, handles touches on it and owns the camera and
   * its capture callbacks. Camera work is sent to the handler as messages, so it runs in a later
   * pass of the message loop.
   */
  class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {  
    Camera camera;  
    SurfaceHolder holder;  
    Bitmap startButton,stopButton;  
    int buttonX,buttonY;  
    Paint paint;
    /**
     * True between a press inside the button and its release; selects the stop bitmap.
     */
    boolean touchDown = false;
    private Handler handler;
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera arg1) {
			try{
				// On model MB525 the picture is taken only when focus succeeded; elsewhere it is
				// taken whatever the focus result.
				if(PlatformInfo.androidModel.equals("MB525")){
					if(success){
						camera.takePicture(shutterCallback, null,pictureCallback); 
					}
				}else{
					camera.takePicture(shutterCallback, null,pictureCallback); 
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
		//摄像机错误
		public void onError(int error, Camera camera) {
		}
	};

    PreviewSurface(Context context) { //一个SurfaceView需要一个Context、一个Holder和一个Callback接口
        super(context);           
        // The handler is created on the constructing thread, so its messages are handled on that
        // thread's loop.
        initHandler();
        // Needed so onDraw runs and the button is painted on the SurfaceView.
        setWillNotDraw(false);  
        holder = getHolder();
        holder.addCallback(this);  
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);          
                  
        startButton = BitmapFactory.decodeStream(PlatformUtil2.getResourceStream(Config.resourceDir+"start.png"));  
        InputStream is  = PlatformUtil2.getResourceStream(Config.resourceDir+"stop.png");
        stopButton = BitmapFactory.decodeStream(is);  
        if(is != null){
	        try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();    
        // The button sits at the right edge, vertically centred, using the longer side as width in
        // case metrics still report portrait; e.g. 480x800 metrics and a 100x100 bitmap give
        // buttonX 700 and buttonY 190.
        if(metrics.widthPixels<metrics.heightPixels){  
          buttonX = (metrics.heightPixels - startButton.getWidth());  
          buttonY = (metrics.widthPixels - startButton.getHeight())>>1;  
        } else {  
          buttonX = (metrics.widthPixels - startButton.getWidth());  
          buttonY = (metrics.heightPixels - startButton.getHeight())>>1;  
        }  
        paint = new Paint();  
        paint.setTextSize(24);  
        paint.setColor(Color.RED);   
        paint.setStyle(Paint.Style.FILL);
        StringUtil.applyViewSettings(this);             
      }  
    
    public void run(){ 
      while(true){  
        try {  
          Thread.sleep(10); //sleep for 10 milliseconds  
        } catch (InterruptedException e) {  
          e.printStackTrace();  
        }  
        postInvalidate();  
      }  
    }  
      
    protected void onDraw(Canvas canvas) {  
      super.onDraw(canvas);   
      if(touchDown)  
        canvas.drawBitmap(stopButton, buttonX, buttonY, paint);  
      else   
        canvas.drawBitmap(startButton, buttonX, buttonY, paint);  
    }  
    private void initHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 0 carries the new holder to openPreview; 1 carries width and height to
					// configureCamera, which ignores its holder and format arguments.
					switch (msg.what) {
					case 0:
						// surfaceCreated
						if (msg.obj != null && msg.obj instanceof SurfaceHolder) {
							openPreview((SurfaceHolder) msg.obj);
						}
						break;
					case 1:
						// surfaceChanged
						configureCamera(null, 0, msg.arg1, msg.arg2);
						break;
					}
				}
			};
		}
	}
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      cameraState = 0;
      
      Message msg = Message.obtain();
      msg.what = 0;
      msg.obj = holder;
      handler.sendMessage(msg);
    }  

    /**
     * The first size change configures and starts the preview; one arriving while previewing is
     * already true ends the activity instead.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
      if(previewing) {
        PhotoActivity.this.finish();
      }
      else{
	      Message msg = Message.obtain();
	      msg.what = 1;
	      msg.arg1 = w;
	      msg.arg2 = h;
	      handler.sendMessage(msg);
      }
    }  

    public void surfaceDestroyed(SurfaceHolder holder) {  
      Logger2.log("PICVIEW", "PICVIEW surfaceDestroyed");
      // Runs only if a camera was opened, so cleanup and the static flags are left alone
      // otherwise.
      if(camera != null) {
        cameraState = 0;  
        orientationListener.disable();             
        camera.stopPreview();    
        PlatformUtil2.releaseCamera();
        camera = null;  
        orientationListener = null;
        previewing = false;  
      }      
    }  

    private void openPreview(SurfaceHolder holder) {
		// Reuses an existing camera; opening and attaching share one failure path that releases
		// the camera and marks cameraState -1.
		if (camera == null) {
			camera = PlatformUtil2.openCamera();
		}
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}

		} catch (Exception e) {
			e.printStackTrace();
			cameraState = -1;
			PlatformUtil2.releaseCamera();
			camera = null;

		}
    }
    
    /**
     * Preview size is fixed on some models, the second supported size at SDK 5 or later, otherwise
     * the surface size. Picture size is fixed per model, the requested size when quality mode is
     * off, or else picked from the supported list by quality level. Any error finishes the
     * activity.
     */
    private void configureCamera(SurfaceHolder holder, int f, int w, int h) {  
        try {  
        	Camera.Parameters params = camera.getParameters();
            //setPreviewSize
        	if(PlatformInfo.androidModel.equals("HUAWEI MediaPad")){
        		params.setPreviewSize(1280, 720);
        	}else{
	            if(PlatformInfo.androidSdkVersion >= 5) {  
	              List<Camera.Size> sizes = params.getSupportedPreviewSizes();  
	              // Index 1 needs at least two supported sizes; with fewer, the exception is
	              // caught below and the activity finishes.
	              Camera.Size size = sizes.get(1);  
	              params.setPreviewSize(size.width, size.height);            
	            } else {  
	            	if(PlatformInfo.androidModel.equals("XT806") || PlatformInfo.androidModel.equals("MB525")){
	            		params.setPreviewSize(848, 480);                
	            	}else if(PlatformInfo.androidModel.equals("HUAWEI T8300")){
	            		// keep the default preview size on this model
	            	}else{
	            		params.setPreviewSize(w, h);  
	            	}
	            }
        	} 
            
            if(PlatformInfo.androidModel.equals("qsd8250_surf")) {
              params.setPictureSize(1024, 768);  
            } else if(PlatformInfo.androidModel.equals("GT-I9000") || PlatformInfo.androidModel.equals("GT-S5360")){  
              params.setPictureSize(w, h);          	
          }else if(PlatformInfo.androidModel.equals("SCH-i909")){
        	  params.setPictureSize(w, h);
          }else if(PlatformInfo.androidModel.equals("generic") || PlatformInfo.androidModel.equals("OMS1_5")) {
        	  params.setPreviewFormat(ImageFormat.JPEG);
          } else if(PlatformInfo.androidModel.equals("XT800") || PlatformInfo.androidModel.equals("XT806")) {
        	  // On these models a level other than H, M or L sets no picture size, keeping the
        	  // camera default.
        	  if(qualityLevel != null){
        		  if(qualityLevel.equals("H") || qualityLevel.equals("h")){
        			  params.setPictureSize(2048, 1536);  
        		  }else if(qualityLevel.equals("M") || qualityLevel.equals("m")){
        			  params.setPictureSize(1600, 1200);  
        		  }else if(qualityLevel.equals("L") || qualityLevel.equals("l")){
        			  params.setPictureSize(1280, 960);  
        		  }
        	  }else{
        		  params.setPictureSize(800, 600);  
        	  }
          }else if(PlatformInfo.androidModel.equals("HTC Hero")){       
            params.setPictureSize(640, 480);   
          }else{
        	// an explicit width*height is used only when quality mode is turned off
           if(!useQuality && (photoWidth != null) && (photoHeight != null)){
        	      // A non-numeric width or height throws here and finishes the activity through
        	      // the catch below.
        	      params.setPictureSize(Integer.parseInt(photoWidth), Integer.parseInt(photoHeight));
           }else{
        	   List<Camera.Size> sizes =  ViewUtils.getSupportedPictureSizes2(params);
        	   if(qualityLevel != null && sizes != null){
               	// Scans the list in the order returned and takes the first match for the level; if
               	// nothing matches, the camera keeps its current picture size.
               	for(int i = 0; i < sizes.size() ;i++){
               		if(qualityLevel.equals("H") || qualityLevel.equals("h")){
               			if(sizes.get(i).width > 1300  &&  sizes.get(i).width <= 1600){
               				// H takes the entry just before the first width in 1301..1600: with
               				// widths 2048, 1600, 1280, 640 it finds 1600 at index 1 and sets 2048;
               				// a match at index 0 uses itself.
               				params.setPictureSize(sizes.get(i > 0 ? i-1 : i).width, sizes.get(i > 0 ? i-1 : i).height);  
               				break;
               			}
               		}else if(qualityLevel.equals("M") || qualityLevel.equals("m")){
               			// These model overrides break at the first entry, so on those models the
               			// list only has to be non-empty.
               			if(PlatformInfo.androidModel.equals("HTC Legend")){
               				params.setPictureSize(640, 480);    
               				break;
               			}
               			if(PlatformInfo.androidModel.equals("XT800+")){
               				params.setPictureSize(1280, 960);    
               				break;
               			}
               			if(PlatformInfo.androidModel.equals("HUAWEI MediaPad")){
               				params.setPictureSize(1280, 720);    
               				break;
               			}
               			// M takes the first width in 801..1300; the list above gives 1280.
               			if(sizes.get(i).width > 800  &&  sizes.get(i).width <= 1300){
               				params.setPictureSize(sizes.get(i).width, sizes.get(i).height);  
               				break;
               			} 
               		}else if(qualityLevel.equals("L") || qualityLevel.equals("l")){
               			// L takes the first width of 800 or less; the list above gives 640.
               			if(sizes.get(i).width <= 800){
               				params.setPictureSize(sizes.get(i).width, sizes.get(i).height);
               				break;
               			}
               		}
               	}
        	   }
           }
          
          }  
          if((quality >= 1) && (quality <= 100)){
              ViewUtils.setJpegQuality(params, quality);  
          }
    	  camera.setParameters(params); 
          camera.startPreview();                
          previewing = true;  
          takingPicture = false;  
          preview.setBackgroundColor(Color.alpha(0));  
        } catch(Throwable t) {  
          PhotoActivity.this.finish();  
          t.printStackTrace();  
        }   
    } //configureCamera  

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		
		public void onShutter() {
		}
	};
	
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				if(data != null){
					// Turns the display rotation into the angle the JPEG is rotated by: pads
					// subtract 90 (180 becomes 90, 0 becomes -90) and map 90 to 0; phones keep the
					// value, clamping negatives to 0.
					int rotation = getDisplayRotation();
					if(PlatformInfo.isPad()){
						if(rotation != 90){
							rotation = rotation -90;
						}else{
							rotation = 0;
						}
					}else{
						if(rotation <= 0){
							rotation = 0;
						}
					}

					// A non-zero angle needs a decode, a rotation about the centre and a re-encode
					// through PlatformUtil2; at 0 the camera's bytes are written unchanged.
					if(rotation != 0){
						Matrix m = new Matrix();
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						m.postRotate(rotation, bitmap.getWidth()/2, bitmap.getHeight()/2);  
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
						PlatformUtil2.saveBitmap(newBitmap, filePath);
					}else{
						FileUtil.writeFile(data, filePath);
					}
					saved = true;  
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The activity finishes after every picture callback, whether or not saving worked.
			finish();
		}
	};
    public void takePhoto(View view) {
    	if(!capturing){
			capturing = true;
			// On HUAWEI P6 the picture is taken without autofocus; elsewhere autoFocusCallback
			// takes it.
			if(PlatformInfo.androidModel.equals("HUAWEI P6")){
				camera.takePicture(shutterCallback, null,pictureCallback);  
			}else{
				camera.autoFocus(autoFocusCallback);  
			}
    	}
    }
      
    public boolean isInsideButton (float x, float y){  
      return ((x >= buttonX) && (x <= (buttonX+startButton.getWidth())) &&   
               (y >= buttonY) && (y <= (buttonY+startButton.getHeight())));  
    }  
          
    public boolean onTouchEvent(MotionEvent event) {
    	// While capturing, touches are refused so the button cannot start a second capture.
    	if(capturing){
    		return false;
    	}
    	boolean ret = true; 
        float x = event.getX();  
        float y = event.getY();              
        switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
        	if(isInsideButton(x, y)){
        		if(!capturing){
        			touchDown = true;
            }  
        	}
          break;  
        case MotionEvent.ACTION_UP: 
          // A capture needs both press and release inside the button; releasing outside cancels
          // the press without taking a photo.
          if(isInsideButton(x, y)){
            if(touchDown) {  
              touchDown = false;  
              preview.takePhoto(preview);  
            } 
          }else{
            touchDown = false;   
          }  
          break;  
        case MotionEvent.ACTION_MOVE: 
          break;  
        }  
        return ret;  
      }    
  } //PreviewSurface  
  
  class OrientationListener extends OrientationEventListener {  
    public OrientationListener(Context context) {  
      super(context);  
    }  
    @Override  
    public void onOrientationChanged(int o) {  
      // Unknown readings are dropped so the last valid angle is kept.
      if(o!= ORIENTATION_UNKNOWN)  
      orientation = o;  
    }  
  }  
  
  @Override  
  public boolean onKeyDown(int keyCode,KeyEvent event) {  
    // Back and camera keys are swallowed without action; centre, focus and key code 247 capture on
    // the first press only, ignoring auto-repeat.
    switch(keyCode) {  
    case KeyEvent.KEYCODE_BACK:  
    case KeyEvent.KEYCODE_CAMERA:  
    	break;
    case KeyEvent.KEYCODE_DPAD_CENTER:
    case KeyEvent.KEYCODE_FOCUS:
    case 247:
    	if(event.getRepeatCount() == 0)  
            preview.takePhoto(preview);    
       break;
    default:  
    	super.onKeyDown(keyCode, event);break;  
    }  
    return true;  
  }  
    
  @Override  
  public boolean onKeyUp (int keyCode, KeyEvent event) {  
    boolean ret;  
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
    	// Back during a capture is consumed so the picture can finish; otherwise it finishes the
    	// activity and the event also goes to the superclass's onKeyDown, whose result is
    	// returned.
    	if(capturing) {
    		ret = true;
    		break;
    	}
    	finish();
    	// falls through to the default handling
    default:  
    	ret = super.onKeyDown(keyCode, event);break;  
    }  
    return ret;  
  }  

  public int  getDisplayRotation() {  
    // Rounds to the nearest multiple of 90 and adds 90: 100 becomes 90 and returns 180, 350
    // becomes 360 and returns 90, and the starting value 0 returns 90. The rounded value is stored
    // back into orientation.
    orientation = ((orientation + 45) / 90) * 90;  
    return (orientation+90)%360;  
  }  
}
