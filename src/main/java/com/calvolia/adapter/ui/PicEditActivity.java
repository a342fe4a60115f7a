/*
 * onCreate takes the source urls and the first action from the intent, then builds the shared
 * stroke paint and the ImageEditView. Menu choices switch tools through selectTool, open
 * ColorPickerDialog, whose answer comes back to onColorSelected, or save or leave. Every way out
 * calls release before finish, so the view's pictures are recycled and the static source urls are
 * cleared. The paint is public because the view strokes with it, and every tool or colour change
 * here alters what the view draws next.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.calvolia.device.LanguageManager;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.UiManager;

/**
 * Photo editing screen of an imageedit page (PlatformInfo.handlePicedit starts it): an ImageEditView
 * over the first src, a menu with the paint tools (pen, highlighter, eraser, drag) and the colour
 * wheel, and a save that posts the edit layer to the page's action, opened in targetFrame.
 */
public class PicEditActivity extends Activity implements ColorPickerDialog.ColorSelectionListener {
	/** Frame the action's answer opens in; ComponentBuilder.setupPicEdit sets it from the page. */
	public static String targetFrame = "_self";

	/** The paint ImageEditView strokes with; the tool and colour menu items change it. */
	public Paint strokePaint;

	private ImageEditView editView;
	private String action;
	private int color = Color.RED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// Handed over through ImageEditView's static field, which is set before the view is built;
		// release clears it.
		ImageEditView.sourceUrls = intent.getStringArrayExtra("src");
		String[] actions = intent.getStringArrayExtra("action");
		// Only the first action is used; with none, save just closes the screen.
		action = actions != null && actions.length > 0 ? actions[0] : null;
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(6);
		strokePaint.setColor(color);
		editView = new ImageEditView(this);
		setContentView(editView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids are the ImageEditView tool modes 0..3, then colour, save and exit.
		String[] labels = {LanguageManager.penLabel, LanguageManager.highlighterLabel, LanguageManager.eraserLabel,
				LanguageManager.dragLabel, LanguageManager.colorLabel, LanguageManager.saveSignLabel,
				LanguageManager.exitPaintLabel};
		for (int i = 0; i < labels.length; i++) {
			menu.add(0, i, i, labels[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Ids 0 to 3 go straight to selectTool as tool modes; 6 (exit) and anything above fall to
		// the last branch.
		if (id <= 3) {
			selectTool(id);
		} else if (id == 4) {
			new ColorPickerDialog(this, this, color, strokePaint.getAlpha(), getResources().getDisplayMetrics()).show();
		} else if (id == 5) {
			save();
		} else {
			release();
			finish();
		}
		return true;
	}

	/** Tool 0 is the pen, 1 a translucent highlighter, 2 the eraser, 3 dragging and zooming the picture. */
	public void selectTool(int mode) {
		// The tool in use is kept as previousMode before it changes.
		editView.previousMode = editView.toolMode;
		editView.toolMode = mode;
		// The eraser's CLEAR mode wipes the layer's pixels under the stroke instead of painting
		// over them; the other tools remove the mode again.
		strokePaint.setXfermode(mode == 2 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
		strokePaint.setColor(color);
		// setColor also sets the alpha from the colour, so the alpha must be set after it: 0x60
		// (96 of 255) makes the highlighter translucent and every other tool opaque.
		strokePaint.setAlpha(mode == 1 ? 0x60 : 0xff);
		editView.invalidate();
	}

	public void onColorSelected(int color, int alpha) {
		this.color = color;
		strokePaint.setColor(color);
		// setColor has just replaced the alpha, so it is set again from the current tool, as in
		// selectTool.
		strokePaint.setAlpha(editView.toolMode == 1 ? 0x60 : 0xff);
	}

	/** Writes the edit layer (ImageEditView.getValue) and posts it as a file field to the action. */
	public void save() {
		Object value = editView.getValue();
		// With no action the edit is dropped and the screen just closes.
		if (action != null) {
			HttpRequest request = CommandFactory.createRequest(AppSettings.proxyName);
			request.setUrl(action);
			request.setRaw(true);
			// The layer is posted under the view's own name as the field name.
			request.addParam(editView.getName(), value);
			request.setTarget(targetFrame);
			UiManager.getInstance().openHref(request);
		}
		release();
		finish();
	}

	public void release() {
		if (editView != null) {
			editView.recycle();
		}
		ImageEditView.sourceUrls = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves without saving, after the same release as the exit item.
			release();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
