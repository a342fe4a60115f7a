package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import java.util.ArrayList;

/**
 * Builds widgets (list cells, sections, menu items, tree nodes, select-box options) from parsed
 * XML nodes, reading attributes through XmlHelper with string defaults.
 */
public class ElementFactory
{
  public static byte defaultKind = 0;

  /**
   * Reads the list-wide flags from the node first, because every cell built below copies them at
   * creation time; changing a flag after the loop does not reach existing cells.
   */
  public static void buildList(Object node, ListPanel panel, Object ownerCtx, BaseWindow owner) {
    panel.collectNames = StringUtil.textEquals(XmlHelper.getAttrOr(node, "checkbox", "false"), "true");
    panel.markedMode = StringUtil.textEquals(XmlHelper.getAttrOr(node, "arrow", "false"), "true");
    // Any value other than the exact text "false" keeps items enabled, so a missing or misspelled
    // attribute leaves them on.
    panel.itemEnabled = !StringUtil.textEquals(XmlHelper.getAttrOr(node, "invert", "true"), "false");
    // The cutline flag decides the indent handed to each cell, where it becomes the cell's cutline
    // height: 1 with a cutline, 0 without.
    panel.autoLayout = PlatformUtil2.parseBool(XmlHelper.getAttrOr(node, "cutline", "true"), true);
    if (panel.autoLayout)
      panel.indent = 1;
    else {
      panel.indent = 0;
    }

    // Deletion is on unless enable_del is exactly "false"; a missing attribute counts as "true".
    panel.applyPulling(!"false".equals(XmlHelper.getAttrOr(node, "enable_del", "true")));

    int count = XmlHelper.getChildCount(node);
    for (int i = 0; i < count; i++) {
      Object child = XmlHelper.getChildAt(node, i);
      if (XmlHelper.isElement(child)) {
        String tag = XmlHelper.getName(child);

        // Only element children tagged listcell become cells; text nodes and other tags are
        // skipped silently.
        if (tag.equals("listcell")) {
          ListCell cell = createListCell(child, panel.collectNames, panel.markedMode, panel.itemEnabled, panel.indent, panel.autoLayout, panel.getItemWidth(), ownerCtx, owner, panel);

          // A null cell is a native cell whose feature is switched off, and it is left out of the
          // panel entirely.
          if (cell != null) {
            // The item-enabled flag is pushed down into the cell content after creation, then the
            // width is set before init so layout uses the panel's item width.
            ListCell.setEnabledRecursive(cell.content, panel.itemEnabled);
            cell.setItemWidth(panel.getItemWidth());
            cell.init(owner, cell.getItemWidth());
            panel.addCell(cell);
          }
        }
      }
    }
  }

