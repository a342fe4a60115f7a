/*
 * Tracks which modal dialog panels are on screen and in what order, and asks LayoutManager to show
 * or hide them. All state is static. currentDialog is the panel last shown through showDialog, and
 * foregroundDialog is the one set by pushDialog. dialogStack holds the panels waiting beneath
 * them, and closeDialog pops them back into place. closeDialog chooses its path from the closed
 * panel's container content, its shown state and its elementName, and that path decides whether
 * currentDialog or foregroundDialog is the field that moves.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.callback.Disposable;

import java.util.Stack;

public class DialogManager implements Disposable {
	
	static DialogManager instance = null;
	/**
	 * Raw Stack; every pop site casts its result to DialogPanel, so anything else pushed here
	 * would make a later close throw ClassCastException.
	 */
	public static Stack dialogStack = new Stack();
	
	public static DialogPanel currentDialog = null;
	public static DialogPanel foregroundDialog = null;
	private DialogManager() {
	}
	
	/**
	 * Created lazily without locking; after dispose clears instance, the next call builds a fresh
	 * object.
	 */
	public static DialogManager getInstance(){
		if (instance == null){
			instance = new DialogManager();
		}
		return instance;
	}
	/**
     * 切换dialog
     */
	public static void pushDialog(DialogPanel dialog){
		// 当前dialog不是空的
		if (foregroundDialog != null) {
			// Only the foreground pointer and the stack change here; nothing is shown or hidden on
			// screen.
			dialogStack.push(foregroundDialog);
		}	
		
		foregroundDialog = dialog;
	}

	public static void showDialog(DialogPanel frame) {
		//remove soft keyboard when dialog container displayed
		PlatformUtil2.hideSoftInput();
		// 如果容器中没有当前的dialog，将其加入容器中
		if (currentDialog != null && !dialogStack.contains (currentDialog)){
			dialogStack.push(currentDialog);
		}
		if (frame != null) {
			// LayoutManager.showDialog is skipped when the frame is already current, so calling
			// this again with the current panel only reruns the selection, resize refresh and
			// repaint request below.
			if (!frame.equals(currentDialog)) {
				LayoutManager.getInstance().showDialog(frame); 
			}
			currentDialog = frame;
            LayoutManager.getInstance().hideEditor();
			currentDialog.updateSelected(true, false);
			currentDialog.refreshIfResized();
			InputEventManager.requestUpdate();
		}
	}
	public static void closeDialog(DialogPanel dialog) {	
		// Every exception inside is printed and swallowed, so a failing close keeps whatever
		// changes to the fields and stack were made before it.
		try {
			// a null dialog while both the current and the foreground dialog are set
			if (dialog == null && dialog != currentDialog && dialog != foregroundDialog) {
				if (dialogStack != null && !dialogStack.empty()) {
					dialogStack.removeElement(dialog);
					if (LayoutManager.getInstance() != null) {
						LayoutManager.getInstance().hideComponent(dialog);
					}
				}
			} else if ((dialog != null) && (dialog.container != null) && ( dialog.container.firstChild instanceof FormItem||dialog.isShown())){
				if(dialog.isShown()){
					LayoutManager.getInstance().hideComponent(dialog);
					if(dialogStack != null) {
						if(dialogStack.contains(dialog)){
							dialogStack.remove(dialog);
						} 
						if (currentDialog == dialog) {
							currentDialog = null;
						}
						// The stack top becomes current and is shown again only if currentDialog
						// is now empty, that is, the closed panel was current or nothing was
						// current.
						if(!dialogStack.empty() && currentDialog==null){
							currentDialog=(DialogPanel) dialogStack.pop();	
							if(LayoutManager.getInstance() != null){
							   LayoutManager.getInstance().showDialog(currentDialog);
							}
						}					
					}
				}
				else{
	                // 弹出dialogStack里最顶端的对话框移动到显示队列
	                if(dialogStack == null || dialogStack.empty()){
	                	//如果没有可以跳转的dialog了
	                	//隐藏当前dialog
	                	LayoutManager.getInstance().hideComponent(currentDialog);
	                	//当前dilog置成null
	                	currentDialog = null;
	                }else{
	                	// The popped panel becomes current without a LayoutManager.showDialog
	                	// call, unlike the shown-panel path above.
	                	currentDialog = (DialogPanel)dialogStack.pop();
	                }
				}
			}else if(dialog!=null){
				// Panels named "msc" change only currentDialog and dialogStack; any other name
				// goes to the foregroundDialog path below.
				if(dialog.elementName.equals("msc")){
	                if (dialog == null || dialog.equals(currentDialog)) {
	                	//关掉当前dialog，弹出stack中顶端的dialog
		                if(dialogStack == null || dialogStack.empty()) {
		                	if(LayoutManager.getInstance() != null){
		                	    LayoutManager.getInstance().hideComponent(currentDialog);
		                	}
		                	if (currentDialog != null && dialog != null) {
								int alertType = dialog.status;
								// Status 4 keeps the panel's selected flag; any other status
								// clears it before currentDialog is dropped.
								if (alertType != 4) {
									currentDialog.selected = false;
								}
							}
		                	
		                	currentDialog = null;
		                }else{
		                	if(LayoutManager.getInstance() != null){
				                LayoutManager.getInstance().hideComponent(currentDialog);
		                	}
			                currentDialog = (DialogPanel)dialogStack.pop();
			                if(LayoutManager.getInstance() != null){
			                    LayoutManager.getInstance().showDialog(currentDialog);
			                }
		                }
	                } else {//直接把不是当前dialog的关掉
	                	if(dialogStack == null || dialogStack.empty()){
	                		if(LayoutManager.getInstance() != null){
	                		    LayoutManager.getInstance().hideComponent(dialog);
	                		}
	                	}else{
	                		// A non-current panel is only taken off the stack here; it is hidden
	                		// directly only when the stack is empty.
	                		dialogStack.removeElement(dialog);
	                	}
	                	
	                }
				}else{
					// With an empty stack the foreground panel is hidden and cleared; otherwise
					// the closed panel is hidden and the stack top becomes the shown foreground.
					// In both cases currentDialog is only deselected, never replaced.
					dialog.setStatus(0);
					if(dialogStack == null || dialogStack.empty()){
						if(LayoutManager.getInstance() != null){
		                	LayoutManager.getInstance().hideComponent(foregroundDialog);
						}
						if(currentDialog != null){
							currentDialog.selected = false;
						}
						foregroundDialog = null;
					}else{							
						// The closed dialog is hidden and the popped dialog is shown.
						if(LayoutManager.getInstance() != null){
							LayoutManager.getInstance().hideComponent(dialog);
						}
						foregroundDialog = (DialogPanel)dialogStack.pop();
						if(LayoutManager.getInstance() != null){
							LayoutManager.getInstance().showDialog(foregroundDialog);
						}
						if(currentDialog != null){
							currentDialog.selected = false;
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The index loop runs from the top down while closeDialog can remove entries from
	 * dialogStack, so removals do not shift the entries still to be checked.
	 */
	public static void closeTransientDialogs(){
		// currentDialog is checked on its own because the loop below walks only dialogStack.
		if (currentDialog != null && currentDialog.container != null && currentDialog.container.firstChild instanceof ScalablePanel) {
			closeDialog(currentDialog);
		}
		if (dialogStack != null && !dialogStack.empty()) {
			// The step is min(i - 1, size - 1) because one closeDialog call can remove more than
			// one entry. For example, with size 3 and i = 2, if the stack drops to 1, the next
			// index is min(1, 0) = 0 rather than an out-of-range 1.
			for (int i = dialogStack.size() - 1; i >= 0; i = Math.min(i - 1, dialogStack.size() - 1)) {
				DialogPanel dialog = (DialogPanel) dialogStack.elementAt(i);
				if (dialog != null && dialog.container != null && dialog.container.firstChild instanceof ScalablePanel) {
					closeDialog(dialog);
				}
			}
		}
	}
	
	public static void dismissDialog(DialogPanel dialog) {
		closeDialog(dialog);
		InputEventManager.requestUpdate();
	}
	
	public static void closeCurrentDialog(){
		closeDialog(currentDialog);
	}
	public static void closeStaleDialog() {
		// True unless currentDialog is the UiManager window frame; a null currentDialog also gives
		// true, which leads to closeDialog(null).
		boolean outofNanny = (currentDialog != null && UiManager.getInstance() != null && currentDialog == UiManager
				.getInstance().getWindowFrame()) ? false : true;
		if (outofNanny) {
			closeCurrentDialog();
		}
	}
	
	@Override
	public void dispose() {
		if (currentDialog != null) {
			synchronized (currentDialog) {
				Logger2.logMsc("dispose currentDialog null!!");
				currentDialog = null;
			}
		}
		// Clearing the stack and the instance makes a later getInstance start with no dialogs
		// queued; foregroundDialog is not reset here.
		clearStack();
		instance = null;
	}
	
    public static void clearStack() {
        if (dialogStack != null) {
            dialogStack.removeAllElements();
        }
    }
	/**
	 * Pointer release check for an area given as (x, y, width, height).
	 *  
	 * @return boolean always false, no area is blocked
	 */
	public static boolean isBlocked(int x, int y, int width, int height) {
		if (currentDialog == null || currentDialog.container == null || (currentDialog.container.iconPosition == 2
				|| currentDialog.container.iconPosition == 3)) {
		}
		return false;
	}
	
	/**
	 * The view is posted only when non-null, but the input update is requested in every case.
	 */
	public static void notifyUpdate(ProgressView pgv){
		if(pgv !=null){
			LayoutManager.getInstance().postShowPanel(pgv);
		}
		InputEventManager.requestUpdate();
	}
	
	/**
	 * Delegates to LayoutManager.dismissDialog; no field or stack in this class changes.
	 */
	public static void addView(ProgressView pgv) {
		LayoutManager.getInstance().dismissDialog(pgv);
	}

	public static void insertView(Paragraph ae, ProgressView pgv) {
		LayoutManager.getInstance().detachDialog(ae, pgv);			
	}
	
	public static void removeView(ProgressView pgv) {
		LayoutManager.getInstance().refreshPanel(pgv);
	}	
}
