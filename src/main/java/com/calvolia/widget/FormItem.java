/*
 * Builds a header strip (contentView) stacked above a TreeView: the header tiles a background
 * image, then draws a box image and the label, and the tree sits below it. The label starts as the
 * title of the root's first child. Once the tree's selectedNode is a TreeNode, each draw replaces
 * the label with that node's path, trimmed to the header. resize and relayout size the header and
 * tree together, place the tree's top at the header's outer width, and end with updateVisibility.
 * Value, name and pending-value calls go straight to the tree; with no tree they do nothing or
 * return null or an empty name.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;

import java.util.ArrayList;

public class FormItem extends Container2 implements Checkable {

    /**
     * Header strip built by createView; its outer width is the offset at which resize and relayout
     * place the tree.
     */
    public Container2 contentView;       // 容器2
    /**
     * The tree shown under the header, and the target of every value, name and pending-value call.
     */
    private TreeView model;              // 树
    private String label = null;         // 标签
    /**
     * Space before the box image; drawLabel adds the box width and gap to it to find where the
     * text starts.
     */
    private final int labelOffset = Config.density * 6;               // 标签偏移量
    /**
     * Integer arithmetic: density 1 gives 3 / 2 = 1, and density 2 gives 3.
     */
    private final int gap = Config.density * 3 / 2;                  // 间隔

    /**
     * createView must run before appendChild(contentView) because it assigns that field, and
     * setModel must run before appendChild(getModel()), so the header becomes the first child and
     * the tree the second.
     */
    public FormItem(int width, int height, TreeView model) {
        super(width, height);
        createView(width);
        appendChild(this.contentView);
        setModel(model);
        appendChild(getModel());
        // The first label is taken only when the root is present and its children list is
        // non-empty; otherwise label stays null and nothing is drawn until a TreeNode is selected.
        if (!StringUtil.isEmpty(model.getRoot())) {
            ArrayList<TreeNode> children = getModel().getRoot().getChildren();
            if (!StringUtil.isEmpty(children) && children.size() > 0) {
                this.label = children.get(0).getTitle();
            }
        }
    }

    private void createView(final int width) {
        // The header's height is the background image's height.
        this.contentView = new Container2(width, Resources.getTreeToppathBgImage().getHeight()) {
            @Override
            public void drawTo(Object g) {
                int height = Resources.getTreeToppathBgImage().getHeight();
                int boxSize = Resources.getTreeToppathImage().getHeight();
                ImageUtil.tileArea(g, Resources.getTreeToppathBgImage().getImage(), contentView.getScreenX(), contentView.getScreenY(), getHeight(), height);
                // The box image is centred vertically in the header: a background 40 high with a
                // box 20 high puts the box at top + 10.
                FormItem.drawFrame(g, getScreenX() + 12, contentView.getScreenY() + (height - boxSize) / 2, boxSize, this.renderContext);
                // The label is drawn last so it sits over the background and the box.
                FormItem.this.drawLabel(g);
            }
        };
    }

    /**
     * Sets the tree's font colour and a text style, then draws the label to the right of the box
     * image. The label is moved down by half the difference between the background and box
     * heights. When selectedNode is a TreeNode, label is overwritten with its path, trimmed to the
     * header's getHeight() minus the text offset, and keeps that value for later draws.
     */
    private void drawLabel(Object g) {
        GraphicsUtil.setPaintColor(g, this.getModel().fontColor, this.renderContext);
        Object oldStyle = GraphicsUtil.createTextStyle(0, 0, 4);
        GraphicsUtil.applyTextStyle(g, oldStyle, this.renderContext);
        BaseWidget selected = this.getModel().selectedNode;
        CachedImage boxTex = Resources.getTreeToppathImage();
        // At density 2 with a box 20 wide: 12 + 20 + 3 = 35 pixels from the header's left edge.
        int textOffset = this.labelOffset + boxTex.getWidth() + this.gap;
        int x = this.contentView.getScreenX() + textOffset;
        if (selected instanceof TreeNode) {
            this.label = TextWrapper.trimToWidth(((TreeNode) selected).getPath(), oldStyle, this.contentView.getHeight() - textOffset, this.renderContext);
        }
        if (!StringUtil.isEmpty((Object) this.label)) {
            String str = this.label;
            int y = this.contentView.getScreenY();
            GraphicsUtil.drawText(g, str, x, ((Resources.getTreeToppathBgImage().getHeight() - boxTex.getHeight()) / 2) + y, 51, this.renderContext);
        }
    }

    public static void drawFrame(Object g, int x, int y, int size, Object paint) {
        // size >> 1 halves size, so for size 20 the image is placed at (x + 10, y + 10) with
        // anchor 17.
        GraphicsUtil.drawImage(g, Resources.getTreeToppathImage().getImage(), (size >> 1) + x, (size >> 1) + y, 17);
    }

    /**
     * Sizes the item, then gives the tree what is left after the header, marks the tree as
     * percent-based with that value as specifiedWidth, scrolls it and puts its top at the header's
     * end. updateVisibility runs last so it sees the new sizes.
     */
    public void resize(int width, int height) {
        setInnerWidth(width);
        setInnerHeight(height);
        this.contentView.setHeight(width);
        this.contentView.setLeft(0);
        this.contentView.setTop(0);
        this.getModel().setOuterHeight(width);
        // Example: height 300 with a header of outer width 40 leaves 260 for the tree.
        this.getModel().setInnerHeight(height - this.contentView.getOuterWidth());
        this.getModel().specifiedWidth = this.getModel().getInnerHeight();
        this.getModel().heightIsPercent = true;
        this.getModel().scrollTo(width);
        this.getModel().setTop(this.contentView.getOuterWidth());
        this.updateVisibility();
    }

    /**
     * When heightIsPercent is set and layoutMode is not 4, a heightPercent other than -1
     * recomputes the width as that percentage of the content height, rounded up, and stores it in
     * specifiedWidth. The tree gets that value minus the header's outer width. Example: content
     * height 500 at 50 percent gives 250, and a header of 40 leaves 210 for the tree.
     */
    public void relayout(int maxWidth) {
        if (this.heightIsPercent && this.layoutMode != 4) {
            if (this.heightPercent != -1.0f) {
                this.setWidth((int) Math.ceil(ComponentBuilder.getContentHeight(this) * this.heightPercent / 100.0f));
                this.specifiedWidth = this.getWidth();
            }
            this.setWidth(this.specifiedWidth);
            this.getModel().specifiedWidth = this.specifiedWidth - this.contentView.getOuterWidth();
            this.getModel().heightIsPercent = true;
            this.getModel().setWidth(this.specifiedWidth - this.contentView.getOuterWidth());
        }
        // Otherwise the outer height is simply maxWidth. With widthIsPercent, widthPercent of
        // maxWidth, truncated, becomes specifiedHeight for both this item and the tree: for
        // example, 25 percent of 480 gives 120. A widthPercent of -1 keeps the stored
        // specifiedHeight.
        if (!this.widthIsPercent || this.layoutMode == 4) {
            this.setOuterHeight(maxWidth);
        } else {
            if (this.widthPercent != -1.0f) {
                this.setHeight((int) (maxWidth * this.widthPercent / 100.0f));
                this.specifiedHeight = this.getHeight();
            }
            this.setHeight(this.specifiedHeight);
            this.getModel().specifiedHeight = this.specifiedHeight;
            this.getModel().widthIsPercent = true;
            this.getModel().setHeight(this.specifiedHeight);
        }
        // After either branch, the header and the tree take this item's height, and the inner
        // height becomes the tree's outer width plus the header's, so the item spans both.
        this.contentView.setOuterHeight(this.getHeight());
        this.contentView.setLeft(0);
        this.contentView.setTop(0);
        this.getModel().setHeight(this.getHeight());
        this.getModel().scrollTo(this.getModel().getHeight());
        this.setInnerHeight(this.getModel().getOuterWidth() + this.contentView.getOuterWidth());
        this.getModel().setLeft(0);
        this.getModel().setTop(this.contentView.getOuterWidth());
        this.updateVisibility();
    }

    /**
     * Turns the tree's layout flag on when it has either a vertical or a horizontal scroller, and
     * off when it has neither.
     */
    private void updateVisibility() {
        if (!this.getModel().hasVerticalScroller() && !this.getModel().hasHorizontalScroll()) {
            this.getModel().setHasLayout(false);
        } else {
            this.getModel().setHasLayout(true);
        }
    }

    public TreeView getModel() {
        return this.model;
    }

    public String getTypeName() {
        return "txt";
    }

    public void applyPending() {
        if (this.model != null) {
            this.model.applyPending();
        }
    }

    public void setModel(TreeView root) {
        this.model = root;
    }

    public void setPendingValue(Object state) {
        if (this.model != null) {
            this.model.setPendingValue(state);
        }
    }

    @Override
    public Object getValue() {
        return this.model != null ? this.model.getValue() : null;
    }

    @Override
    public String getName() {
        return this.model != null ? this.model.getName() : "";
    }

    @Override
    public void setName(String name) {
        if (this.model != null) {
            this.model.setName(name);
        }
    }

    @Override
    public void updateHeight(int width) {
        this.relayout(width);
    }
}