  /**
   * Returns null for native cells whose feature flag is off; otherwise returns a fully configured
   * cell whose content and minimum height are set.
   */
  private static ListCell createListCell(Object node, boolean collectNames, boolean markedMode, boolean itemEnabled, int indent, boolean autoLayout, int itemWidth, Object ownerCtx, BaseWindow owner, StyledElement parent)
  {
    String nativeType = XmlHelper.getAttrOr(node, LanguageManager.nativeTypeKey, "");

    // native cells are only shown when the matching feature is switched on
    if (nativeType.equals(LanguageManager.systemConfigKey)) {
      if (!FrameManager.animationsEnabled) {
        return null;
      }

    }
    else if (nativeType.equals(LanguageManager.messageCenterKey)) {
      // The message-center cell needs both the cache and transition flags on; either one off hides
      // it.
      if ((!FrameManager.cacheEnabled) || (!FrameManager.transitionsEnabled))
        return null;
    }
    else if ((nativeType.equals(LanguageManager.downloadManagerKey)) && 
      (!FrameManager.preloadEnabled)) {
      return null;
    }

    ListCell cell = new ListCell(itemWidth, 0);

    cell.arrowEnabled = itemEnabled;
    cell.parent = parent;
    cell.checkboxVisible = collectNames;
    cell.arrowVisible = markedMode;
    String url = XmlHelper.getAttrOr(node, "href", "");
    cell.setUrl(url);
    String target = XmlHelper.getAttr(node, "target");
    target = UiManager.resolveTarget(target);
    cell.setTarget(target);
    String prefetch = XmlHelper.getAttrOr(node, "prefetch", "");
    cell.setReplace("true".equals(prefetch));

    bindEvents(cell, node);
    String ondel = XmlHelper.getAttr(node, "ondelete");
    cell.condition = ondel;

    String value = XmlHelper.getAttrOr(node, "value", "");
    cell.setValue(value);
    String cache = XmlHelper.getAttrOr(node, "cache", "");
    cell.setUrlParam(cache);

    String prompt = XmlHelper.getAttrOr(node, "badgenumber", "");

    // The badgenumber text goes in slot -1; the native counts below use slots 0 and 1, so they do
    // not replace it.
    cell.setPromptText(prompt, -1);
    // Only the message-center cell shows the pending count, and only when it is above zero.
    if ((LanguageManager.messageCenterKey.equals(nativeType)) && 
      (Globals.dmcount > 0)) {
      cell.setPromptText(String.valueOf(Globals.dmcount), 0);
    }

    if (LanguageManager.downloadManagerKey.equals(nativeType))
    {
      DownloadManager dManager = DownloadManager.getInstance();
      // The task queue may not exist yet; no download badge is shown in that case.
      if (dManager.taskQueue != null) {
        int running = dManager.taskQueue.getActiveCount();
        if (running > 0) {
          cell.setPromptText(String.valueOf(running), 1);
        }
      }
    }
    // A null default marks the icon as absent, so no field is created for an empty attribute
    // value.
    String leftIcon = XmlHelper.getAttrOr(node, "lefticon", null);
    if (leftIcon != null) {
      cell.leftIcon = new ValueField();
      cell.leftIcon.autoSave = false;
      cell.leftIcon.leftMargin = ListCell.leftIconMargin;
      cell.leftIcon.readByte(leftIcon);
    }
    String leftIconSize = XmlHelper.getAttrOr(node, "lefticonsize", null);
    cell.setLeftIconSize(leftIconSize);

    String rightIcon = XmlHelper.getAttrOr(node, "righticon", null);
    if (rightIcon != null) {
      cell.rightIcon = new ValueField();
      cell.rightIcon.autoSave = false;
      cell.rightIcon.rightMargin = ListCell.rightIconMargin;
      cell.rightIcon.readByte(rightIcon);
    }

    String rightIconSize = XmlHelper.getAttrOr(node, "righticonsize", null);
    cell.setHeightText(rightIconSize);

    String checked = XmlHelper.getAttrOr(node, "checked", "false");
    cell.setSelected(PlatformUtil2.parseBool(checked, false));

    // The raw checked text is stored as the cell data, not the parsed boolean.
    cell.setData((Object) checked);

    // The content is built with size 100 by 100 and kind 5, then linked back to the cell so events
    // and layout can reach their parent.
    cell.content = ElementFactory.createImage(node, 100, 100, (byte)5, owner.cache, owner, cell);

    cell.content.parent = cell;

    cell.cutlineHeight = indent;
    // The minimum height scales with the device scale; with scale 2 it is 24.
    cell.setMinHeight(Config.scale * 12);

    cell.applyNodeAttributes(node, owner);

    return cell;
  }

