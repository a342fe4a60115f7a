/*
 * Shows an image turned about the layout centre, with rotation, pivot shift and scale all held in
 * one Matrix applied to a DHImageView and all read from a BackgroundLayout. initLayout builds the
 * views, derives the target angle by interpolating between start and end angles by a percent, and
 * applies the first translate, scale and rotation directly. setImage and refreshLayout recompute
 * positions on the caller's thread, then post messages to AnimationHandler on the main looper. The
 * handler rebuilds the matrix through updateMatrix and animates any angle change with a
 * RotateAnimation from createRotation. When that animation ends, its rotation is folded into the
 * matrix. appliedRotation and pendingRotation record what the matrix already contains.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.calvolia.adapter.ui.DHImageView;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.widget.BackgroundLayout;
import com.calvolia.widget.CachedImage;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.Paragraph;

/**
 * Pinwheel implementation: an image rotated through its matrix,
 * initialised from a background layer; setImage swaps the image asynchronously.
 */
public class RotatingImageLayout extends AbsoluteLayout implements android.view.View.OnTouchListener,AbsoluteLayoutProvider {
	private AnimationHandler handler;

	/**
	 * Message codes: animation finished, rebuild the matrix, and swap the image.
	 */
	private static final int ANIMATION=1000;
	private static final int REFRESH_MATRIX=1001;
	private static final int REFRESH_IMAGE=1002;

	/**
	 * Scale stays 1 when the background is not a Drawable.
	 */
	private float scaleX=1f;
	private float scaleY=1f;
	private float imageWidth;
	private float imageHeight;
	
	/**
	 * Total rotation the matrix carries; updateMatrix re-applies it after each reset.
	 */
	private float pendingRotation;
	/**
	 * Target angle last folded into the matrix; the difference from targetRotation is what still
	 * needs animating.
	 */
	private float appliedRotation;
	private float targetRotation;
	
	/**
	 * Layout centre, used as the pivot for both scaling and rotation.
	 */
	private float centerX;
	private float centerY;
	private float deltaY;
	private float deltaX;
	private float lastX;
	private float lastY;
	
	/**
	 * Desired image offset: the centre moved back by a percent of the image size. For example,
	 * width 200 gives centerX 100, and imageWidth 80 with 50 percent gives currentX 60.
	 */
	private float currentX;
	private float currentY;
	private float pivotXPercent;
	private float pivotYPercent;

	private Activity activity;
	private Matrix imageMatrix;
	
	private BackgroundLayout source;
	
	public RotatingImageLayout(Context context,BackgroundLayout source) {
		super(context);
		handler = new AnimationHandler(Looper.getMainLooper());
		// The cast throws ClassCastException when the context is not an Activity.
		this.activity=(Activity) context;
		this.source=source;
		initLayout();
	}
	
	private DHImageView imageView;

