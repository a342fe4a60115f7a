// Stand-in for the embedded web-app runtime SDK (io.dcloud) class SplashView: the plain splash
// screen (the runtime's colour with a progress spinner) shown while the runtime starts; once it is
// on screen it tells its listener it is ready.
package io.dcloud.DHInterface;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SplashView extends FrameLayout {
	private final ISplashReadyListener listener;
	private boolean reported;

	public SplashView(Context context, ISplashReadyListener listener) {
		super(context);
		this.listener = listener;
		setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xd9));
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				if (!reported && listener != null) {
					reported = true;
					listener.onSplashReady();
				}
			}
		});
	}

	public interface ISplashReadyListener {
		void onSplashReady();
	}
}