  /**
   * The size mode starts at 2 when an sndcaption child exists, and otherwise at 1; the child loop
   * also sets it to 2 when it meets that tag.
   */
  public static ListItem2 createSection(Object node, int displayMode, int alignment, Object ownerCtx, BaseWindow owner, StyledElement parent)
  {
    int sizeMode = XmlHelper.getChild(node, "sndcaption") != null ? 2 : 1;
    ListItem2 item = new ListItem2(displayMode, sizeMode, alignment);
    bindEvents(item, node);
    item.parent = parent;
    item.applyNodeAttributes(node, owner);
    item.setLayoutSize(displayMode);

    String href = XmlHelper.getAttrOr(node, "href", "");
    item.setHref(href);
    String cache = XmlHelper.getAttrOr(node, "cache", "");
    item.setUrlParam(cache);
    String prefetch = XmlHelper.getAttrOr(node, "prefetch", "");
    item.setReplace("true".equals(prefetch));
    String iconPos = XmlHelper.getAttrOr(node, "icon-posi", "left");
    item.setIconPosition(iconPos);
    String target = UiManager.resolveTarget(XmlHelper.getAttr(node, "target"));
    item.setTarget(target);
    String click = XmlHelper.getAttr(node, "onclick");
    item.onClick = click;
    // A right-hand icon takes its theme name from the icon style.
    if (item.getIconPosition().equals(ListItem2.ALIGN_RIGHT))
    {
      item.themeName = Resources.getIconStyle().getName();
    }
    CachedImage image = null;
    String iconUrl = XmlHelper.getAttrOr(node, "icon", null);
    // http icons and icons starting with "?" load through the item so it is told when the image
    // arrives; any other value loads directly with no callback.
    if (iconUrl != null)
      if (iconUrl.startsWith("http://")) {
        image = CachedImageFactory.loadImage(iconUrl, item, -1);
      }
      else if (iconUrl.startsWith("?")) {
        image = CachedImageFactory.loadImage(iconUrl, item, -1);
      }
      else {
        image = CachedImageFactory.loadImage(iconUrl);
      }

    // The icon position is read and applied a second time after the image is loaded; both reads
    // use the same attribute and default.
    String iconAnchor = XmlHelper.getAttrOr(node, "icon-posi", "left");
    item.setIconPosition(iconAnchor);
    if (item.getIconPosition().equals(ListItem2.ALIGN_RIGHT))
    {
      item.themeName = Resources.getIconStyle().getName();
    }
    item.setIcon(image);

    String checked = XmlHelper.getAttrOr(node, "checked", "false");
    item.setChecked(PlatformUtil2.parseBool(checked, false));
    String value = XmlHelper.getAttrOr(node, "value", "");
    item.setItemValue(value);

    int count = XmlHelper.getChildCount(node);
    for (int i = 0; i < count; i++) {
      Object child = XmlHelper.getChildAt(node, i);
      if (XmlHelper.isElement(child)) {
        String tag = XmlHelper.getName(child);
        // A repeated caption, sndcaption or subcaption child replaces the earlier part list rather
        // than adding to it.
        if (tag.equals("caption")) {
          item.titleParts = new ArrayList();
          collectText(child, ColorTheme.listItemFontColor, GraphicsUtil.createDefaultTextStyle(), "s", item.titleParts, parent);

        }
        else if (tag.equals("sndcaption")) {
          item.sizeMode = 2;
          item.compact = true;
          item.subtitleParts = new ArrayList();
          collectText(child, ColorTheme.unusedColor42, GraphicsUtil.createDefaultTextStyle(), "s", item.subtitleParts, parent);

        }
        else if (tag.equals("subcaption")) {
          item.detailParts = new ArrayList();
          collectText(child, ColorTheme.unusedColor43, GraphicsUtil.createTextStyle(0, 0, 4), "xs", item.detailParts, parent);

          // barWidth stays -1 for percentage widths, so the fixed-width branch below is skipped
          // and the percent setting stands.
          int barWidth = -1;
          if (XmlHelper.getAttr(child, "width") != null) {
            String sizeText = XmlHelper.getAttr(child, "width");
            if (sizeText.endsWith("%")) {
              item.sizeValue = sizeText;
              item.setPercentWidth(sizeText);
            }
            else {
              // A non-numeric width falls back to 0.
              barWidth = XmlHelper.getAttrInt(child, "width", 0);
            }
          }
          else {
            item.barSize = 0;
          }

          // a fixed bar width is capped at a third of the item
          if ((item.barSize != barWidth) && (barWidth >= 0)) {
            item.barSize = barWidth;
            // Uses integer division: with height 50 the bar is capped at 16.
            if (item.barSize > item.height / 3) {
              item.barSize = (item.height / 3);
            }
          }
        }
      }
    }
    return item;
  }

