/*
 * Shows a progress bar at the bottom of the screen with a text label and a tappable icon, and
 * moves an estimated percentage forward each time excute runs. The constructor inflates the bar
 * and builds the views with zero-sized layout params. placeOnScreen sizes the views, adds them to
 * the content layout once, and creates the handler through which excute pushes the label and
 * progress to the views. Both excute and setPercent read the label's phase prefix (connecting,
 * transfer or parsing) to set the pace and rebuild the text. progressPx is the bar position
 * against a maximum of the screen width.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.Task;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.UiManager;
import com.calvolia.mscapp.ResourceIds;

public class ProgressOverlay implements View.OnTouchListener, Task{

	public boolean visible = false;
	public boolean active = true;
	public final int kind = 1;
	public int slot = 0;
	public Context context = null;
	public View rootView = null;
	public TextView textView = null;
	public ProgressBar progressBar = null;
	public int barWidth = 0;
	public int barHeight = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public boolean started = false;
	public int percent = 0;
	public String label = null;
	public int threshold = 0;
	public int stage = 0;
	public int reserveA = 0;
	public int reserveB = 0;
	public int tickCount = 0;
	public int progressPx = 0;
	public boolean autoMode = false;
    
	public AbsoluteLayout.LayoutParams barParams = null;
	public AbsoluteLayout.LayoutParams textParams = null;
	public ImageView icon = null;
	public AbsoluteLayout.LayoutParams iconParams = null;
	public Handler handler = null;
	public boolean pendingLayout = false;
	private View inflatedView = null;
	String percentText ="";
	String fullText ="";

	public ProgressOverlay(Context context, View rootView, boolean isAutoMode, boolean visible, float fontSize, int viewLayout) {

		this.visible = visible;
		this.context = context;
		this.autoMode = isAutoMode;
		this.rootView = rootView;
		this.autoMode = isAutoMode;
        
		switch (viewLayout) {
		    case 1:
		        viewLayout = ResourceIds.frameworkAttr1;
		        break;
			case 2:
			    viewLayout = ResourceIds.frameworkAttr2;
			    break;
			case 3:
			    viewLayout = ResourceIds.frameworkAttr3;
			    break;
			case 4:
			    viewLayout = ResourceIds.frameworkAttr4;
			    break;
			case 5:
			    viewLayout = ResourceIds.frameworkAttr5;
			    break;
			case 6:
			    viewLayout = ResourceIds.frameworkAttr6;
			    break;
			case 7:
			    viewLayout = ResourceIds.frameworkAttr7;
			    break;
			case 8:
			    viewLayout = ResourceIds.frameworkAttr8;
			    break;
		}

		inflatedView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.progressLayout, null);
		
		progressBar = (ProgressBar) inflatedView.findViewById(ResourceIds.cutonId);
		
		textView = new TextView(this.context);
		

		progressBar.setMax(barWidth);

		// All three params start at zero size and position because the size fields are still 0;
		// placeOnScreen or onResize fills them in.
		barParams = new AbsoluteLayout.LayoutParams(barWidth, barHeight, offsetX, offsetY);
		textParams = new AbsoluteLayout.LayoutParams(barWidth, barHeight, offsetX, offsetY);
		iconParams = new AbsoluteLayout.LayoutParams(barWidth, barHeight, offsetX, offsetY);
		textView.setGravity(Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(Color.BLACK);
		// The font size is divided by screen density, so 30 at density 2 becomes 15.
		textView.setTextSize(fontSize / PlatformInfo.density);
		textView.setText(label);
		
		icon = new ImageView(this.context);
		
		progressBar.setOnTouchListener(this);
		icon.setOnTouchListener(this);
		pendingLayout = true;
	}

	public boolean setActive(boolean active) {

		this.active = active;
		return this.active;
	}

	public void placeOnScreen(int slot, final int barWidth, int barHeight, int offsetX, int offsetY) {

		// The handler binds to the calling thread's looper, so this must run on a looper thread,
		// and before any manual-mode excute, which posts to it.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					textView.setText(label);
					progressBar.setProgress(progressPx);
					InputEventManager.requestUpdate();

					break;
				}
				super.handleMessage(msg);
			}
		};
		
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		progressBar.setMax(barWidth);
		barParams.width = barWidth;
		barParams.height = barHeight;
		barParams.x = offsetX;
		barParams.y = offsetY;
		
		textParams.width = barWidth;
		textParams.height = barHeight;
		textParams.x = offsetX;
		textParams.y = offsetY - 2;
		
		// The icon is a fixed 25 by 25 square at the right screen edge, level with the bar; the
		// text sits 2 pixels above the bar.
		iconParams.width = 25;
		iconParams.height = 25;
		iconParams.x = Config.screenWidth - 25;
		iconParams.y = offsetY;
		icon.setImageResource(ResourceIds.recognitionIcon);

		if (pendingLayout) {
			LayoutManager.getInstance().contentLayout.addView(inflatedView, barParams);
			LayoutManager.getInstance().contentLayout.addView(textView, textParams);
			LayoutManager.getInstance().contentLayout.addView(icon, iconParams);
			pendingLayout = false;
		}
	}

	public void setLabel(String value) {

		if (value.equals(LanguageManager.connectingText)) {
			
			stage = 0;
			// With screenWidth 484, the connecting phase ends at (484 - 4) / 5 = 96 px, a fifth of
			// the 480 px track.
			threshold = (Config.screenWidth - 4) / 5;
			progressPx = 0;
			percent = 0;
		} 
		else if (value.equals(LanguageManager.transferText)) {
			
			stage = 1;
			progressPx = (Config.screenWidth - 4) / 5;
			// Transfer starts at 96 px and 20 percent and runs toward 480 * 7 / 10 = 336 px.
			threshold = (Config.screenWidth - 4) * 7 / 10;
			percent = 20;
		} 
		else if (value.equals(String.valueOf(percent) + "/100")) {
			
			if (progressPx < (Config.screenWidth - 4) / 5) {
				value = LanguageManager.connectingText + value;
			} 
			else if (Config.screenWidth > (Config.screenWidth - 4) / 5) {
				value = LanguageManager.transferText + value;
			}
		}

		label = value;
	}

	public void onResize() {
		int prevHeight = Config.contentHeight;
		
		if(UiManager.getCurrentFrame() != null) {
		    
		    try {
		        if(UiManager.getCurrentFrame().layoutData != null)
		            UiManager.getCurrentFrame().layoutData.relayout();		        
            }catch (Exception e) {
                e.printStackTrace();
            }
		    
		}
		
		if (barParams != null) {
            
			barParams.width = Config.screenWidth;
			// Docks the bar 25 px high along the full bottom edge, with a maximum of screenWidth
			// to match the progressPx formula in excute.
			progressBar.setMax(Config.screenWidth);// 进度条
			barParams.height = 25;
			barParams.x = 0;
			barParams.y = Config.screenHeight - 25;
			
			textParams.width = Config.screenWidth;
			textParams.x = 0;
			textParams.y = (Config.screenHeight - 25) - 2;
			
            iconParams.width = 25;
            iconParams.height = 25;
            iconParams.x = Config.screenWidth - 25;
            iconParams.y = Config.screenHeight - 25;
		}	
	}

	public void setPercent(int value) {
	    
	    // 100 is shown as 99/100. The prefix comes from the current label, which must be non-null;
	    // a label with none of the three phase texts reuses the previous fullText, which starts
	    // empty.
	    percentText = String.valueOf(value == 100 ? 99 : value) + "/100";
        if(label.startsWith(LanguageManager.connectingText)) {
            
            fullText = LanguageManager.connectingText + percentText;
        }
        else if(label.startsWith(LanguageManager.transferText)) {
            
            fullText = LanguageManager.transferText + percentText;
        }
        else if(label.startsWith(LanguageManager.parsingText)){
            
            fullText = LanguageManager.parsingText + percentText;
        }

		this.label 	= fullText;
	}

	public void excute() {

		// Auto mode adds two per call with a cap of 99 between the steps, so percent ends at 100
		// at most (99 goes to 100, back to 99, then 100). No setPercent or message follows, so
		// nothing is redrawn from here.
		if (autoMode) {
			percent++;
			if(percent > 99) {
			    
			    percent = 99;
            }
			percent++;
			progressPx = Config.screenWidth * percent / 100;
		}
		else {
			// Manual mode paces by call count; connecting adds 1 on every 3rd call, up to 20.
			tickCount++;
			if (label.startsWith(LanguageManager.connectingText) && (tickCount % 3 == 0) && percent < 20) {
				percent++;
				progressPx = Config.screenWidth * percent / 100;
			}
			// Transfer acts on every 5th call and first raises the percent to at least 20. It then
			// adds 1 per step up to 56, every 10th call up to 71 and every 20th call up to 90,
			// where it stops.
			if (label.startsWith(LanguageManager.transferText) && tickCount % 5 == 0) {
				if (percent < 20) {
					percent = 20;
					progressPx = Config.screenWidth * percent / 100;
				}
				if (percent <= 55) {
					percent++;
					progressPx = Config.screenWidth * percent / 100;
				} 
				else if (percent <= 70) {
					if (tickCount % 10 == 0) {
						percent++;
						progressPx = Config.screenWidth * percent / 100;
					}
				} 
				else if (percent < 90) {
					if (tickCount % 20 == 0) {
						percent++;
						progressPx = Config.screenWidth * percent / 100;
					}
				}
			}
			// Parsing adds 1 on every 3rd call, from at least 90 up to 100; with screenWidth 480,
			// percent 95 puts the bar at 456 px.
			if (label.startsWith(LanguageManager.parsingText) && (tickCount % 3 == 0)) {
				if (percent < 90) {
					percent = 90;
					progressPx = Config.screenWidth * percent / 100;
				}
				if (percent < 100) {
					percent++;
					progressPx = Config.screenWidth * percent / 100;
				}
			}
			setPercent(percent);
			// The views are updated on the handler's thread, not on the thread running excute.
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		}

	}

	public boolean onTouch(View v, MotionEvent event) {
		if (v == progressBar) {
			// Touches on the bar are consumed so that they do not reach the views underneath.
			return true;
		}
		if (v == icon) {
			// Tapping the icon swaps its background, hides the loading dialog and sends command 4
			// with no arguments; returning false leaves the event unconsumed.
			icon.setBackgroundResource(ResourceIds.resetIcon);
			UiManager.getInstance().loadingDialog.hide();
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 4, null);
		}
		return false;
	}
}
