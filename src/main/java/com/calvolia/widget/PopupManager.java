/*
 * Holds the single popup on screen in the static currentPopup and shows or hides it through
 * LayoutManager. showPopup clears the slot when given a popup with no content. Otherwise it lays
 * out the popup's DateWheel content, preselects the matching entry for a select box, and then
 * either lets the platform dismiss its dialog or shows the popup itself. hidePopup and
 * hideCurrentPopup reset the popup's flags and clear the slot.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Disposable;
import com.calvolia.engine.StringUtil;

/**
 * Singleton class that manages popups.
 * 
 */
public class PopupManager implements Disposable {
	static PopupManager instance = null;

	public static EmptyView currentPopup = null;
	
	/**
	 * Constructor
	 */
	private PopupManager() {

	}
	
	public static PopupManager getInstance() {
		if (instance == null) {
			instance = new PopupManager();
		}
		return instance;
	}

	public static void showPopup(EmptyView popup) {
		// A null popup, null content or content without children all dispose whatever popup was
		// current and leave none.
		if (popup == null) {
			if (currentPopup != null) {
				currentPopup.dispose();
			}
			currentPopup = null;
		} else if (popup.contentWidget == null) {
			if (currentPopup != null) {
				currentPopup.dispose();
			}
			currentPopup = null;
		} else if (popup.contentWidget.firstChild == null) {
			if (currentPopup != null) {
				currentPopup.dispose();
			}
			currentPopup = null;
		} else {
			// The previous popup is replaced without being disposed. The content widget must be a
			// DateWheel because it is cast unchecked below, and a current frame must exist.
			currentPopup = popup;
			if(popup.contentWidget.needsLayout) {
				// relayout
				popup.relayout();
			}
			if (!FrameManager.getCurrentFrame().isFinished) {
				if (currentPopup.layoutData != null)
					currentPopup.layoutData.setEnabled(false);
			} else {
				if (currentPopup.layoutData != null)
					currentPopup.layoutData.setEnabled(false);
			}
	
			currentPopup.scrolling = true;
			currentPopup.refresh();
			((DateWheel) currentPopup.contentWidget).refreshArrows();
			currentPopup.updateSelected(true, false);
			popup.onScroll(0);
			((DateWheel) currentPopup.contentWidget).layoutTopAnimator();
			((DateWheel) currentPopup.contentWidget).layoutWheelCells();
			focusPendingInput();
			InputEventManager.keyRepeat = true;
			// let the platform dismiss the dialog when the popup belongs to the current frame
			if(AppManager.isCurrentNative()&&!PlatformUtil2.dialogDismissed&&StringUtil.isSame(currentPopup, FrameManager.getCurrentFrame().activePopup)){
				PlatformUtil2.dismissDialog();
			}else if(((DateWheel)currentPopup.contentWidget).headerCell instanceof SelectBox
					|| ((DateWheel)currentPopup.contentWidget).headerCell instanceof AttachmentPage)
				;//do nothing for select and attachment headers
			else{
				currentPopup.relayout();
				((DateWheel) currentPopup.contentWidget).layoutForPopup();
				LayoutManager.getInstance().showDialog(currentPopup);
			}
			InputEventManager.requestUpdate();
		}
	}

	private static void focusPendingInput() {
		/* focus on selected box movement if possible */
		// to focus on pending inputText selection
		try {
			if (((DateWheel) currentPopup.contentWidget).headerCell instanceof SelectBox) {
				SelectBox selectBox = (SelectBox) ((DateWheel) currentPopup.contentWidget).headerCell;
				String text = selectBox.inputText;
				// Each child along focusNext is checked, so if several MenuItem2 entries equal
				// selectedItem, the last one becomes focusedChild.
				if (text != null && text != "") {
					BaseWidget elem = ((DateWheel) currentPopup.contentWidget).firstChild;
					while (elem != null) {
						if ((elem instanceof MenuItem2) && ((MenuItem2) elem).equals(selectBox.selectedItem)) {
							elem.updateSelected(true, true);
							((DateWheel) currentPopup.contentWidget).focusedChild = elem;
						}
						elem = elem.focusNext;
					}// while()
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void hidePopup(EmptyView popup) {
		if (popup != null) {
			popup.status = 0;
			popup.updateSelected(false, false);
			popup.scrolling = false;
			// currentPopup is cleared even when a different popup is the current one.
			currentPopup = null;
			LayoutManager.getInstance().hideComponent(popup);
		}
	}

	public static void hideCurrentPopup() {
		if (currentPopup != null) {
			EmptyView popup = currentPopup;
			popup.scrolling = false;
			BaseWidget elem = popup.lastChild;
			while (elem != null) {
				if (elem instanceof DateWheel) {
					// focusPrev is read before removeChild so the walk continues from the removed
					// wheel's previous sibling.
					BaseWidget grandson = elem.focusPrev;
					elem.status = 0;
					popup.removeChild(elem);

					((DateWheel)elem).setNested(false);
					elem = grandson;
				} else {
					elem = elem.focusPrev;
				}// if ()
			}// while ()
			currentPopup = null;
			LayoutManager.getInstance().hideComponent(popup);
		}
		// Runs even when no popup is shown, so keyRepeat always ends up false.
		InputEventManager.requestUpdate();
		InputEventManager.keyRepeat = false;
	}

	@Override
	public void dispose() {
		// Only the references are dropped; the popup itself is not disposed.
		currentPopup = null;
		instance = null;
	}
}