  /**
   * Builds one menu item and, for secondary items, its submenu children recursively; sub is true
   * for nested items.
   */
  public static MenuItem2 createMenuItem(Object node, BaseWindow owner, boolean sub)
  {
    MenuItem2 item = new MenuItem2();
    String text = XmlHelper.getAttrOr(node, "caption", "");
    String href = XmlHelper.getAttr(node, "href");
    String target = XmlHelper.getAttr(node, "target");
    target = UiManager.resolveTarget(target);
    item.setTarget(target);
    String type = XmlHelper.getAttrOr(node, "type", "button");
    String value = XmlHelper.getAttr(node, "value");
    String icon = XmlHelper.getAttr(node, "icon");
    item.applyNodeAttributes(node, owner);
    item.elementName = "item";
    item.setHref(href);
    item.setUrlParam(XmlHelper.getAttr(node, "cache"));
    item.setReplace("true".equals(XmlHelper.getAttr(node, "prefetch")));
    item.setButtonType(parseButtonType(type));
    item.value = value;
    if (!StringUtil.isNullOrEmpty((Object) icon)) {
      item.setIcon(CachedImageFactory.loadImage(icon));
    }

    item.setCaption(text);

    // Only top-level items read align; nested items keep the default value of expanded6.
    if (!sub)
    {
      item.expanded6 = "primary".equals(XmlHelper.getAttrOr(node, "align", "secondary"));
    }

    // secondary items may hold a submenu
    if (!item.expanded6) {
      int count = XmlHelper.getChildCount(node);

      for (int i = 0; i < count; i++) {
        Object child = XmlHelper.getChildAt(node, i);
        if (XmlHelper.isElement(child)) {
          // Every element child becomes a nested item whatever its tag name.
          item.addChild(createMenuItem(child, owner, true));
        }
      }

      // Type 7 marks an item that has a submenu; it replaces the type parsed from the type
      // attribute.
      if (item.children.size() != 0) {
        item.setButtonType((byte)7);
      }

    }

    item.setCommandListener(CommandHandler.getInstance());

    return item;
  }

  /**
   * Returns null only for a null node. With a bar, items are appended to the bar's existing list,
   * so the result also contains earlier entries.
   */
  public static MenuItem2[] buildMenuItems(Object node, NavBar bar, BaseWindow owner)
  {
    if (node == null) {
      return null;
    }
    ArrayList items = bar != null ? bar.menuList.getItems() : new ArrayList();

    boolean pushed = false;
    int count = XmlHelper.getChildCount(node);

    for (int i = 0; i < count; i++) {
      Object child = XmlHelper.getChildAt(node, i);
      if (XmlHelper.isElement(child)) {
        String tag = XmlHelper.getName(child);

        if (tag.equals("item")) {
          MenuItem2 menuItem = createMenuItem(child, owner, false);
          // only the first primary item goes to the bar itself
          if ((!menuItem.expanded6) || (pushed))
          {
            items.add(menuItem);
          }
          else {
            pushed = true;
            if (bar != null) {
              bar.showNextPage(menuItem);
            }
          }
        }
      }
    }

    // When no primary item was given, the setting pages always get the frame's close bar; other
    // pages get it only when scrolling is enabled.
    if (!pushed) {
      if (("mod:syssetting".equals(owner.pageUrl)) || ("mod:srcsetting".equals(owner.pageUrl)))
      {
        if (bar != null) {
          bar.showNextPage(FrameManager.getInstance().closeBar);
        }
      }
      else if ((bar != null) && (FrameManager.scrollEnabled)) {
        bar.showNextPage(FrameManager.getInstance().closeBar);
      }
    }

    if (bar != null) {
      bar.readByte(LanguageManager.menu);
      bar.menuList.setBackground(Resources.getNavBarStyle().getBackground());
    }

    return (MenuItem2[])items.toArray(new MenuItem2[items.size()]);
  }

