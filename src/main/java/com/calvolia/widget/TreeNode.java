/*
 * Models one row of a tree widget owned by a TreeView, holding its child nodes, depth, open state,
 * an optional link and two selection flags: the current one and a saved snapshot. addChild links a
 * node to its parent and owner, and updateSelection or propagateSelect spread a selection change
 * down to descendants and, in multi-select trees, up to ancestors. layout turns the depth into x
 * offsets that paintItem then uses to draw the background, check box, icon, label, descendant
 * count and arrow. onLongPress maps a touch's x position to selecting, opening or following the
 * link. Streamed replies must arrive as processReceiveCmd, then processReceiveData, then
 * processReceiveOver, since the first creates the buffer the others use.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TreeNode extends BaseWidget implements ReceiveListener, Command, ClickListener {
	/**
	 * Row width unit built from the font size of a size-16 text style; it also sets the width of
	 * the check-box hit zone in onLongPress.
	 */
	public static int itemWidth = GraphicsUtil.getFontSize(GraphicsUtil.createTextStyle(0,0,16))+7;
	public static int iconPadding = GraphicsUtil.getFontSize(GraphicsUtil.createTextStyle(0,0,16))+2;
	/**
	 * Integer division truncates at each step: an itemWidth of 23 gives 23/3 = 7, then 7/2 = 3,
	 * times Config.unitSize.
	 */
	private static final int indentOffset = itemWidth/3/2*Config.unitSize;
	/**
	 * Horizontal indent per tree level, used by layout and by caption drawing.
	 */
	private static int indentWidth = 10*Config.unitSize;;
	private static boolean dirty9 = false;
	private static TreeNode hitNode = null;
	private static int nodeCount = 0;

	TreeNode parent = null;
	private ArrayList<TreeNode> children = new ArrayList<TreeNode>();
	/**
	 * addChild copies owner.multiSelect into this flag, so when it is true the row draws a check
	 * box and a tap flips its selection; when false the row works as a single choice.
	 */
	private boolean expanded8 = true;
	private boolean selected8 = false;
	/**
	 * Snapshot of selected8 that syncChecked either commits (forward) or restores (backward);
	 * propagateSelect leaves it alone so a pending change can still be undone.
	 */
	private boolean prevSelected = false;
	public String label = null;
	public  CachedImage icon;
	private int level = 0;  
	private boolean opened = false;
	private boolean drawSeparator = true;
	public String content = null;
	private Object data = null;
	private boolean ready = false;
	/**
	 * One static result slot shared by every findSelected call, so two searches must not overlap.
	 */
	private static TreeNode foundNode = null;
	private TreeView owner = null;
	private String url = null;
	private String urlParam = null;
	private boolean replaceTarget = false;
	private String target = "_self";
	/**
	 * Set by layout: x of the icon, centred in its slot of width/2.
	 */
	int iconX;
	/**
	 * x where the label text starts, relative to the row.
	 */
	int textX;
	int paddingLeft3 = 5;
	int hitX = 0;
	int paddingTop3 = 5;
	int rowTop;
	int offsetX5 = 0;
	int lastWidth = 0;
	int rowOffset;
	/**
	 * Holds an x, not a y: where the "( n )" count is drawn, just after the label's measured
	 * width.
	 */
	int labelY;
	private int labelWidth;
	public int fontHeight = GraphicsUtil.getFontSize(GraphicsUtil.createDefaultTextStyle());
	public boolean checkable = false;
	public String caption = "";
	public boolean noIcon = false;
	private boolean visited = false;
	public final int margin = Config.margin;
	public boolean done = false;

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}


	public TreeView getOwner() {
		return owner;
	}

	/**
	 * Drops both lazy content and child nodes, then has the owner reinstall its current root so
	 * the tree is rebuilt; this node must already have an owner.
	 */
	public void clearChildren(Object renderCtx){
		this.content = "";
		this.children.clear();	
		this.owner.replaceRoot(this.owner.getRoot());
	}
	
	
	/**
	 * The parent and level must be set before layout, since layout reads the level; this node's
	 * owner must be non-null, because it is read here before setOwner hands it to the new node.
	 */
	public void addChild(TreeNode node, boolean needExpand) {
		node.parent = this;
		node.level = getDepth() + 1;
		node.setExpanded(owner.multiSelect);
		node.layout();
		if(node.isSelected()) {
			owner.selectedNode = node;
		}
		// Runs before the node is appended at the next steps, so the parent's update only reaches
		// the children already in the list.
		if(needExpand && !node.isSelected() && node.parent.isSelected())
			node.parent.updateSelection(true, true, false);
		if(this.children == null) this.children = new ArrayList<TreeNode>();
		this.children.add(node);
		node.setOwner(owner);
	}

	public void addChild(TreeNode node) {
		addChild(node, true);
	}

	/**
	 * Pushes the owner down recursively so a whole subtree added at once points to the same view.
	 */
	public void setOwner(TreeView owner) {
		this.owner = owner;
		if(this.children == null) return;
		for(int i=0;i<this.children.size();i++) {
			TreeNode node = this.children.get(i);
			node.setOwner(owner);
		}
	}

	@Override
	public void setLeft(int x) {
		super.setLeft(x);
	}
	
	public TreeNode() {
		setFocusable(true);
		setListener(this);
	}

	public boolean isExpanded() {
		return expanded8;
	}

	public String getPath() {
		// Builds a slash path by recursing through parents; for node "b" under "a", the result is
		// "a/b" when a's parent has parent2 set, otherwise just "b".
		return parent == null || parent.parent2 == null ?  label : parent.getPath() + "/" + label;
	}

	/**
	 * The opened flag decides the direction, and the owner view does the actual collapse or
	 * recursive expand.
	 */
	public void toggle() {
		if(opened) {
			owner.collapseNode(this);
			opened = false;
		}
		else {
			owner.expandRecursive(this);
			opened = true;
		}
	}

	public void select(boolean selected) {
		updateSelection(selected, true, true);
	}

	/**
	 * Sets both flags, so this is a committed change. Going down, multi-select copies the value
	 * into every descendant. Single-select keeps at most one leaf selected: the active child found
	 * by findActive. Going up works only in multi-select: a parent becomes selected only when
	 * every sibling is selected, and the recursion upward passes needUpdateChild=false so siblings
	 * are not overwritten.
	 */
	public void updateSelection(boolean selected, boolean needUpdateChild, boolean needUpdateParent){
		this.selected8 = selected;
		prevSelected = selected;

		if(needUpdateChild && children != null) {
			if(StringUtil.isEmpty(this.owner) || this.owner.multiSelect){
				for(int i=0;i<children.size();i++) {
					TreeNode item = children.get(i);
					if(item.hasChildren()){
						item.updateSelection(selected, true, false);
					}else{
						item.selected8 = selected;
						item.prevSelected = selected;
					}
				}
			}else{
				// The active child is cached; findActive looks only at the direct children of the
				// root.
				if(StringUtil.isEmpty(activeChild)){
					activeChild = findActive(getRoot());
				}
												
				for(int i=0;i<children.size();i++){
					TreeNode item = children.get(i);
					if(!item.hasChildren()){
						if(!StringUtil.isEmpty(activeChild)){
							if(activeChild == item){
								item.setSelectedNode(selected);
								item.selected8 = selected;
								item.prevSelected = selected;
							}else{
								item.selected8 = false;
								item.prevSelected = false;
							}
						}else{
							item.selected8 = false;
							item.prevSelected = false;
						}
					}else{
						// Inner nodes are cleared after their subtree is updated, so in
						// single-select only leaves stay selected.
						item.updateSelection(selected, true, false);
						item.selected8 = false;
						item.prevSelected = false;
					}
				}
				
			}
		}

		if(needUpdateParent && parent != null && owner.multiSelect){
			boolean allSelected = true;
			if(selected){   // 子节点是选中状态  判断兄弟节点，如果全被选中，父节点也被选中
				if(parent.children != null) {
					for(int i=0;i<parent.children.size();i++) {
						if(parent.children.get(i).selected8 == false) {
							allSelected = false;
							break;
						}
					}
				}
				if(allSelected)
					parent.updateSelection(true, false, true);
				else
					parent.updateSelection(false, false, true);

			}else{
				parent.updateSelection(false, false, true);
			}
		}

	}

	/**
	 * Works like updateSelection but touches only selected8, and when not every sibling is
	 * selected it leaves the parent as it is instead of clearing it. The combotree path in
	 * onLongPress uses it.
	 */
	public void propagateSelect(boolean selected, boolean needUpdateChild, boolean needUpdateParent){
		this.selected8 = selected;

		if(needUpdateChild && children != null) {
			for(int i=0;i<children.size();i++) {
				TreeNode item = children.get(i);
				if(item.hasChildren()){
					item.propagateSelect(selected, true, false);
				}else{
					item.selected8 = selected;
				}
			}
		}

		if(needUpdateParent && parent != null && owner.multiSelect){
			boolean allSelected = true;
			if(selected){
				if(parent.children != null) {
					for(int i=0;i<parent.children.size();i++) {
						if(parent.children.get(i).selected8 == false) {
							allSelected = false;
							break;
						}
					}
				}
				if(allSelected)
					parent.propagateSelect(true, false, true);
			}else{
				parent.propagateSelect(false, false, true);
			}
		}

	}

	private TreeNode getRoot() {
		return parent == null ? this : this.parent.getRoot();
	}

	public boolean isOpened() {
		return opened;
	}


	public int getLevel() {
		return level;
	}


	/**
	 * Nodes with attached data or non-empty lazy content count as expandable even before they have
	 * any child nodes, so the arrow is drawn and a tap toggles them.
	 */
	public boolean hasChildren() {
		if(data != null) return true;
		if(this.content != null && this.content != "") return true;
		if(this.children == null) return false;
		if(this.children.isEmpty()) return false;
		return !children.isEmpty();
	}


	public int getChildCount() {
		return children == null ? 0 : children.size();
	}


	public TreeNode getChild(int index) {
		if(children == null || children.isEmpty() || index >= children.size()) return null;
		return children.get(index);
	}


	public void setExpanded(boolean expanded) {
		this.expanded8 = expanded;
	}


	/**
	 * Walks the descendants of root (not root itself) depth-first in pre-order; with collectAll
	 * false only selected nodes that themselves have children are returned.
	 */
	public ArrayList<TreeNode> collectChildren(TreeNode root, boolean collectAll) {
		ArrayList<TreeNode> selected = new ArrayList<TreeNode>();
		if(root.hasChildren() && root.children != null)
		{
			for(int i=0;i<root.children.size();i++) {
				collectNodes(root.children.get(i), selected, collectAll);
			}
		}
		return selected;
	}


	private static void collectNodes(TreeNode node, ArrayList<TreeNode> collect, boolean collectAll) {
		if(node.selected8) {
			if(collectAll)
				collect.add(node);
			else
				if(node.hasChildren())
					collect.add(node);
		}
		if(true && node.hasChildren() && node.children != null) 
		{
			for(int i=0;i<node.children.size();i++) {
				collectNodes(node.children.get(i), collect, collectAll);
			}
		}
	}


	/**
	 * Depth-first pre-order search that returns the first node whose label equals text, or null.
	 */
	public static TreeNode findByText(TreeNode root, String text) {
		TreeNode tn = null;
		String nodeText = root.getText6();
		if(nodeText != null && nodeText.equals(text)) 
		{
			tn = root;
		} 
		else
			if(root.hasChildren()&& root.children!=null)
			{
				for(int i=0;i<root.children.size();i++) {
					tn = findByText(root.children.get(i), text);
					if(tn != null) return tn;
				}
			}
		return tn;
	}

	public String getText6() {
		return this.label;
	}
	/**
	 * foundNode starts at the given node and is replaced only when a selected node is found, so an
	 * unselected start node here means nothing matched and null is returned.
	 */
	public static TreeNode findSelected(TreeNode treeNode) {
		foundNode = treeNode;
		searchSelected(treeNode);
		return foundNode.isSelected() ? foundNode : null;
	}


	// depth-first search; the result is kept in foundNode
	private static void searchSelected(TreeNode treeNode) {
		if(treeNode.isSelected()) {
			foundNode = treeNode;
			return;
		}
		for(int i=0;i<treeNode.getChildCount();i++) {
			searchSelected(treeNode.getChild(i));
			// Stops the loop over siblings as soon as any subtree has produced a selected match.
			if(foundNode.selected8) return;
		}
	}


	public boolean hasPendingDraw(Object gl) {
		return true;
	}


	/**
	 * Check-box rows get the focus background when dirty or selected and the normal background
	 * otherwise; single-choice rows are painted only when highlighted.
	 */
	public void paintIcon(Object g, int x, int y, int width, int height) {
		if(!this.expanded8)
		{
			if(isLayoutDirty() || this.selected8 )
			{
				ImageUtil.tileArea(g, Resources.getListItemBgFocusImage().getImage(), x, y, width, height);
			}
			else
			{
				ImageUtil.tileArea(g, Resources.getListItemBgImage().getImage(), x, y, width, height);
			}
		}
		else{
			if((selected && UiManager.focusVisible ) || isLayoutDirty())
			{
				ImageUtil.tileArea(g, Resources.getListItemBgFocusImage().getImage(), x, y, width, height);
			}
		}

	}


	@Override
	public void onDraw(Object gl) {
		paintItem(getScreenX(), getScreenY(), gl);
	}

	/**
	 * For example, with level 1, indentWidth 10, width 40 and a 16-pixel icon in check-box mode:
	 * textX = 10 + 20 + (20 - 16)/2 = 32 and iconX = 10 + 40 = 50. Check-box mode reserves one
	 * slot of width/2 for the box before the icon slot.
	 */
	public void layout() {
		rowOffset = level * indentWidth;
		rowTop = rowOffset;
		if(icon != null && this.icon.getImage() != null){
			// The icon width is capped at half the row's width field, so a wide icon is centred as
			// if it were width/2.
			int iconWidth = this.icon.getWidth() >= this.width/2 ? this.width/2 : this.icon.getWidth();
			if(expanded8){
				textX = rowTop + width/2 + (width/2 - iconWidth)/2;
				iconX = rowTop + width;
				labelY = iconX + GraphicsUtil.measureTextWidth(defaultTextStyle, label, renderContext);
			}else{
				textX = rowTop + (width/2 - iconWidth)/2;
				iconX = rowTop + width/2;
				labelY = iconX + GraphicsUtil.measureTextWidth(defaultTextStyle, label, renderContext);
			}
		}else{
			if(expanded8){
				textX =  rowTop + width/2 +(width/2 - Resources.getTreeOpenImg().getWidth())/2;
				iconX = rowTop + width;
				labelY = iconX + GraphicsUtil.measureTextWidth(defaultTextStyle, label, renderContext);
			}else{
				textX = rowTop;
				iconX = rowTop + width/2;
				labelY = iconX + GraphicsUtil.measureTextWidth(defaultTextStyle, label, renderContext);
			}
		}
	}

	public void paintItem(int x, int y, Object gl) {
		int themeColor = ColorTheme.treeFontColor;
		int numColor = ColorTheme.unusedColor25;
		// The background tile's horizontal extent is the larger of the owner's content height and
		// view height; the width field is used as the row's vertical size throughout drawing.
		int height = owner.contentHeight > owner.getHeight() ? owner.contentHeight : owner.getHeight();
		if(!expanded8)
		{
			if(hasChildren())
			{
				if(selected8|| isLayoutDirty())
				{
					themeColor = ColorTheme.white;
					numColor = ColorTheme.white;
					// Highlighted rows switch text and count to white before the background is
					// drawn, so they stay readable on the focus image.
					paintIcon(gl, x, y, height, width);					
				}
				else
				{
					themeColor = ColorTheme.treeFontColor;
					numColor = ColorTheme.unusedColor25;
					ImageUtil.tileArea(gl, Resources.getListItemBgImage().getImage(), x, y, height, width);
				}
			}
			else
			{
				if(isLayoutDirty() ||selected8 )
				{
					themeColor = ColorTheme.white;
					numColor = ColorTheme.white;
					paintIcon(gl, x, y, height, width);
				}
				else
				{

					themeColor = ColorTheme.treeFontColor;
					numColor = ColorTheme.unusedColor25;
					if(this.caption.equals(""))
					{
						ImageUtil.tileArea(gl, Resources.getListItemBgImage().getImage(), x, y, height, width);
					}
					else
					{
						// A caption equal to the downloading text shows the owner's animation in
						// place of the radio image.
						if(this.caption.equals(LanguageManager.downloadingText)){
							paintText(x,y,gl);
						}else{
							GraphicsUtil.drawImage(gl, Resources.getTreeRadioImage().getImage(), x + (level-1)*indentWidth + TreeNode.itemWidth/3,
									y + (getInnerHeight() - Resources.getTreeRadioImage().getHeight())/2, 51);
						}
					}
				}
			}

		}
		else
		{

			if((hasFocus() && UiManager.focusVisible) ||isLayoutDirty())
			{
				themeColor = ColorTheme.white;
				numColor = ColorTheme.white;
				paintIcon(gl, x, y, height, width);	
			}
			else
			{
				if(this.caption.equals(""))
				{
					ImageUtil.tileArea(gl, Resources.getListItemBgImage().getImage(), x, y, height, width);
				}
				else
				{
					if(this.caption.equals(LanguageManager.downloadingText)){
						paintText(x,y,gl);
					}else{
						GraphicsUtil.drawImage(gl, Resources.getTreeRadioImage().getImage(), x + (level-1)*indentWidth + TreeNode.itemWidth/3,
								y + (getInnerHeight() - Resources.getTreeRadioImage().getHeight())/2, 51);
					}

				}

			}
		}
		if(drawSeparator) {
			// The separator sits at the bottom of the row: y + width minus the line image height.
			ImageUtil.tileArea(gl, Resources.getLineImage().getImage(), x, y + width - Resources.getLineImage().getHeight(), getOuterHeight(), Resources.getLineImage().getHeight());
		}
		if(!noIcon){
			if(this.expanded8 && this.caption.equals("")){
				int fontSize = GraphicsUtil.getFontSize(defaultTextStyle);
				if(AppManager.currentApp.isAlternateStyle()){
					// The check box box size is the larger of the font size and the platform
					// check-box image height, so the box never clips the text.
					labelWidth = fontSize > Resources.getAndroidCheckBoxBgImage().getHeight() ? fontSize : Resources.getAndroidCheckBoxBgImage().getHeight();
				}else{
					labelWidth = fontSize > Resources.getCheckBoxBgImage().getHeight() ? fontSize : Resources.getCheckBoxBgImage().getHeight();
				}
				ImageUtil.drawStateIcon(gl, x + rowTop ,y + (getWidth() - labelWidth)/2, width/2, 1, selected8, true,false, renderContext,labelWidth);
			}
			if(icon != null){
				int startX = x + textX;
				int startY = 0;
				// Without a loaded image the icon falls back to the tree open or close image; an
				// opened node without children draws no icon.
				if(this.icon.getImage() == null){
					CachedImage image = Resources.getTreeOpenImg();
					startY =  y + (width - image.getHeight())/2;
					GraphicsUtil.clipCanvas(gl, startX, startY, width/2, width/2);
					if(opened){
						if(hasChildren()){
							CachedImage.drawImage(startX, startY, image.getWidth(), image.getHeight(), 0, 0, image, gl);
						}
					}else{
						image = Resources.getTreeCloseImg();
						CachedImage.drawImage(startX, startY, image.getWidth(), image.getHeight(), 0, 0, image, gl);
					}
				}else{
					int iconWidth = this.icon.getWidth();
					if(iconWidth > this.width/2){
						startY = y + this.width/4;
					}else{
						startY = y + (this.width - this.icon.getHeight())/2;
					}
					GraphicsUtil.clipCanvas(gl, startX, startY, width/2, width/2);
					CachedImage.drawImage(startX, startY, this.icon.getWidth(), this.icon.getHeight(), 0, 0, this.icon, gl);
				}
				// Restores the clip set by clipCanvas in either branch.
				GraphicsUtil.restoreCanvas(gl);
			}
		}        
		if (this.label != null) {	
			// countVisible includes this node, so subtracting one gives the number of descendants
			// at every depth, whether or not they are opened.
			int childCount = countVisible() - 1;	
			GraphicsUtil.setPaintColor(gl, themeColor, renderContext);
			GraphicsUtil.applyTextStyle(gl, GraphicsUtil.createDefaultTextStyle(), renderContext);
			if(this.caption.equals("")){
				GraphicsUtil.drawText(gl, this.label, x +  this.iconX, y + (getWidth() - GraphicsUtil.getFontSize(GraphicsUtil.readTextStyle(gl, renderContext)))/2, 51, renderContext);
				GraphicsUtil.setPaintColor(gl, numColor, renderContext);
				GraphicsUtil.applyTextStyle(gl, GraphicsUtil.createTextStyle(0, 0, 4), renderContext);
				String childString = (childCount ==  0) ?  "" : "( " + childCount+ " )";
				GraphicsUtil.drawText(gl, childString, x + this.labelY, y + (getWidth() - GraphicsUtil.getFontSize(GraphicsUtil.readTextStyle(gl, renderContext)))/2, 51, renderContext);
				// lastWidth keeps its previous value when the count is zero.
				if(childCount !=  0) 
					lastWidth = GraphicsUtil.measureTextWidth(defaultTextStyle, "( " + childCount + " )", renderContext);
			}else{
				GraphicsUtil.setPaintColor(gl, ColorTheme.unusedColor27, renderContext);
				GraphicsUtil.drawText(gl, this.caption, x + (level-1)*indentWidth + TreeNode.itemWidth/3 + Resources.getTreeRadioImage().getWidth(), y + (getWidth() - GraphicsUtil.getFontSize(GraphicsUtil.readTextStyle(gl, renderContext)))/2, 51, renderContext);
			}

		}
		if(!expanded8){
			if(hasChildren()){
				paintArrow(gl, y, renderContext);
			}
			else if(isSelected() || isLayoutDirty()){
				paintLine(gl, y, renderContext);
			}
		}else if(hasChildren()){
			paintArrow(gl, y, renderContext);
		}

	}
	/**
	 * Places the owner's shared animation at the same indent as the radio image, then draws it in
	 * mode 5.
	 */
	private void paintText(int x,int y,Object gl){
		owner.nodeCache.setX(x + (level-1)*indentWidth + TreeNode.itemWidth/3);
		owner.nodeCache.setY(y + (getInnerHeight() - Resources.getProgressSnowImage1().getHeight())/2);
		owner.nodeCache.setMode(5);
		owner.nodeCache.drawTo(gl);
	}
	/**
	 * For example, a node with two leaf children returns 1 + 1 + 1 = 3, shown as "( 2 )".
	 */
	private int countVisible()
	{
		int cout=1;
		if(children!=null)
			for(int i=0;i<children.size();i++)
			{
				TreeNode item = this.children.get(i);
				cout= cout + item.countVisible();
			}

		return cout;
	} 
	/**
	 * The W variants of the images are chosen while the layout is dirty; the arrow is
	 * right-aligned: view width minus icon width minus margin, shifted by the owner's scroll
	 * offset.
	 */
	public void paintArrow(Object gl, int y, Object renderContext) {
		CachedImage icon = null;
		if(opened == false)
		{
			if(isLayoutDirty())
			{ 
				icon = Resources.getTreeCloseWImage();
			}
			else 
			{				
				icon = Resources.getTreeCloseImage();
			}	
		}else{        
			if(isLayoutDirty())
			{ 
				icon = Resources.getTreeOpenWImage();
			} 
			else 
			{				
				icon = Resources.getTreeOpenImage();
			}	        	
		}

		int startX ;
		int startY ;
		startX = owner.getViewWidth() - icon.getWidth() - margin + owner.getOffsetX();
		startY =  y + (getWidth() - icon.getHeight())/2;
		GraphicsUtil.drawImage(gl, icon.getImage(), startX, startY, 51);
	}
	/**
	 * Single-choice leaves that are selected or dirty get a right-pointing marker at the same
	 * right-aligned x as the arrow.
	 */
	public void paintLine(Object gl, int y, Object renderContext){
		CachedImage icon = Resources.getListItemIconRightImage();
		int startX = owner.getViewWidth() - icon.getWidth() - margin + owner.getOffsetX();
		GraphicsUtil.drawImage(gl, icon.getImage(), startX, y + (getWidth() - icon.getHeight())/2, 51);
	}
	@Override
	public void onLongPress(int x, int y, int touchState) {
		int rowStart = rowTop - getAbsoluteY();
		int type = touchState;
		if(type == 12) {
			boolean setSelect8 = false, handleSelect8 = false, handleOpen = false, handleUrl = false;
			if(x > rowStart && x < rowStart + itemWidth && expanded8) {
				handleSelect8 = true;
			} else if (hasChildren() && x > owner.getViewWidth() - Resources.getTreeOpenWImage().getWidth() - margin + owner.getOffsetX()) {
				handleOpen = true;
			} else {
				if(!expanded8)
					setSelect8 = true;
				if(!StringUtil.isEmpty(url)) {
					handleUrl = true;
				} else if (hasChildren()) {
					handleOpen = true;
				} else if(expanded8) {
					handleSelect8 = true;
				}
			}

			if(setSelect8) {
				// Single selection: the previously selected node is cleared before this one takes
				// its place in owner.selectedNode.
				if(owner != null && owner.selectedNode != null) {
					owner.selectedNode.selected8 = false;
					owner.selectedNode.prevSelected = false;
				}
				selected8 = true;
				prevSelected = true;

				owner.selectedNode = this;
				if(DialogManager.currentDialog != null) {
					if(DialogManager.currentDialog.getClickListener() != null){
						// An open dialog with a click listener receives the label and value, and
						// is then closed.
						DialogManager.currentDialog.getClickListener().convert(new Object[] { getText6(),getValue() });
						DialogManager.closeCurrentDialog();
					}
				}
			}
			if(handleUrl) {
				openLink();
			} else if (handleOpen) {
				toggle();
				owner.relayoutTree();
			} else if(handleSelect8) {
				// Combotree trees change only selected8, so the old state stays in prevSelected;
				// other trees commit by setting prevSelected first.
				selected8 = !selected8;
				if(StringUtil.equals("combotree", owner.tagName)){
					propagateSelect(selected8, true, true);
				}else{
					prevSelected = selected8;
					updateSelection(selected8, true, true);
				}
			}

		} else {
			if(expanded8){
				prevSelected = !selected8;
				selected8 = !selected8;
				updateSelection(selected8, true, true);
				if(url!=null)
				{
					DialogManager.closeCurrentDialog();
					onRelease();					
					String targetUrl = url;
					Action act;
					if(StringUtil.isUrl(url)) {
						HttpRequest req = CommandFactory.createRequest(AppSettings.proxyName);
						req.setUrl(targetUrl);
						String t = getCache();
						// urlParam doubles as a cache directive; it is applied to the request only
						// when HttpRequest accepts it as one.
						if(HttpRequest.isCacheDirective(t)) {
							req.cacheControl = t;
						}
						act = req;
					} else {
						act = CommandFactory.create(targetUrl, AppSettings.proxyName);
					}
					act.setTarget(target);
					UiManager.getInstance().openHref(act);
				}				
			}else{
				if(url!=null)
				{
					DialogManager.closeCurrentDialog();
					onRelease();
					String urlPath = url;
					Action action;
					if(StringUtil.isUrl(urlPath)) {
						HttpRequest req = CommandFactory.createRequest(AppSettings.proxyName);
						req.setUrl(urlPath);
						String t = urlParam;
						if(HttpRequest.isCacheDirective(t)) {
							req.cacheControl = t;
						}
						action = req;
					} else {
						action = CommandFactory.create(urlPath, AppSettings.proxyName);
					}
					action.setTarget("_blank");
					UiManager.getInstance().openHref(action);	
				}
				else if(hasChildren()) 
				{
					toggle();
					owner.relayoutTree();
				}
			}
		}
	}

	/**
	 * Strings that are not URLs are turned into actions by CommandFactory, and both kinds are
	 * opened in this node's target.
	 */
	private void openLink() {
		if(StringUtil.isEmpty(url)) return;
		onRelease();
		String targetUrl = url;
		Action action;
		if(StringUtil.isUrl(targetUrl)) {
			HttpRequest req = CommandFactory.createRequest(AppSettings.proxyName);
			req.setUrl(targetUrl);
			String t = urlParam;
			if(HttpRequest.isCacheDirective(t)) {
				req.cacheControl = t;
			}
			action = req;
		} else {
			action = CommandFactory.create(targetUrl, AppSettings.proxyName);
		}
		action.setTarget(target);
		UiManager.getInstance().openHref(action);
	}


	public boolean contains(int x, int y) {
		return isInside(x, y, getLeft(), getTop(), iconX+getHeight() - rowOffset, width);
	}

	/**
	 * Only the left, top and bottom edges are tested; posY must lie in [top, top + width], and the
	 * height argument is not read.
	 */
	public boolean isInside(int posX, int posY, int left, int top, int height, int width) {
		if(posX < left) return false;
		if(posY < top) return false;
		return posY <= top+width;
	}
	/**
	 * fixedWidth stays zero until layoutHeight sets it, so getHeight is the fallback.
	 */
	public int getHeight2() {
		return fixedWidth != 0 ? fixedWidth : getHeight();
	}

	public boolean isSelected() {
		return selected8;
	}
	public boolean isPrevSelected(){
		return prevSelected;
	}

	public ArrayList<TreeNode> getChildren() {
		return children;
	}
	public TreeNode getParent3() {
		return parent;
	}

        public boolean isVisited() {
		return visited;
	}
        
	public boolean isDone() {
		return done;
	}

	public void setChildren(ArrayList<TreeNode> children) {
		this.children = children;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public int getDepth() {
		return level;
	}

	public void setDepth(int level) {
		this.level = level;
	}

	int fixedWidth = 0;
	/**
	 * Reserves room for the label start, the given width, the arrow, a two-digit "(20)" count and
	 * the indent offset; the parameter hides the static itemWidth.
	 */
	public void layoutHeight(int itemWidth) {
		layout();
		fixedWidth = iconX + itemWidth + Resources.getTreeOpenImage().getWidth() + GraphicsUtil.measureTextWidth(defaultTextStyle, "(20)", renderContext) + indentOffset;
	}


	public void setParent(TreeNode parent) {
		this.parent = parent;
	}


	@Override
	public void dispose() {
		this.parent = null;
		this.data = null;
		this.owner = null;
		if(icon != null) {
			icon = null;
		}
		if(children != null) {
			for(int i = 0 ; i < children.size() ; i++) {
				TreeNode kid = children.get(i);
				kid.dispose();
			}
		}
		children = null;
	}


	@Override
	public void componentClick(BaseWidget comp, int type, int dx, int dy) {
	}

	ByteArrayOutputStream buffer = null;
	@Override
	public void processReceiveCmd(String[] cmd, String[] hd, int a,
			int statusCode, HttpRequest request) {
		// Must run first: it creates the buffer that processReceiveData appends to.
		buffer = new ByteArrayOutputStream();
	}

	@Override
	public void processReceiveData(byte[] data, int orgLen) {
		buffer.write(data, 0, orgLen);
	}

	@Override
	public void processReceiveOver(Object ret) {
		byte[] bs = buffer.toByteArray();
		ByteArrayInputStream bin = new ByteArrayInputStream(bs);
		// The received bytes are parsed as a single object.
		Object attr = StringUtil.readObject(bin);
		if(bin!=null)
		{
			try {
				bin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(attr != null) {
			UiManager um = UiManager.getInstance();
			UiManager.flushPending();
			// A reply of type "servermsg" is not stored; any other becomes the node's data, which
			// makes hasChildren true before toggle runs.
			if((XmlHelper.getAttrOr(attr, "type", "")).equals("servermsg")){
			}else{
				data = attr;
				toggle();
			}
			InputEventManager.requestUpdate();
		}

	}

	public void readByte(String value) {
		this.label = value;
	}


	/**
	 * Sets both flags and then has the owner recompute selection from its root.
	 */
	public void setSelectedNode(boolean selected) {
		this.selected8 = selected;
		this.prevSelected = selected;
		if(owner != null) {
			TreeNode root = owner.getRoot();
			if(!StringUtil.isEmpty(root))
				owner.updateSelection(root);
		}
	}


	public void setVisited(boolean yes) {
		this.visited = yes;
	}


	public void markDone(boolean yes) {
		this.done = yes;
	}

	@Override
	public void onSignal(byte slot) {
		if(icon != null)
			icon.onSignal(slot);
	}

	@Override
	public void onStart() {
		if(icon != null)
			icon.onStart();
	}

	@Override
	public boolean handleEnter(boolean forward, Page page) {
		return prefetch(forward, replaceTarget, url, urlParam);
	}

	public byte getKind() {
		return 0;
	}

	public String getCache() {
		return urlParam;
	}
	public ClickListener getHolder() {
		return null;
	}

	public String getUrl() {
		return url;
	}

	public boolean isReplace() {
		return replaceTarget;
	}

	public String getTarget() {
		return target;
	}

	public void setUrlParam(String input) {
		urlParam = input;        
	}

	public void normalizeUrl(String input) {
		url = input;
	}

	public void setReplace(boolean replace) {
		replaceTarget = replace;		
	}

	public void setTarget(String input) {
		target = input;
	}
	/**
	 * Always returns 1, whatever loadImage produced.
	 */
	public byte loadIcon(String input) {
		this.icon = CachedImageFactory.loadImage(input);
		return 1;
	}

	/**
	 * Only the first child is compared; a match is removed and the owner re-expands the removed
	 * node.
	 */
	public void removeChild(StyledElement tnNode,Object obj) {

		if(tnNode == null || !(tnNode instanceof TreeNode) || !hasChildren() || 0>=getChildCount()) return;
		
		TreeNode node = getChild(0);
		if(tnNode.equals(node)) {
			children.remove(node);
			owner.expandNode((TreeNode)tnNode);
		}

	}
	private TreeNode activeChild = null;
	
	/**
	 * Among the direct children the last selected one wins, and any earlier active child is
	 * cleared. A node without children becomes active itself if it is selected. The cached value
	 * is returned when nothing new is found.
	 */
	public TreeNode findActive(TreeNode owner){
		ArrayList<TreeNode> list = owner.getChildren();
		if(list != null && list.size()>0){
			for(int i=0;i<list.size();i++){
				TreeNode child = list.get(i);
			    if(child.selected8){
			    	if(activeChild != null){
			    		activeChild.selected8 = false;
			    		activeChild.prevSelected = false;
			    	}
					activeChild = child;
			    }
				
			}
		}else{
			if(owner.selected8){
				activeChild=owner;
			}
		}
		return activeChild;
	}
	/**
	 * Forward copies selected8 into prevSelected to commit; backward restores selected8 from
	 * prevSelected to cancel. root.getChildren() must be non-null.
	 */
	public static void syncChecked(TreeNode root, boolean forward)
	{
		ArrayList<TreeNode> list = root.getChildren();		
		for(int i=0; i<list.size(); i++){
			TreeNode item =  list.get(i);
			if(forward){
				if(item.isSelected() != item.isPrevSelected()){
					item.prevSelected = item.selected8;
				}
			}else{
				if(item.isSelected() != item.isPrevSelected()){
					item.selected8 = item.isPrevSelected();
				}
			}
			if(item.hasChildren()){
				syncChecked(item, forward);
			}
		}
	}
	
	/**
	 * The done flag decides the direction: done nodes are expanded recursively, others are
	 * collapsed, and opened follows that for the whole subtree.
	 */
	public static void syncOwner(TreeNode tn, TreeView owner)
	{
		if(!tn.isDone())
		{
			owner.collapseNode(tn);
			tn.opened = false;			
		}
		else
		{
			owner.expandRecursive(tn);
			tn.opened = true;		
		}
		ArrayList<TreeNode> list = tn.getChildren();
		if(list != null){
			for(int i = 0, len = list.size(); i < len; i++){
				TreeNode item = list.get(i);
				syncOwner(item, owner);
			}
		}
	}
	
	/**
	 * Copies each node's visited flag into its selection without spreading to parents or children,
	 * then repeats for every descendant.
	 */
	public static void refreshVisited(TreeNode tn){
		tn.updateSelection(tn.isVisited(), false, false);
		ArrayList<TreeNode> list = tn.getChildren();
		if(list != null){
			for(int i = 0, len = list.size(); i < len; i++){
				TreeNode item = list.get(i);
				refreshVisited(item);
			}
		}
	}

	    
}
