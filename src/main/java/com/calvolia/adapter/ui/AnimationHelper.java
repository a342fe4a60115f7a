/*
 * Builds view animations that do not keep their end state, and starts them on the main thread.
 * runAnimation puts the view and the animation into an Object[] message and sends it to a handler
 * bound to the main looper. That handler attaches the animation to the view and starts it. The
 * factory methods use RELATIVE_TO_SELF, so pivots and offsets are fractions of the view's own
 * size.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper
{
    /**
     * Bound to the main looper, so runAnimation can be called from any thread while the view calls
     * still run on the UI thread.
     */
    private static AnimationHandler animationHandler = new AnimationHandler(Looper.getMainLooper());;
    private static class AnimationHandler extends Handler{
    	AnimationHandler(Looper looper){
    		super(looper);
    	}
    	public void handleMessage(Message msg){
    		// Only code 1 is acted on; messages with any other code are still purged below.
    		switch(msg.what){
    		case 1:
    			//The msg object of this pack is an array of objects. 
    			if(((Object[])msg.obj)[0] instanceof View
    					&&((Object[])msg.obj)[1] instanceof Animation){
    				// The instanceof checks above guard these casts, so a payload in the wrong
    				// order is ignored rather than throwing ClassCastException.
    				View v = (View)((Object[])msg.obj)[0];
    				Animation anim = (Animation)((Object[])msg.obj)[1];
    				
    				v.setAnimation(anim);
    				// startNow sets the start time to now, so the animation runs from the view's
    				// next draw.
    				anim.startNow();
    			}
    			break;
    		}
    		//remove any pending messages of the same type carrying this same payload
    		animationHandler.removeMessages(msg.what, msg.obj);
    	}
    };
    
	public static void runAnimation(final View v,final Animation anim){	
		Message msg = Message.obtain();
		msg.what = 1;
		// The order must match the handler: index 0 is the view and index 1 is the animation.
		msg.obj = new Object[]{v,anim};
		animationHandler.sendMessage(msg);
		anim.setAnimationListener(new Animation.AnimationListener() {    		
    		public void onAnimationStart(Animation animation) {   
    		}
    		public void onAnimationRepeat(Animation animation) {
    		}
    		public void onAnimationEnd(Animation animation) {	
    		}
    	});
	}
	
	public static Animation createScaleIn(float scaleX, float scaleY, float pivotXX, float pivotYY){
		// Grows from nothing to the given scale; pivots 0.5 and 0.5 make it grow out of the view's
		// centre.
		Animation scaleAnim = new ScaleAnimation(0,scaleX,0,scaleY,Animation.RELATIVE_TO_SELF,pivotXX, Animation.RELATIVE_TO_SELF,pivotYY);
		scaleAnim.setDuration(600);
		// With fill-after off, the view returns to its normal look once the animation ends.
		scaleAnim.setFillAfter(false);
		return scaleAnim;
	}

	public static Animation createScaleOut(float scaleX, float scaleY, float pivotXY, float pivotYY){
		// Starts at full size, so a scale of 0 shrinks the view to nothing.
		Animation scaleAnim = new ScaleAnimation(1,scaleX,1,scaleY,Animation.RELATIVE_TO_SELF,pivotXY, Animation.RELATIVE_TO_SELF,pivotYY);
		scaleAnim.setDuration(600);
		scaleAnim.setFillAfter(false);
		return scaleAnim;
	}
	
	public static Animation createTranslate(float fromXX, float fromYY, float toXX, float toYY, int animTime){
		// Offsets are multiples of the view's own width and height, so fromXX -1 and toXX 0 slide
		// it in from one width to the left.
		Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXX, Animation.RELATIVE_TO_SELF, toXX, Animation.RELATIVE_TO_SELF, fromYY, Animation.RELATIVE_TO_SELF, toYY);
		translate.setDuration(animTime);
		translate.setFillAfter(false);
		return translate;
	}	
	
	public static Animation createFade(float fromAlpha, float toAlpha, int animTime){
		Animation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		alpha.setDuration(animTime);
		alpha.setFillAfter(false);
		return alpha;
	}
	
}