  /**
   * The visible flag passed down is always the caller's parentVisible, never a node's own state; a
   * child counts as parent-selected only when the parent is visible too.
   */
  public static ArrayList<TreeNode> buildTreeChildren(TreeNode parentNode, TreeView view, Object node, boolean parentVisible, boolean parentSelected, Object context)
  {
    ArrayList results = new ArrayList();

    int count = XmlHelper.getChildCount(node);
    for (int i = 0; i < count; i++) {
      Object child = XmlHelper.getChildAt(node, i);
      if (XmlHelper.isElement(child)) {
        TreeNode curNode = createTreeItem(child, parentVisible, parentSelected && parentVisible, parentNode.getLevel() + 1, context);

        if (curNode != null) {
          curNode.setParent(parentNode);

          // Selection is tracked on the view, so in single-select mode a later selected node
          // clears the earlier one across the whole tree.
          if (curNode.isSelected())
          {
            // in single selection mode the previous selection is cleared
            if ((!view.multiSelect) && (
              (!StringUtil.isNullOrEmpty(view.selectedNode)) && (!curNode.equals(view.selectedNode))))
            {
              view.selectedNode.setSelectedNode(false);
            }
            view.selectedNode = curNode;
          }

          // Children are built after the selection handling, so a selected child seen later in the
          // subtree can still clear this node's selection.
          curNode.setChildren(buildTreeChildren(curNode, view, child, parentVisible, curNode.isSelected(), context));
          curNode.setOwner(view);
          results.add(curNode);
        }
      }
    }
    return results;
  }

  /**
   * Returns null for any element not named treeitem, so callers must check for it.
   */
  public static TreeNode createTreeItem(Object node, boolean parentVisible, boolean parentSelected, int level, Object context)
  {
    TreeNode treeNode = null;
    String name = XmlHelper.getName(node);

    if ((name == null) || (!name.equals("treeitem"))) {
      return treeNode;
    }

    treeNode = new TreeNode();
    treeNode.setExpanded(parentVisible);

    String text = XmlHelper.getAttrOr(node, "caption", "");
    text = StringUtil.normalize(text);

    String href = XmlHelper.getAttr(node, "href");
    treeNode.normalizeUrl(href);

    String cache = XmlHelper.getAttr(node, "cache");
    treeNode.setUrlParam(cache);

    String prefetch = XmlHelper.getAttr(node, "prefetch");
    treeNode.setReplace("true".equals(prefetch));

    String target = XmlHelper.getAttr(node, "target");
    // Any target other than "_blank", including null, becomes "_self".
    if ((target != null) && (target.equals("_blank")))
      treeNode.setTarget("_blank");
    else {
      treeNode.setTarget("_self");
    }

    CachedImage image = CachedImageFactory.loadImage(XmlHelper.getAttr(node, "icon"));
    treeNode.icon = image;

    String value = XmlHelper.getAttrOr(node, "value", "");
    treeNode.readByte(text);
    treeNode.setValue(value);
    treeNode.setDepth(level);

    // The width is the caption's text width plus the node's text padding.
    treeNode.setWidth(GraphicsUtil.measureTextWidth(GraphicsUtil.createDefaultTextStyle(), text, context) + treeNode.textPadding);

    treeNode.setHeight(Resources.getTreeStyle().getHeight());
    treeNode.layoutHeight(treeNode.getContentHeight());
    // centres the icon vertically
    treeNode.paddingLeft3 = ((treeNode.cellHeight - GraphicsUtil.getFontSize(GraphicsUtil.createTextStyle(0, 0, 16))) / 2);
    treeNode.content = XmlHelper.getAttr(node, "childurl");

    boolean selected = XmlHelper.getAttrOr(node, "selected", "false").equals("true");
    // A node starts with the parent's selected state; its own selected attribute can then only
    // turn selection on.
    treeNode.setSelectedNode(parentSelected);

    if (selected) {
      treeNode.select(true);
      treeNode.setVisited(true);
    }

    bindEvents(treeNode, node);
    treeNode.applyNodeAttributes(node, treeNode.getWindow());

    return treeNode;
  }

