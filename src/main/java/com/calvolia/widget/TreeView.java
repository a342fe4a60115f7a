/*
 * Shows a tree of TreeNode objects as a flat scrollable chain of rows (firstChild through
 * focusNext) in a PagedScrollContainer. replaceRoot rebuilds the chain by walking the tree
 * depth-first down to maxDepth, then updateSelection pushes selection state down to children.
 * Expanding a childless node fetches its children over HTTP behind a placeholder row; collapsing
 * removes descendant rows. onTopChanged maps key directions to focus moves, scrolling, expanding
 * and collapsing.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.TreeScrollView;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class TreeView extends PagedScrollContainer implements Checkable{
	/**
	 * layoutSubtree appends only descendants as rows, so the root node itself never appears in the
	 * row chain.
	 */
	private TreeNode root = null;
	public TreeNode selectedNode = null;		//当前选中的节点
	public int count = 0;
	public String valueText = null;
	public boolean multiSelect = true;
	int contentHeight = 0;
	int baseOffset = 0;
	int bottomPadding = 0;
	public int maxDepth;
	/**
	 * Only while true does dispose also run the superclass dispose and drop the root.
	 */
	private boolean expanded = true;
	private boolean includeChildren = true;
	public int pageIndex = 0;
	int direction = 0;
	int defaultState = ColorTheme.defaultState;
	BaseWindow parentScreen;
	/**
	 * Progress indicator in mode 5, added to the TaskEngine while a download placeholder is shown,
	 * removed when the download fails and stopped in dispose.
	 */
	ProgressView nodeCache;
	private boolean locked = false;
	public TreeView(int width, int height, BaseWindow window) {
		super(width, height);
		parentScreen = window;
		hitTestChild(width, height);
		
	}
	public TreeNode getRoot() {
		return root;
	}
	public void setRoot(TreeNode root) {
		this.root = root;
	}
	/**
	 * The width argument goes to setHeight and height to setWidth; in this class getWidth serves
	 * as a row's vertical extent, since layoutSubtree and layoutTree add it to top.
	 */
	private void hitTestChild(int width, int height) {
		nodeCache = new ProgressView(true);
		nodeCache.setMode(5);
		setHeight(width);
		setWidth(height);
		setX(2);
		setScrollEnabled(true);
		setBorderAll(0);
		pullingBottom = true;
		overscrolled = true;
	}
	//重置根节点；（调用此方法后布局及选中状态要进行更新）
	public void replaceRoot(TreeNode rootNode) {
		// Rows are cleared first so rebuilding doesn't duplicate them; the first row starts at top
		// 5, and rootNode must be non-null because its getLeft is read.
		clearChildren();
		root = rootNode;
		layoutSubtree(rootNode, rootNode.getLeft(),5, parentScreen);
		
		updateSelection(root);
		
	}
	
	public void onDataChanged(Object data) {
		if(root !=  null){
			root.clearChildren(data);
		}
		clearChildren();
		
	}
	
	//添加根节点
	public void addChild(TreeNode node){
		// The first node added becomes the root and later ones go under it; a selected node
		// becomes selectedNode, and the rows are rebuilt from the root.
		if(node != null){
			if(root == null){
				root = node;
			}else{
				root.addChild(node, false);
			}
			if(node.isSelected()){
				selectedNode = node;
			}
	    	clearChildren();	
			replaceRoot(root);
		}
		
	}
	//检测选中状态
	public void updateSelection(TreeNode node){
		// Post-order: each child's subtree is handled before the child. A selected child gets
		// (true, false, false) when its owner is empty or single-select and (true, true, true)
		// when multi-select; an unselected only child of a selected node in a multi-select tree
		// gets (false, true, true).
		ArrayList<TreeNode> childrenArray = node.getChildren();
		if(childrenArray != null) {//树
			int count = childrenArray.size();
			for(int i = 0; i < count; i++){
				TreeNode child = childrenArray.get(i);
				updateSelection(child);
				if(child.isSelected()){
					TreeView p = child.getOwner();
					if(StringUtil.isEmpty(p)||!p.multiSelect){
						child.updateSelection(true, false, false);
					}else{
						child.updateSelection(true, true, true);
					}
					
				}else if(count == 1 && node.isSelected()){
					TreeView p = child.getOwner();
					if(!StringUtil.isEmpty(p)&&p.multiSelect){
						child.updateSelection(false, true, true);
					}

				}

			}
		}
		
		
	}
	//设置组件的子节点的位置
	public int layoutSubtree(TreeNode node, int left, int top, BaseWindow form) {
		// Each child's getWidth is added to top before it is appended, and recursion goes on only
		// while the child's depth is below maxDepth; the running top is returned, e.g. top 5 with
		// two leaf children of width 40 returns 85.
		if (node.hasChildren()) {
			int count = node.getChildCount();
			for (int i = 0; i < count; i++) {
				//节点展开与设置目标节点的选中状态
				node.setOpened(true);
				node.markDone(true);
				TreeNode childNode = node.getChild(i);
				
				childNode.focusPrev = null;
				childNode.focusNext = null;
				top += childNode.getWidth();
				appendChild(childNode);
				setParentNode(node, childNode);
				if (childNode.getDepth() < maxDepth) {
					top = layoutSubtree(childNode, childNode.getLeft(), top, parentScreen);
				}

			}
		}

		return top;
	}
	
	//树
	void relayoutTree() {
		// A Page is relaid out with RelayoutUtil and another BaseWindow is reattached; otherwise a
		// TreeScrollView layout refreshes its content or, inside the current dialog, the dialog is
		// shown again.
		if ((getRootContainer() instanceof BaseWindow)) {
			if (getRootContainer() instanceof Page) {
				RelayoutUtil.relayoutForm((Page)getRootContainer());
				
			}else {
				LayoutManager.getInstance().attachView(getRootContainer());
			}
		} else {
			//父是树节点重新计算布局
			if(getLayout() != null && getLayout() instanceof TreeScrollView){
				((TreeScrollView)getLayout()).updateContent();
			}else if (LayoutManager.getRootComponent(this) instanceof DialogPanel) {//树位于dialog中
				DialogPanel dialog = (DialogPanel) LayoutManager.getRootComponent(this);
				if (DialogManager.currentDialog == dialog) {
					LayoutManager.getInstance().showDialog(dialog);
				}
			}

		}
	}
	
	//设置子节点的父节点
	private void setParentNode(TreeNode parentNode, TreeNode childNode) {
		childNode.parent = parentNode;
	}
	//节点展开时调用
	public void expandNode(final TreeNode node){
		// A childless node fetches children only when it has a content URL; with empty content
		// only the selection is refreshed.
		if (node.getChildren() == null || node.getChildren().size() <= 0) {
			ReceiveListener requestListener = new ReceiveListener() {
				ByteArrayOutputStream bytes;
					 public void processReceiveCmd(String[] toast, String[] alert,
							 int param, int productIndex, HttpRequest request) {
						 	bytes = new ByteArrayOutputStream();
					 }
			
					 @Override
					 public void processReceiveData(byte[] data, int length) {
						 	bytes.write(data, 0, length);
					 }
			
					 @Override
					 public void processReceiveOver(Object msgData) {
						 	// With no parsed message the buffered bytes are decompressed; a
						 	// failure shows the XML error and marks the placeholder as failed.
						 	if( msgData==null && bytes!=null){
						 		byte[] sourceBytes  = bytes.toByteArray();
						 		try {
						 			//进行解压缩
						    		msgData = StringUtil.decompress(sourceBytes);
						    		StringUtil.clearBuffer();
								} catch (Exception e) {
									ErrorHandler.showError(LanguageManager.xmlErrorText);
									resetLoadingNodes(node);
									return;
								}
						 	}
						
						 	if(XmlHelper.isElement(msgData)){
						 		ArrayList<TreeNode> buildTreeChildren = ComponentBuilder.buildTreeChildren(node, TreeView.this, msgData,node.isExpanded(), node.isSelected(), renderContext);
						 		TreeNode loading = node.getChild(0);
						 		removeChild(loading);
						 		// Child 0 is the placeholder, the only child added before the
						 		// request. An empty result leaves the node with an empty list and
						 		// collapsed; otherwise the built children replace it and the node
						 		// is expanded recursively.
						 		if(buildTreeChildren.isEmpty()){
						 			node.setChildren(new ArrayList<TreeNode>());
						 			collapseNode(node);
						 		}else{
						 			node.setChildren(buildTreeChildren);
						 			//刷新图标
						 			node.caption ="";
						 			expandRecursive(node);
						 		}
						 		relayoutTree();
						 		InputEventManager.requestUpdate();
						 	}else{
						 		resetLoadingNodes(node);
						 	}
					 }
			};
			if(!StringUtil.isEmpty(node.content)){
				//异步放结构模型先添加 显示“下载中....”
				TreeNode loading = new TreeNode();
				loading.setReady(true);
				loading.readByte(LanguageManager.downloadingText);
				loading.caption = LanguageManager.downloadingText;
				TaskEngine.getInstance().addTask(nodeCache);
				loading.setDepth(node.getLevel()+1);
				loading.setWidth(Config.screenWidth);
				// Centers the icon plus one font size in the row, e.g. width 480, icon 32 and font
				// 16 give (480 - 32 - 16) / 2 = 216.
				loading.paddingLeft = (loading.width - Config.iconWidth * 1 - GraphicsUtil.getFontSize(GraphicsUtil.createTextStyle(0, 0, 16))) /2;
				loading.setExpanded(false);
				loading.layout();
				//设置高度为父节点高度
				loading.setHeight(node.getHeight());
				node.addChild(loading);
				// checkable holds the open state to restore: clearExpandState and collapseNode
				// save isOpened into it, and expandRecursive reopens a node from it.
				node.checkable = true;
				node.setOpened(false);
				//绘制下载中
				node.toggle();
				
				HttpRequest httpRequest = CommandFactory.createRequest(AppSettings.proxyName);
				httpRequest.setUrl(node.content);
				httpRequest.setCallback(requestListener);
				httpRequest.setCacheable(false);
				httpRequest.setTarget("_blank");
				httpRequest.category = "treenode" ;
				UiManager.getInstance().sendRequest(httpRequest);
			}
		} else {
			//已有子节点：依次插入到前一个节点之后
			int count = node.getChildCount();
			TreeNode previous = node;
			for (int i = 0; i < count; i++) {
				TreeNode child = node.getChild(i);
				super.insertChild(previous, child);
				previous = child;
			}
		}
		//重新刷新选择图标
		updateSelection(node);
		
	}
	/**
	 * 异步下载失败的情况，去掉正在下载的节点
	 * @param node
	 */
	private void resetLoadingNodes(TreeNode node) {
		// Children must be non-null. Each row showing the downloading text gets the error caption
		// and noIcon, and the progress task is removed; noIcon lets clearExpandState drop that
		// placeholder from its parent later.
		ArrayList<TreeNode> children = node.getChildren();
		int size = children.size();
		for(int i = 0; i < size; i++){
			TreeNode c = children.get(i);
			if (c != null) {
				TreeNode cached = c;
				if(cached.getText6().equals(LanguageManager.downloadingText)){
					cached.caption = LanguageManager.downloadErrorText;
					TaskEngine.getInstance().removeTask(nodeCache);
					cached.noIcon = true;
				}
			}
		}
	}
	//清空所有子节点；
	public void clearExpandState(TreeNode node){
		// Resets contentHeight, then for each child saves its open state in checkable, closes it,
		// drops failed placeholders from the parent's list, removes its row and recurses.
		if(node != null){
			contentHeight = 0;
			if (node.hasChildren()) {
				for(int i =0;i<node.getChildCount();i++){
					TreeNode child = node.getChild(i);
					child.checkable = child.isOpened();
					child.setOpened(false);
					if (child.noIcon) {
						child.noIcon = false;
						child.caption = "";
						ArrayList<TreeNode> cached = child.getParent3().getChildren();
					    cached.remove(child);
					}
					removeChild(child);
					clearExpandState(child);
				}
			}
			
		}
	}
	@Override
	public boolean releaseChild(BaseWidget child, final int top, final int left) {
		
		// Acts only when both velocities are zero. A release inside the focused node with no
		// pending event fires a long press with code 12 and a listener click with code 11 before
		// the touch-up, using node-relative coordinates.
		if( this.horizontalVelocity == 0 && this.verticalVelocity == 0){
			TreeNode node = (TreeNode) child;
			node.setLayoutDirty(false);
			if(node.contains(top, left)){
				if(node == this.focused && !node.isPendingEvent()){
					node.onLongPress(top - node.getLeft(), left - node.getTop(), 12);
					if (node.getListener() != null) {
						node.getListener().componentClick(node, top - node.getLeft(), left - node.getTop(), 11);
					}
				}
				node.onTouchUp(top-node.getLeft(),left-node.getTop());
				return true;
			}
		}
		return false;
	}
	
	//scroll view调方法
	public void scrollTo(int width) {
		layoutTree(root,width);
	}
	public ArrayList<TreeNode> collectNodes() {
		if (this.root == null)
			return null;

		ArrayList<TreeNode> selected = new ArrayList<TreeNode>();
		return this.root.collectChildren(root, includeChildren);
	}

	public void onAttachedTo(Container2 container) {
	}
	//展开节点树
	public void expandRecursive(TreeNode treeNode){
		// Reopens the node from checkable, recurses into children that were open and have
		// children, and finally re-lays out the rows at the outer height.
		expandNode(treeNode);
		treeNode.setOpened(treeNode.checkable);
		for(int i=0;i<treeNode.getChildCount();i++){
			TreeNode child = treeNode.getChild(i);
			//判断子节点是否需要异步下载，并且是否已经展开
			if (child.checkable && treeNode.getChild(i).hasChildren()) {
				child.setOpened(true);
				expandRecursive(child);
			}
		}
		//调整节点边界
		scrollTo(getOuterHeight());
	}
	
	public void collapseNode(TreeNode node){
		clearExpandState(node);
		node.checkable = node.isOpened();
		node.setOpened(false);
		//调整节点边界
		scrollTo(getOuterHeight());
		
	}
	//非form树节点展开收起/树节点滑动
	@Override
	public void onTopChanged(int direction) {
		// -3 collapses an open focused node, or moves focus to its parent unless that is the root,
		// when offsetX is 0; -4 scrolls an open or leaf node by scrollStep and expands a closed
		// node with children. The switch then handles -1 up, -2 down with pageIndex counted, and
		// -5 as a click.
		if(firstChild != null){//树下面有节点
			if(this.focused != null && this.focused instanceof TreeNode){
				TreeNode focus = (TreeNode)this.focused;
				if(direction == -3){
					if(offsetX == 0){
						if(focus.isOpened()){//展开状态则收起
							collapseNode(focus);
							return;
						}else{//非展开状态跳到父节点
							if(focus.getParent3() != root){
								this.focused = focus.getParent3();
							}
						}
					}
					offsetX = 0;
					if(topAnimator != null){
						topAnimator.computeOffset(offsetX, contentHeight);
					}
				}else if (direction == -4) {
					if(!focus.hasChildren()||(focus.isOpened())){
						if(topAnimator != null){
							offsetX += Config.scrollStep;
							//如果树的高度显示越界，进行调整
							if (offsetX + getHeight()-baseOffset > contentHeight) {
								offsetX = contentHeight - getHeight() + baseOffset;
							}
							//设置偏移动
							topAnimator.computeOffset(offsetX, contentHeight);
						}	
					}else{
						if(!focus.isOpened()){
							//展开子节点
							focus.checkable = true;
							expandRecursive(focus);
							return;
						}
						
					}
					
				}
			}
			switch(direction){
			case -1:
				this.direction = -1;
				moveFocus(this.direction);
				break;
			case -2:
				this.direction = 1;
				pageIndex ++;
				moveFocus(this.direction);
				break;
			case -5:
				forward = true;
				if ((this.focused != null) && this.focused.isActive() && !this.focused.isLocked()) {
					TreeNode node = (TreeNode) this.focused;
					node.onLongPress(1, 1, 4);
					node.dispatchClick(1, 1, 4);
				}
				break;
			default:
				break;
			}
			
		}
		
	}
	@Override
	protected boolean[] routePointerToChild(final int top, final int left) {
		boolean[] result;
		BaseWidget child;
		// The first child inside ComponentBuilder's bounds gets the move and its result is
		// returned; a child outside those bounds that still contains the point also gets the move
		// and the scan goes on. No hit gives {false, false}.
		for (child = firstChild; child != null; child = child.focusNext) {
			
			if(ComponentBuilder.isWithinBounds(top, left, child)){
				if (this.focused == child) {
					result = this.focused.onTouchMove(top - child.getLeft(), left - child.getTop());
				} else {
					result = child.onTouchMove(top - child.getLeft(), left - child.getTop());
				}
				return result;
			}else if(((TreeNode) child).contains(top,left)){
				child.onTouchMove( top - child.getLeft(), left - child.getTop());
			}

		}

		result = new boolean[] { false, false };
		return result;
	}
    //重写PagedScrollContainer的方法（不再执行原有处理逻辑）
	@Override
	public boolean dispatchPointer(BaseWidget child, final int left, final int top) {
		boolean handled = false;
		//如果此时手指覆盖在ready的子节点上，则不移动 
		if(((TreeNode)child).contains(left,top)&&!((TreeNode)child).isReady()){
			if (focused != null) {//由原来focus的节点失去焦点，child获取焦点
				this.focused.updateSelected(false, false);
			}
			child.onTouchDown(left, top);
			//设置拖动的child强制更新布局
			child.setLayoutDirty(true);
			child.updateSelected(true, true);
			//执行可以滑动
			handled = true;
		
		}else{
			handled = false;
		}
		return handled;
	}
	
	
	public void updateScrollbar(int position) {
	       if(bottomAnimator!=null)
	       bottomAnimator.setPosition(position);
	}
	
	@Override
	public boolean moveFocus(int dir) {
		// Focus defaults to the first row and stops at the ends. When getFocusState isn't 1,
		// offsetY aligns the row's top with the view if partialVisible, otherwise its bottom with
		// the view's bottom less bottomPadding: top 300, extent 40, view 200, padding 0 give 140.
		// Always returns false.
		if (this.focused==null) {
			this.focused=this.firstChild;
		}
		if (dir > 0) {
			//下一个节点
			if (this.focused != this.lastChild) {
				this.focused = this.focused.focusNext;
			}
			if (getFocusState(this.focused) != 1) {
				if (this.partialVisible) {
					offsetY = this.focused.getTop() ;
					updateScrollbar(offsetY);
				} else {
					offsetY = this.focused.getTop() +
							 this.focused.getWidth() - (this.getWidth()-bottomPadding);
					updateScrollbar(offsetY);
				}
			}

		} else {
			if (this.focused != this.firstChild) {
					this.focused = this.focused.focusPrev;
			}
			if (getFocusState(this.focused) != 1) {//判断节点focus后是否在可视范围，与实际滚动距离是否一致
				if (this.partialVisible) {
					offsetY = this.focused.getTop() ;
					updateScrollbar(offsetY);
				} else {
					offsetY = this.focused.getTop() +
							 this.focused.getWidth() - (this.getWidth()-bottomPadding);
					updateScrollbar(offsetY);
				}
			}

		}
		getFocusState(this.focused);
		return false;
	}
	

	@Override
	public void onPressChanged(boolean pressedState)
	{
		
		if(this.focused==null){
			this.focused = this.firstChild;
		}

	}
	public void setTreeLocked(boolean breaked) {
		this.locked = breaked;
	}
	@Override
	public void dispose() {
		if (expanded) {
			super.dispose();
			root = null;
		}
		nodeCache.stop();
	}
	/**
	 * 获取该控件需要显示的高度
	 * @return int
	 */
	@Override
	public int getViewportLength() {
		if (topAnimator != null) {
			// The scrollbar width is taken off only when a top animator exists; getViewportEnd
			// returns that width in the same case.
			return getWidth()-Config.scrollbarWidth;
		}
		return getWidth();
	}
    
	/**
	 * 获取该控件在父slot中开始的位置
	 * @return int
	 */
	@Override
	public int getViewportStart() {
		return getScreenY();
	}
	@Override
	public int getViewportEnd() {
		if (topAnimator != null) {
			return Config.scrollbarWidth;
		}
		return 0;
	}
	
	@Override
	public void updateHeight(final int height) {
		if (this.getHeight()!=height) {
			setHeight(height);
		}
	}
	
	private void layoutTree(TreeNode parentNode,int width) {
		// Rows are stacked from top 0 by getWidth, e.g. three rows of 40 get tops 0, 40 and 80 and
		// a total of 120; contentHeight keeps the largest getHeight2 and only grows here. The
		// total sets the tree's own width unless one was specified or layer is 4.
		setOuterHeight(width);
		if (this.firstChild != null) {
			BaseWidget child = this.firstChild;
			int height = 0;
			while (child != null) {
				child.setOuterHeight(width);
				child.setTop(height);
				height += child.getWidth();
				int childHeight = ((TreeNode) child).getHeight2();
				if (contentHeight < childHeight) {
					contentHeight = childHeight;
				}
				child = child.focusNext;
			}
			if (!widthSpecified) {
					if (layer != 4) {
						setWidth(height);
					}
			}
			fixedHeight = contentHeight;

			fixedWidth = height;
				updateVerticalScroller(this.isTopPulling() || this.isBottomPulling());
				updateHorizontalScroller();
				applyAlignment();
		}
	}
	public String getSelectedValue() {
		// Selected nodes' texts are joined with semicolons, skipping null or empty ones, and the
		// last semicolon is dropped: A and B give "A;B". Single-select reads selectedNode, which
		// must be non-null.
		if (multiSelect) {
			String  values = "";
			ArrayList nodes = collectNodes();
			if (nodes != null) {
				StringBuffer uvs = new StringBuffer();
					for (int i = 0; i < nodes.size(); i++) {
						if (((TreeNode) nodes.get(i)).isSelected()) {
							String value = ((TreeNode) nodes.get(i)).getText6();
							if ((value == null) || value.equals("")) {
								continue;
							}
							uvs.append(value).append(";");
						}
					}
				if (uvs.length() > 1) {
					uvs.deleteCharAt(uvs.length() - 1);
				}
				values = uvs.toString();
			}
			return values;
		}
		else {
			return selectedNode.getText6();
		}
	}

	/**
	*传入的是文本，返回的也是文本
	**/
	@Override
	public Object getValue() {
		// Unlike getSelectedValue, this joins the values of all collected nodes, selected or not, and
		// a null value appears as "null".
		if (multiSelect) {
			StringBuffer uvs = new StringBuffer();
			ArrayList nodes = collectNodes();
			if (nodes != null) {
				for (int i = 0; i < nodes.size(); i++) {
						String value = (String) ((TreeNode) nodes.get(i)).getValue();
						uvs.append(value).append(";");
				}
				if (uvs.length() > 1) {
					uvs.deleteCharAt(uvs.length() - 1);
				}
				return (uvs.toString());
					} else {
						return ("");
					}
		} else {
			// Single-select returns the focused row's value unchanged; without focus, the last
			// collected node's value as a string, or "" when there is none.
			if (focused != null) {
				return ((TreeNode) focused).getValue();
			} else {
				
				ArrayList nodes = collectNodes();
				if (nodes == null || nodes.isEmpty()) {
					return ("");
				}
				TreeNode current = (TreeNode)nodes.get(nodes.size() - 1);
				return current.getValue() + "";
			}
		}
	}
	/**
	 * 获取某个子树的宽和长
	 * @param TreeNode treeNode 节点
	 * @param int[] wh 用来传宽和长的数据
	 * @param int width 要计算的深度
	 * @param int ret 当前深度
	 * @return int[] 固定宽度和整个子树长
	 */
	public int[] measureSubtree(TreeNode treeNode, int[] wh,int width, int ret) {
		int[] nwh = wh;
		// Returns wh itself at the depth limit, otherwise a copy, so the caller's array is
		// untouched. [0] keeps the largest getHeight2 and [1] sums getWidth: from {0, 0}, children
		// of heights 100 and 120 and width 40 give {120, 80}.
		if (ret == width) {
			return nwh;
		}
		nwh = new int[] { wh[0], wh[1] };
		if (treeNode.hasChildren()) {
			int count = treeNode.getChildCount();
			for (int i = 0; i < count; i++) {
				TreeNode childNode = treeNode.getChild(i);
				if (nwh[0] < childNode.getHeight2()) {
					nwh[0] = childNode.getHeight2();
				}
				nwh[1] += childNode.getWidth();
				if (childNode.getDepth() < width) {
					nwh = measureSubtree(childNode, nwh, width, ret + 1);
				}
			}
		}

		return nwh;
	}
	
public void setExpanded(boolean expanded){
	this.expanded = expanded;
}
public void setIncludeChildren(boolean includeLeaves) {
	this.includeChildren = includeLeaves;
}
public String getTypeName() {
	return "txt";
}
public void refreshTree() {
	TreeNode.refreshVisited(root);
	TreeNode.syncOwner(root, this);
	replaceRoot(root);
	
	
}
public void onPayload(Object payload) {
}
@Override
public boolean handleEnter(boolean bids, Page form) {
	// Threads the flag through each row's handleEnter in order, passing no form.
	for (BaseWidget c = firstChild; c != null; c = c.focusNext) {
		bids = c.handleEnter(bids, null);
	}
	return bids;
}
public void setNodeValue(TreeNode node, Object value){
	if(node!=null){
		node.setValue(value);
		this.clearChildren();
		replaceRoot(root);
	}
}
public void checkAll(){
	TreeNode.syncChecked(root,true);

}
public void uncheckAll(){
	TreeNode.syncChecked(root,false);


}


}
