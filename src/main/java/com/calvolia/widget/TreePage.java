/*
 * Full-screen page that shows a tree model for picking nodes and reports the result through the
 * page resolver. The constructor places the tree next to the button bar, on the side set by the
 * bar's position, and appends children in on-screen order. It also adds an OK toolbar item whose
 * clicks return to componentClick. componentClick selects or clears the focused node or the whole
 * tree from popup menu states. Its OK and reset entries check or uncheck every node and pass the
 * collected nodes to the resolver's convert.
 */
package com.calvolia.widget;

import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;

public class TreePage extends BaseWindow implements Listener, ClickListener,
		Checkable {

	private TreeView treeView = null;

	private FormItem treeModel = null;

	/**
	 * 产生一个树表单元素
	 * 
	 * @param title 标题
	 * @param model 数据信息
	 */
	public TreePage(String title, FormItem model) {
		super("mod:comtree.xml", (byte) 13);
		frameType = 13;
		pageInfo.view = buttonBar;
		layoutData.pageView = buttonBar;
		treeModel = model;
		treeView = treeModel.getModel();
		pageInfo.setTitle(title);
		treeView.setWidth(Config.screenWidth);
		// screenWidth and screenHeight serve here as the tree's top offset and bottom edge. E.g. a
		// 800-high screen with a position-0 bar at top 0 and width 60 puts the tree at y 60 with
		// height 740. With the bar at position 1, the tree starts at 0 and gets 740.
		if (buttonBar.isVisible()) {
			if (buttonBar.getPosition() == 0) {
				screenWidth = buttonBar.getTop() + buttonBar.getWidth();
				screenHeight = Config.screenHeight;
			} else {
				screenWidth = 0;
				screenHeight = Config.screenHeight - buttonBar.getWidth();
			}
		} else {
			screenWidth = 0;
			screenHeight = Config.screenHeight;
		}
		treeModel.resize(treeView.getWidth(), screenHeight - screenWidth);
		treeModel.setY(screenWidth);
		contentWidget = treeModel;
		pageInfo.setVisible(false);
		// Children go in on-screen order: a position-0 bar before the tree, a position-1 bar after
		// it.
		if (buttonBar.getPosition() == 0) {
			appendChild((BaseWidget) buttonBar);
		}
		appendChild(contentWidget);
		if (buttonBar.getPosition() == 1) {
			appendChild((BaseWidget) buttonBar);
		}
		appendChild((BaseWidget) layoutData);
		layoutData.setVisible(false);
		mainList.setMenu((Listener) this);
		buttonBar.readByte(pageInfo.getTitle());
		addToolbar();
	}

	public void addToolbar() {
		// Shows the frame's close bar and makes a single default OK item with state 4 the only
		// entry; its clicks come back to this page's componentClick.
		layoutData.showNextPage(FrameManager.getInstance().closeBar);
		layoutData.pageView.active = true;
		MenuItem2 ok = new MenuItem2();
		ok.setText(LanguageManager.okButton);
		ok.setDefault(true);
		ok.setState((byte) 4);
		layoutData.pageArray = new MenuItem2[1];
		layoutData.pageArray[0] = ok;
		layoutData.setPage(ok);
		ok.setListener((ClickListener) this);
	}

	@Override
	public void componentClick(BaseWidget component, int commandId, int keyCode,
			int actionId) {
		// Clicks are ignored while the page is disabled.
		if (isDisabled()) {
			return;
		}
		if (component instanceof MenuItem2) {
			MenuItem2 menu = (MenuItem2) component;
			TreeNode tn = null;
			// States 9 and 10 select or clear the whole tree from its root, guarded by this page's
			// focused child. States 7 and 8 do the same for the tree's focused node. Each first
			// hides the current popup.
			if (menu.getState() == 9) {
				PopupManager.hideCurrentPopup();
				if (focusedChild != null) {
					treeView.getRoot().select(true);
				}
			} else if (menu.getState() == 8) {
				PopupManager.hideCurrentPopup();
				if (treeView.focusedChild != null) {
					tn = (TreeNode) treeView.focusedChild;
					tn.select(false);
				}
			} else if (menu.getState() == 7) {
				PopupManager.hideCurrentPopup();
				if (treeView.focusedChild != null) {
					tn = (TreeNode) treeView.focusedChild;
					tn.select(true);
				}
			} else if (menu.getState() == 10) {
				PopupManager.hideCurrentPopup();
				if (focusedChild != null) {
					treeView.getRoot().select(false);
				}
			} else if (menu.getText2().equals(LanguageManager.okButton)) {
				UiManager.refreshFrame(false, false);
				treeView.checkAll();
				if (getResolver() != null) {
					getResolver().convert(treeView.collectNodes());
				}
			} else if (menu.getText().equals(LanguageManager.resetButton)) {
				UiManager.refreshFrame(false, false);
				treeView.uncheckAll();
				if (getResolver() != null) {
					getResolver().convert(treeView.collectNodes());
				}
			} else if (menu.getText2().equals(LanguageManager.backMenu)) {
				UiManager.refreshFrame(false, false);
				treeView.uncheckAll();
				PopupManager.hideCurrentPopup();
			}
		}
	}

	@Override
	public void onComponentSelected(BaseWidget menuItem) {
		if (treeView.focusedChild == null) {
			return;
		}
		if (treeView.collectNodes().size() > 0) {

		}
		int size = treeView.getRoot().getChildCount();
		for (int childIdx = 0; childIdx < size; childIdx++) {
			TreeNode item = treeView.getRoot().getChild(childIdx);
			if (item.isSelected()) {

			} else {
				break;
			}
		}
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	@Override
	public void applyPending() {

	}

	@Override
	public void setPendingValue(Object currentPageUrl) {

	}

	@Override
	public void dispose() {
		disposeHistory();
		disposeNativeIfNeeded();
		deletePrefetchCache();
	}
}