  /**
   * Vertical alignment 64 fills the box's popup from menu items, and only when the box sits in a
   * form screen; any other value fills the box with options built from the child elements.
   */
  public static void fillFormField(Object node, SelectBox box, BaseWindow owner)
  {
    int style = box.vAlign;

    if (style == 64) {
      MenuItem2[] buttons = buildMenuItems(node, (NavBar)null, owner);
      if ((box.container != null) && ((box.container instanceof FormScreen)))
      {
        box.popup.setItems(buttons, true);
      }
    }
    else
    {
      String writeable = XmlHelper.getAttrOr(node, "writeable", "false");
      box.editable = Boolean.parseBoolean(writeable);
      String inputMode = "normal";
      if ("normal".equals(inputMode)) {
        box.busy = true;
      }
      else
      {
        box.busy = false;
      }

      box.setEditable(Boolean.parseBoolean(writeable));

      String readonly = XmlHelper.getAttrOr(node, "readonly", "false");
      // The value "readonly" counts as true, like the HTML boolean-attribute style.
      box.setReadOnly(Boolean.parseBoolean("readonly".equals(readonly) ? "true" : readonly));

      int count = XmlHelper.getChildCount(node);
      for (int i = 0; i < count; i++) {
        Object child = XmlHelper.getChildAt(node, i);
        if (XmlHelper.isElement(child)) {
          String text = XmlHelper.getText(child);
          MenuItem2 menuItem = new MenuItem2();
          menuItem.setDisplayMode(1);
          menuItem.setHeight(Resources.getMenuStyle().getHeight());
          menuItem.setContainer((ItemContainer) box);
          menuItem.setCaption(text);
          menuItem.applyNodeAttributes(child, owner);

          String href = XmlHelper.getAttrOr(child, "href", null);
          menuItem.setHref(href);

          String cacheUrl = XmlHelper.getAttrOr(child, "cache", null);
          menuItem.setUrlParam(cacheUrl);

          String prefetch = XmlHelper.getAttr(child, "prefetch");
          menuItem.setReplace("true".equals(prefetch));

          String target = XmlHelper.getAttr(child, "target");
          target = UiManager.resolveTarget(target);
          menuItem.setTarget(target);

          String value = XmlHelper.getAttrOr(child, "value", null);
          menuItem.value = value;
          menuItem.setChecked(XmlHelper.getAttrOr(child, "selected", "false").equals("true"));

          // The last option marked selected wins, and the earlier one is unchecked first.
          if (menuItem.isSelected())
          {
            box.setText(menuItem.getCaption());
            box.setValue(menuItem.value);
            box.setDisplayText(menuItem.getCaption());
            box.setSelection(new String[] { menuItem.getCaption(), menuItem.value });
            if (box.selectedItem != null) {
              box.selectedItem.setChecked(false);
            }
            box.selectedItem = menuItem;
          }
          // the first option is always taken as the current selection
          if ((count > 0) && (i == 0)) {
            box.setValue(menuItem.value);
            box.setDisplayText(menuItem.getCaption());
            box.setSelection(new String[] { menuItem.getCaption(), menuItem.value });
            box.setText(menuItem.getCaption());

            box.selectedItem = menuItem;
            menuItem.setChecked(true);
          }

          bindEvents(menuItem, child);
          box.addItem(menuItem);
        }
      }
    }
  }