	private void initLayout(){
		if(source instanceof BackgroundLayout){
			BackgroundLayout bgLayout=source;
			CachedImage imgTying=bgLayout.getBackground2();
			if(imageView==null){
				imageView = new DHImageView(activity);
				imageView.setOnTouchListener(this);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				if(imgTying!=null)
					imageView.setImageDrawable((Drawable)imgTying.getImage());
			}
			int width=bgLayout.getWidth();
	    int height=bgLayout.getHeight();
	    
	    if(bgLayout.getContent()!=null){
	    	Paragraph strItem=bgLayout.getContent();
	    	ElementView view=new ElementView(activity, strItem);
	    	strItem.setView(view);
	    	
	    	// AbsoluteLayout draws later children on top, so a "bottom" anchor puts the content
	    	// view over the image and any other anchor puts it under.
	    	if(bgLayout.getAnchor().equalsIgnoreCase("bottom")){
	    		addView(imageView,new AbsoluteLayout.LayoutParams(width,height, 0, 0));    	
	    		addView(view,new AbsoluteLayout.LayoutParams(strItem.getOuterHeight(),strItem.getOuterWidth(), strItem.scrollX, strItem.scrollY));
	    	}else{
	    		addView(view,new AbsoluteLayout.LayoutParams(strItem.getOuterHeight(),strItem.getOuterWidth(), strItem.scrollX, strItem.scrollY));
	    		addView(imageView,new AbsoluteLayout.LayoutParams(width,height, 0, 0));  
	    	}
	    }else{
	    	addView(imageView,new AbsoluteLayout.LayoutParams(width,height, 0, 0));    	
	    }

	    int percent=bgLayout.getWidthPercent();
			float angleStart=bgLayout.getStartAngle();
			float angleEnd=bgLayout.getEndAngle();
			if(percent!=0){
				float diff=angleEnd-angleStart;
				// Percent interpolates between the two angles, e.g. start 30, end 90, percent 50
				// gives 30 + 60*50/100 = 60. When angleEnd is smaller it moves down from
				// angleStart towards angleEnd.
				targetRotation=angleStart+(diff*Float.valueOf(percent)/100.00f);
			}
			else{
				targetRotation=angleStart;
			}
			if(imgTying!=null){
				imageWidth=GraphicsUtil.getImageWidthDensity(imgTying.getImage());
				imageHeight=GraphicsUtil.getImageHeightDensity(imgTying.getImage());
			
			}

			
			CachedImage img=bgLayout.getBackground();
			if(img!=null && img.getImage() instanceof Drawable){
				Drawable d = (Drawable) img.getImage();
				//bg  size/intrinsic  size
				scaleX=(float)width/GraphicsUtil.getImageWidthDensity(d);
				scaleY=(float)height/GraphicsUtil.getImageHeightDensity(d);
			}
			// Halving by shift truncates, so width 201 gives centerX 100.
			centerX=width>>1;
			centerY=height>>1;

			pivotXPercent=bgLayout.getHeightPercent();
		  pivotYPercent=bgLayout.getYPercent();
			
			if(pivotXPercent!=0){
				currentX=centerX-(imageWidth*pivotXPercent/100);
			}else{
				currentX=centerX;
			}
			
			if(	pivotYPercent!=0){
				currentY=centerY-(imageHeight*pivotYPercent/100);
			}else
				currentY=centerY;
			
			if(imageMatrix==null){
				imageMatrix=new Matrix();	
			}
			// On this first pass lastX, lastY and deltaY are all zero, so the image is translated
			// straight to (currentX, currentY).
			imageMatrix.postTranslate(currentX-lastX, currentY-deltaY);
			imageMatrix.postScale(scaleX, scaleY, centerX, centerY);
			deltaX=currentX-lastX;
			deltaY=currentY-lastY;
			lastX=currentX;
			lastY=currentY;			
			
			// The starting angle is applied at once with no animation, and it becomes both the
			// applied and the accumulated rotation.
			if(targetRotation-appliedRotation!=0){
  			imageMatrix.postRotate(targetRotation-appliedRotation,centerX,centerY);
  			pendingRotation=targetRotation-appliedRotation;
  			appliedRotation=targetRotation;
			}
			applyMatrix(imageView,imageMatrix);
			imageView.invalidate();
		}
	}
	
	/**
	 * Only Drawable images are accepted. lastX and lastY are left alone so that updateMatrix picks
	 * up the shift, and the image swap itself runs on the main thread.
	 */
	public void setImage(CachedImage img){
		if(img!=null && img.getImage() instanceof Drawable){
			imageWidth=GraphicsUtil.getImageWidthDensity(img.getImage());
			imageHeight=GraphicsUtil.getImageHeightDensity(img.getImage());
			
			if(pivotXPercent!=0){
				currentX=centerX-(imageWidth*pivotXPercent/100);			
			}else{
				currentX=centerX;
			}
			if(pivotYPercent!=0){
				currentY=centerY-(imageHeight*pivotYPercent/100);			
			}else{
				currentY=centerY;
			}
			
			Message m=Message.obtain();
			m.what=REFRESH_IMAGE;
			m.obj=img.getImage();
			handler.sendMessage(m);

		}
	}
	
	public void applyInterpolator(Animation a){
		if(a!=null && source instanceof BackgroundLayout){
			BackgroundLayout bgLayout=source;
			String imgMod=bgLayout.getEasing();
			// Any mode other than the two named uses the accelerate-decelerate interpolator.
			if(imgMod.equalsIgnoreCase("deceleration")){
				a.setInterpolator(new DecelerateInterpolator());
			}else if(imgMod.equalsIgnoreCase("uniform")){
				a.setInterpolator(new LinearInterpolator());
			}else{
				a.setInterpolator(new AccelerateDecelerateInterpolator());
			}
		}
	}
	
	
	@Override
	public AbsoluteLayout asAbsoluteLayout() {
		// Returns null because no content container is offered for children.
		return null;
	}

