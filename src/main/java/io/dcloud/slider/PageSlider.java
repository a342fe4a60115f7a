/*
 * Builds a two-frame sliding page inside a caller-supplied parent. attach stores the parent and
 * its context, so it must run before setupViews. setupViews builds a root FrameLayout and two
 * absolute-layout frames, each holding a button and a JavaScript-enabled web view. The "show" and
 * "close" handlers share offsetX, targetOffset and state to slide the second frame in to 0 or out
 * to the screen width. Each slide runs a TranslateAnimation, then scrollTo with the negated offset
 * so the frame stays where the animation ended.
 */
package io.dcloud.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;

import io.dcloud.adapter.util.DeviceInfo;

public class PageSlider {
	RootLayout rootLayout;
	Context context = null;
	ViewGroup container = null;
	/**
	 * Current horizontal position of the second frame in pixels; setupViews sets it to the screen
	 * width (720), so the first show animates from 720 to 0.
	 */
	public int offsetX =0;
	public int startOffset =0;
	public int targetOffset =0;
	public int lastOffset =0;
	int animDuration = 300;
	byte state=0;//becomes 1 once the second frame has been closed

	public void attach(ViewGroup parent){
		context =  (parent).getContext();
		container = parent;
	}

	public void setupViews(){
		// The screen size is fixed here, before offsetX and the web view layout params read it.
		DeviceInfo.sScreenWidth= 720;
		DeviceInfo.sScreenHeight = 1280;
		rootLayout = new RootLayout(context);

		final FrameContainer frameOne = new FrameContainer(context);

		final FrameContainer frameTwo = new FrameContainer(context);

		final PageWebView webView = new PageWebView(context);
		webView.loadUrl("http://www.baidu.com");

		Button show = new Button(context);
		show.setText("show");
		offsetX = DeviceInfo.sScreenWidth;
		show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:document.getElementById('kw').focus();");
				targetOffset=0;
				Animation anim;
				anim = new TranslateAnimation(offsetX, targetOffset, 0, 0);
				anim.setInterpolator(new AccelerateInterpolator(2f));

				// The second frame joins the root only on the first show, because adding a view
				// that already has a parent throws IllegalStateException.
				if(frameTwo.getParent()==null) {

					rootLayout.addView(frameTwo);

				}
				anim.setDuration(animDuration);
				// Once a close has finished, the scroll reset happens up front. The animation was
				// already built from the old offsetX, so it still slides from 720 to 0.
				if(state==1) {
					frameTwo.scrollTo(-targetOffset,0);
					offsetX = targetOffset;
				}else if(state==0) anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// Without this scroll the frame would jump back when the animation ends,
						// since fillAfter is not set.
						frameTwo.scrollTo(-targetOffset,0);
						offsetX = targetOffset;


					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				frameTwo.startAnimation(anim);
			}
		});


		frameOne.addView(show);
		frameOne.frameName ="mFrameView";
		// The web view is screen-sized and placed at x=100, y=50 within its frame.
		frameOne.addView(webView,new AbsoluteLayout.LayoutParams(DeviceInfo.sScreenWidth, DeviceInfo.sScreenHeight,
				100, 50));
		rootLayout.addView(frameOne);




		PageWebView csdnVIew = new PageWebView(context);
		csdnVIew.loadUrl("http://www.csdn.net");


		Button close = new Button(context);
		close.setText("close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Integer division: 720/5*5 = 144*5 = 720, so the target equals the width only
				// when the width divides by 5.
				targetOffset=DeviceInfo.sScreenWidth/5*5;
				Animation anim = new TranslateAnimation(offsetX, targetOffset, 0, 0);
				anim.setInterpolator(new AccelerateInterpolator(2f));

				anim.setDuration(animDuration);

				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// scrollTo(-720, 0) shifts the content 720 px right, keeping the frame
						// off-screen after the animation.
						frameTwo.scrollTo(-targetOffset,0);
						offsetX = targetOffset;
						state = 1;
					}
				});
				frameTwo.startAnimation(anim);

			}
		});

		frameTwo.addView(close);
		frameTwo.frameName ="mFrameView1";

		frameTwo.addView(csdnVIew,new AbsoluteLayout.LayoutParams(DeviceInfo.sScreenWidth, DeviceInfo.sScreenHeight,
				100, 50));
		// The root enters the container holding only the first frame; the second frame is added on
		// the first show.
		container.addView(rootLayout);
	}

	class RootLayout extends FrameLayout{
		public RootLayout(Context context) {
			super(context);
		}

	}

	class FrameContainer extends AbsoluteLayout{
		public FrameContainer(Context context) {
			super(context);
		}
		String frameName = null;
		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Logs each draw with the frame's name to show which frame redraws.
			Log.i("draw","name="+frameName);
			super.dispatchDraw(canvas);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
		}
	}

	class PageWebView extends WebView {

		public PageWebView(Context context) {
			super(context);
			WebSettings webseting=this.getSettings();
			webseting.setJavaScriptEnabled(true);
			webseting.setJavaScriptCanOpenWindowsAutomatically(true);
		}



		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
		}

		@Override
		public void setPadding(int left, int top, int right, int bottom) {
			super.setPadding(left, top, right, bottom);
		}
	}


}