  /**
   * Synchronized because it is static and shares layout across callers. It lays text runs into
   * lines no wider than width, fills runs with positioned states, and returns one line height per
   * line. It stops early once maxLines would be exceeded.
   */
  protected static synchronized ArrayList<Integer> layoutTextLines(int startX, int startY, int width, boolean wrapFlag, ArrayList<Frame> frames, ArrayList<RenderState> runs, ListItem2 item, boolean paint, boolean para, int maxLines, Object context)
  {
    int maxWidth = width + startX;

    Object font = null;
    ArrayList lines = new ArrayList();

    ArrayList lineRuns = new ArrayList();
  
    int x = startX;
    int y = startY;

    int maxHeight = 0;
    for (int i = 0; i < frames.size(); i++) {
      Frame frame = (Frame)frames.get(i);

      if (i == 0) {
        maxHeight = GraphicsUtil.getFontSize(frame.font);
        // The first baseline sits one font height plus a cell size below the top, whatever startY
        // is.
        y = maxHeight + BaseWidget2.cellSize;
      }

      if (!frame.tag.equals(""))
      {
        ArrayList wrappedText = new ArrayList();
        // In paragraph mode, flag 0x1 is added to the frame font's style flags.
        font = para ? GraphicsUtil.createTextStyle(0, GraphicsUtil.getFontStyleFlags(frame.font) | 0x1, GraphicsUtil.getFontSizeCode(frame.font)) : frame.font;

        frame.tag = frame.tag.replace('\r', ' ');

        frame.tag = frame.tag.replace('\n', ' ');

        frame.tag = frame.tag.trim();
        String source = frame.tag;

        // The first wrapped piece may only use the space left on the current line; later pieces
        // get the full width.
        TextWrapper.create().wrap(wrappedText, source, width - (x - startX), width, font, 0, false, false, true, wrapFlag, context, -1);

        if ((wrappedText != null) && (wrappedText.size() > 0))
        {
          for (int j = 0; j < wrappedText.size(); j++) {
            String text = (String)wrappedText.get(j);
            if ((text != null) && (!text.trim().equals(""))) {
              RenderState state = new RenderState(null);
              state.setText(text);
              state.align = frame.alignment;
              state.setPaint(font);
              maxHeight = Math.max(maxHeight, GraphicsUtil.getFontSize(font));

              state.offsetX = x;
              state.offsetY = y;

              int w2 = GraphicsUtil.measureTextWidth(font, text, context);

              if (x + w2 <= maxWidth)
              {
                runs.add(state);
                lineRuns.add(state);

                if (x + w2 <= maxWidth)
                {
                  x += w2;
                }
              }
              else
              {
                // the run does not fit: close the current line and start a new one
                lines.add(PlatformUtil2.boxInt(maxHeight));

                for (int k = 0; k < lineRuns.size(); k++) {
                  ((RenderState)lineRuns.get(k)).offsetY = y;
                }
                lineRuns.clear();
                // Returns before the overflowing run is placed, so the result never has more than
                // maxLines entries.
                if (lines.size() + 1 > maxLines)
                  return lines;
                // Line spacing is the tallest font seen so far plus twice the cell size; maxHeight
                // is never reset between lines.
                y = y + maxHeight + 2 * BaseWidget2.cellSize;

                state.offsetX = startX;
                x = state.offsetX + w2;

                state.offsetY = y;
                runs.add(state);
                lineRuns.add(state);
              }
            }
          }
        }
      }
    }

    // The last open line gets its final y and its height, so at least one entry is always
    // returned.
    for (int i = 0; i < lineRuns.size(); i++) {
      ((RenderState)lineRuns.get(i)).offsetY = y;
    }
    lineRuns.clear();
    lines.add(PlatformUtil2.boxInt(maxHeight));

    return lines;
  }
}
