/*
 * Starts photo or video capture into a per-app folder under the storage root, starts barcode
 * scanning when the scanner activity class can be loaded, and renders text as a QR bitmap.
 * captureMedia returns a state string. It is "-1" when the SD card check fails or the type is
 * unknown. Otherwise it is the capture activity's state, read right after the launch request.
 */
package com.calvolia.adapter.ui;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.io.IOException;
import java.util.Hashtable;

 public class MediaCaptureHelper {
	 
   static MediaCaptureHelper instance=null;
	/**
	 * For video, container must be a String[] whose index 1 holds the file extension; it is also
	 * passed on to startCame.
	 */
	public static Object captureMedia(Converter callBack,String type,Object container){
		// This stays "-1" when the SD card check fails and for any type other than photograph or
		// videoCapture.
		String result = "-1";
		if(!PlatformInfo.checkSDCard()){
			UiManager.getInstance().messageBox.setFirstButtonListener();
			UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, 
					LanguageManager.unloadedText, null, 0, (byte) 3, false,false,null);
			return result;
		}
		if("photograph".equals(type)){
			// If photos are disabled, nothing is launched, but PhotoActivity.cameraState is still
			// returned.
			if(PlatformInfo.photoEnable){
				String m_strCaptureFilePath = Config.storageRoot
                		+ AppManager.currentApp.appId +"/photograhpy/";
				// The file name is the current time in milliseconds, a dot and the configured
				// photo type.
				String name = String.valueOf(System.currentTimeMillis())+PlatformInfo.dot+PlatformInfo.photoType;
				String path = m_strCaptureFilePath+name;
				PlatformInfo.startCame(callBack, "photo", path, container);
			}
			result = PhotoActivity.cameraState+"";
		}else if("videoCapture".equals(type)){
			if(PlatformInfo.videoEnable){
				String m_strCaptureFilePath = Config.storageRoot
						+ AppManager.currentApp.appId+"/video/";
				
				// Only the video branch creates its folder; on failure the error is printed and
				// capture still starts.
				try {
					FileUtil.createDirectory((Object) m_strCaptureFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				String name = String.valueOf(System.currentTimeMillis()) + PlatformInfo.dot
						+ (((String[]) container)[1]);
				
				String path = m_strCaptureFilePath + name;
				PlatformInfo.startCame(callBack, "video", path, container);
			}
			result = VideoActivity.captureState+"";
		}
		return result;
	}
	
	public static boolean startScan(final DHS_Barcode dhs,String type,boolean flashlight,boolean showTip){
		// Returns false when dhs is null or the scanner activity class cannot be loaded, so the
		// scan is never launched without it.
		if(dhs != null && PlatformUtil2.loadClassByName("com.calvolia.adapter.barcode.CaptureActivity") != null){
			return PlatformInfo.startScan(dhs, type, flashlight, showTip);
		}else{
			return false;
		}
	}
	
	public static Bitmap createQrBitmap(String URL,int WIDTH)throws WriterException{  
	    @SuppressWarnings("unchecked")
		Hashtable hints = new Hashtable();  
	    // The utf-8 hint lets text outside ASCII be encoded.
	    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
	    // WIDTH is used for both sides, so the code is square.
	    BitMatrix bitMatrix = new QRCodeWriter().encode(URL,BarcodeFormat.QR_CODE, WIDTH, WIDTH, hints);  
	    // The sizes are read back from the matrix, so the pixel array matches what the encoder
	    // produced.
	    int width = bitMatrix.getWidth();
	    int height = bitMatrix.getHeight();
	    int[] pixels = new int[width * height];  
	    // 两个for循环是图片横列扫描的结果  
	    for (int y = 0; y < height; y++) {  
	        for (int x = 0; x < width; x++) {  
	            // Pixels are stored row by row at index y*width+x, which matches the stride of
	            // width given to setPixels.
	            if (bitMatrix.get(x, y))  
	                pixels[y * width + x] = 0xff000000;  
	            else  
	                pixels[y * width + x] = 0x0fffffff;  
	        }  
	    }  
	  
	    Bitmap bitmap = Bitmap.createBitmap(width, height,  
	            Bitmap.Config.RGB_565);  
	    // 通过像素数组生成bitmap      
	    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
	    return bitmap;  
	}
}