	public Animation createRotation(float from,float to)
	{
	  // Duration falls back to 3000 ms without a source. The animation pivots on the absolute
	  // centre and keeps its last frame until the end message folds the angle into the matrix.
	  int v = 3000;
	  if(source!=null)
	  {
	    v = source.getDuration();
	  }
	    Animation a =new RotateAnimation(from, to, Animation.ABSOLUTE, centerX, Animation.ABSOLUTE, centerY);
    	 a.setDuration(v);
       a.setFillAfter(true);//把动画效果保留
       applyInterpolator(a);
       a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Message m=Message.obtain();
					m.what=ANIMATION;
					handler.sendMessage(m);
				}
			});
       return a;
		
	}
	
	/**
	 * A null view is skipped.
	 */
	private void applyMatrix(DHImageView iv,Matrix m){
		if(iv!=null){
			iv.setImageMatrix(m);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves image touches unconsumed.
		return false;
	}

	public void refreshLayout(){
		if(source instanceof BackgroundLayout){
			BackgroundLayout bgLayout=source;

			int percent=bgLayout.getWidthPercent();
			// Unlike initLayout, a zero percent leaves targetRotation unchanged instead of
			// resetting it to the start angle.
			if(percent!=0){
				float angleStart=bgLayout.getStartAngle();
				float angleEnd=bgLayout.getEndAngle();
				float diff=angleEnd-angleStart;
				targetRotation=angleStart+(diff*Float.valueOf(percent)/100.00f);
			}
			CachedImage imgTying=bgLayout.getBackground2();
			// Pivot offsets are recomputed only when the configured percent has changed.
			if(pivotXPercent!=bgLayout.getHeightPercent()){
				pivotXPercent=bgLayout.getHeightPercent();
				// Without a second background image the current image width is used.
				int _w=imgTying!=null?GraphicsUtil.getImageWidthDensity(imgTying.getImage()):(int)imageWidth;
				
				if(pivotXPercent!=0){
					currentX=centerX-(_w*pivotXPercent/100);
				}else{
					currentX=centerX;
				}
			}
			if(pivotYPercent!=bgLayout.getYPercent()){
				pivotYPercent=bgLayout.getYPercent();
				int _h=imgTying!=null?GraphicsUtil.getImageHeightDensity(imgTying.getImage()):(int)imageHeight;
				
				if(pivotYPercent!=0){
					currentY=centerY-(_h*pivotYPercent/100);
				}else{
					currentY=centerY;
				}
			}
			Message m=Message.obtain();
			m.what=REFRESH_MATRIX;
			handler.sendMessage(m);
		}
		
	}
	
	/**
	 * Rebuilds the matrix from identity: accumulated translation, then scale, then total rotation.
	 * For example, deltaX 60, lastX 60 and currentX 70 give a translation of 70. Without movement
	 * it does nothing unless forceReset is set.
	 */
	public void updateMatrix(boolean forceReset){
		if(imageMatrix!=null && (currentX!=lastX||currentY!=lastY||forceReset)){
			
			imageMatrix.reset();
			deltaX=deltaX+currentX-lastX;
			deltaY=deltaY+currentY-lastY;
			imageMatrix.postTranslate(deltaX,deltaY);
			imageMatrix.postScale(scaleX, scaleY, centerX, centerY);
			lastX=currentX;
			lastY=currentY;		
			imageMatrix.postRotate(pendingRotation,centerX,centerY);
			applyMatrix(imageView,imageMatrix);
		}
	}
	private class AnimationHandler extends Handler
	{
		AnimationHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){

				case ANIMATION:
  					imageView.clearAnimation();
  					imageView.setAnimation(null);
  					// Folds the remaining difference into the matrix and the running total, so a
  					// later reset reproduces the final angle.
  					imageMatrix.postRotate(targetRotation-appliedRotation,centerX, centerY);
  					pendingRotation=pendingRotation+targetRotation-appliedRotation;
  					appliedRotation=targetRotation;
  					applyMatrix(imageView,imageMatrix);
  					imageView.invalidate();
  				break;
				case REFRESH_MATRIX:
					updateMatrix(false);
					if(targetRotation!=appliedRotation){
						// The animation runs from 0 because the matrix already holds
						// appliedRotation. For example, applied 30 and target 90 animate 0 to 60,
						// and on the end message the total becomes 90.
						Animation anim=createRotation(0.0f, targetRotation-appliedRotation);
						imageView.setAnimation(anim);
						InputEventManager.flushUi();
					}	
				break;
				case REFRESH_IMAGE:
					//image and matrix work together.
					if(msg.obj instanceof Drawable){
	  				if(imageView!=null){
	  					// The matrix is rebuilt before the new drawable is set, so the image
	  					// appears at its updated offset.
	  					updateMatrix(true);
	  					imageView.setImageDrawable((Drawable) msg.obj);
	  				}
					}	
			}
		}
	}
}
