/*
 * Exposes a single StyledElement widget to the script engine as a JsObject whose native calls read
 * or change that widget. evalNative dispatches on a numeric function id. Getters write their
 * result into args at index start, and setters read the new value from that same slot; the attach,
 * detach, canvas-context and batch-mode calls read index start + 2 instead. Each case tests the
 * widget's runtime type in a fixed order, and the first match wins. Setters leave a byte code that
 * applyRelayout turns, after the switch, into a pending relayout of the whole context (0), of this
 * element (1), or nothing (any other value). The element and document fields must be assigned
 * before calls arrive, because many cases dereference document.context.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.widget.Page;
import com.calvolia.widget.Command;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.ImageUtil;
import com.calvolia.widget.Resources;
import com.calvolia.widget.RelayoutUtil;
import com.calvolia.widget.ListItem2;
import com.calvolia.widget.BaseWidget2;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.PagedScrollContainer;
import com.calvolia.widget.Frame;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.TreeView;
import com.calvolia.widget.TreeNode;
import com.calvolia.widget.ColorTheme;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.ComponentBuilder;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.AttachmentPage;
import com.calvolia.widget.BackgroundLayout;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.Canvas2;
import com.calvolia.widget.CheckGroup;
import com.calvolia.widget.Container;
import com.calvolia.widget.Container2;
import com.calvolia.widget.DateTimeField;
import com.calvolia.widget.DateWheel;
import com.calvolia.widget.FormItem;
import com.calvolia.widget.GridPanel;
import com.calvolia.widget.HiddenInput;
import com.calvolia.widget.InputField;
import com.calvolia.widget.ListCell;
import com.calvolia.widget.ListItem;
import com.calvolia.widget.ListLayout;
import com.calvolia.widget.ListPanel;
import com.calvolia.widget.NavItem;
import com.calvolia.widget.NumberField;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.SeekBar2;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.TabBar;
import com.calvolia.widget.TabBarButton;
import com.calvolia.widget.TextInputField;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.ToggleField;
import com.calvolia.widget.TreeComboBox;
import com.calvolia.widget.ValueField;
import com.calvolia.widget.XmlDocument;
import com.calvolia.adapter.ui.MusicPlayer;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.b.a.b.JsFunction;

import java.util.List;

/**
 * Script-side wrapper around one widget, with every property read and write routed through
 * evalNative. Cases that hand widgets back to scripts wrap them in OverlayWrapper objects bound to
 * the same document, and attach and detach unwrap them again.
 */
class ElementBridge extends JsObject {
	/**
	 * The widget every native call acts on. When it is null, evalNative returns at once and does
	 * nothing, not even the superclass fallback. Case 70002 may replace it with the widget that
	 * ComponentBuilder.convertInputType returns, and the click listeners installed by 70012 read
	 * it again at click time.
	 */
	public StyledElement element;

	/**
	 * Owner whose context is the window or page used for relayout, layout calls, focus and style
	 * application. It is also passed to every wrapper and array this bridge hands back. It starts
	 * as null, and applyRelayout dereferences it for codes 0 and 1, so it has to be assigned
	 * before any setter runs.
	 */
	CenteredBox document = null;

	/**
	 * Only forwards the script prototype to JsObject; element and document stay unset until the
	 * caller fills them.
	 */
	public ElementBridge(JsObject prototype) {
		super(prototype);
	}

	// 0: relayout the whole context, 1: relayout for this element, otherwise nothing
	void applyRelayout(int state) {
		// Both branches only register a pending relayout with RelayoutUtil. A null element there
		// stands for the whole context. Because -1 matches neither branch, it is the code for "no
		// relayout", and evalNative starts every call with it.
		if (state == 0) {
			RelayoutUtil.addPendingRelayout(document.context, null);
		} else if (state == 1) {
			RelayoutUtil.addPendingRelayout(document.context, element);
		}
	}

	/**
	 * Handles one property access or method call from script. The case first reads or writes the
	 * widget through the branch for its runtime type. A getter overwrites args[start] with the
	 * result; a setter reads its argument from that slot and leaves a relayout code. Ids with no
	 * case go to JsObject's own handling, and afterwards applyRelayout(-1) asks for nothing. Cases
	 * that return early skip the relayout step entirely.
	 */
	@Override
	public void evalNative(final int funcId, JsArray args, int start, int length) {
		// Guards every id, including the superclass fallback, so a bridge whose widget was never
		// assigned or was cleared silently ignores all calls.
		if (this.element == null) {
			return;
		}

		// -1 means "no relayout". A case only lowers it to 0 (whole context) or raises it to 1
		// (this element) when it actually changed something that affects layout.
		byte returnCode = -1;

		switch (funcId) {
		case 70001:
			// A TabBar reports its position in place of the generic elementType string that every
			// other widget reports.
			if (element instanceof TabBar) {
				args.set(start, ((TabBar) element).getPosition());
			} else {
				args.set(start, element.elementType);
			}
			break;
		case 70002:
			String type = args.getString(start);
			// For a TabBar, only the position changes and the argument slot echoes the requested
			// value. Every other widget is converted to a new widget for the requested type.
			if (element instanceof TabBar) {
				TabBar tabbar = (TabBar) element;
				tabbar.applyPosition(type, document.context);
				args.set(start, type);
				returnCode = 1;
			} else {
				Object[] result = ComponentBuilder.convertInputType(document.context, element,
						type);
				// The bridge switches to the converted widget, so from now on every later call on
				// this object targets the replacement and not the old widget.
				element = (StyledElement) result[0];
				// The second array entry is turned into text and then parsed as a byte. For
				// example, an Integer 0 becomes "0" and then 0, which asks for a whole-context
				// relayout. Any value that does not parse as a byte throws NumberFormatException.
				returnCode = Byte.parseByte(String.valueOf(result[1]));
			}
			break;
		case 70003:
			// Reads the text without encoding; see getText for which widget types report which
			// text and the empty-string default.
			args.set(start, this.getText(false));
			break;
		case 70004:

			// Text setter. Each widget type returns its own relayout code, and types not listed
			// keep -1.
			String text = args.getString(start);
			if (this.element instanceof TextInputField) {
				returnCode = ((TextInputField) this.element).getEditField().setText5(text);
			} else if (this.element instanceof Paragraph) {
				returnCode = ((Paragraph) this.element).appendText(text, document.context);
			} else if (this.element instanceof MenuItem2) {
				MenuItem2 menuItem2 = ((MenuItem2) this.element);
				returnCode = menuItem2.readByte(text);
				// Inside a select box's wheel, the item's parent is cast to DateWheel and its
				// owner to SelectBox. This keeps the box's displayed text in step with the renamed
				// item. An item without a parent skips the sync.
				DateWheel dateWheel = (DateWheel) menuItem2.parent2;
				if (dateWheel != null) {
					SelectBox selectBox = (SelectBox) dateWheel.owner;
					selectBox.setText(menuItem2.getText2());
				}
			} else if (this.element instanceof Frame) {
				Frame frame = (Frame) this.element;
				// A frame stores its text in tag. Null or unchanged text leaves the code at -1, so
				// no relayout is requested.
				if (text != null && !text.equals(frame.tag)) {
					frame.tag = text;
					returnCode = 1;
				}
			} else if (this.element instanceof Container) {
				Container container = (Container) this.element;
				String oldText = container.getText();
				// Nothing happens when the old text is null or equal to the new text, so setting
				// the same text twice does not relayout.
				if (oldText != null && !oldText.equals(text)) {
					container.setContent(document.context, text);
					// Changed text inside a Paragraph is laid out at once at the paragraph's inner
					// width, and then the whole context is relayouted (code 0), because the
					// paragraph's size may change. Elsewhere, relaying out only this container
					// (code 1) is enough.
					Paragraph p = container.parent instanceof Paragraph ? (Paragraph) container.parent : null;
					if (p != null) {
						p.layout(p.getInnerWidth());
						returnCode = 0;
					} else {
						returnCode = 1;
					}
				}
			} else if (this.element instanceof ListCell) {
				ListCell listCell = (ListCell) this.element;
				// A list cell with no content paragraph ignores the text and keeps -1.
				if (listCell.content != null) {
					returnCode = listCell.content.appendText(text, document.context);
				}
			}
			break;
		case 70005:
			// Name getter. The first matching type in this order decides, and an InputField
			// reports null. Menu items report their display text, and a ListPanel reports the name
			// of its focused attachment item only when one is focused.
			String name = null;
			if (this.element instanceof TextItem) {
				TextItem textItem = (TextItem) this.element;
				name = textItem.getName();
			} else if (this.element instanceof InputField) {
				name = null;
			} else if (this.element instanceof TextInputField) {
				name = ((TextInputField) this.element).name;
			} else if (this.element instanceof BaseWidget2) {
				BaseWidget2 baseWidget2 = (BaseWidget2) this.element;
				name = baseWidget2.getName();
			} else if (this.element instanceof MenuItem2) {
				name = ((MenuItem2) this.element).getText2();
			} else if (this.element instanceof ToggleField) {
				name = ((ToggleField) this.element).name;
			} else if (this.element instanceof TabBarButton) {
				name = ((TabBarButton) this.element).getName();
			} else if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				// When nothing is focused or the focused cell is not an attachment item, name
				// stays null and script receives null.
				if (listPanel.focused instanceof AttachmentPage.AttachmentItem) {
					AttachmentPage.AttachmentItem attachmentItem = (AttachmentPage.AttachmentItem) listPanel.focused;
					NavItem attachmentNav = attachmentItem.getItem();
					name = attachmentNav.getName();
				}
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				name = treeNode.getName();
			}
			args.set(start, name);
			break;

		case 70006:
			String newName = args.getString(start);
			if (this.element instanceof TextItem) {
				TextItem textItem = (TextItem) this.element;
				textItem.setName(newName); returnCode = 1;
			} else if (this.element instanceof InputField) {
				returnCode = -1;
			} else if (this.element instanceof TextInputField) {
				TextInputField textInputField = (TextInputField) this.element;
				textInputField.setName(newName); returnCode = 1;
			} else if (this.element instanceof NavItem) {
				// The name is written through both the setter and the field. The file icon is then
				// reselected from the URL, or from "unknown" when no URL is set, and the visible
				// protocol label follows the new name.
				NavItem navItem = (NavItem) this.element;
				navItem.setName(newName);
				navItem.name = newName;
				String navType = navItem.getUrl() != null ? navItem.getUrl() : "unknown";
				ComponentBuilder.setFileIcon(navItem, navType);

				if (navItem.protocol != null) {
					navItem.protocol.textLabel.setText(newName);
				}
				returnCode = 1;
			} else if (this.element instanceof MenuItem2) {
				MenuItem2 menuItem = (MenuItem2) this.element;
				returnCode = menuItem.readByte(newName);
			} else if (this.element instanceof BaseWidget2) {
				BaseWidget2 baseWidget2 = (BaseWidget2) this.element;
				baseWidget2.setName(newName); returnCode = 1;
			} else if (this.element instanceof ToggleField) {
				ToggleField toggleField = (ToggleField) this.element;
				toggleField.setName(newName); returnCode = 1;
				// Reapplying the current checked state after renaming forces the toggle to refresh
				// with the new name; the value itself stays the same.
				toggleField.setChecked(toggleField.isChecked());
			} else if (this.element instanceof TabBarButton) {
				TabBarButton button = (TabBarButton) this.element;
				button.setName(newName); returnCode = 1;
			} else if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				// Leaves the switch with the code still at -1, so renaming a list panel without a
				// focused attachment item does nothing.
				if (listPanel.focused instanceof AttachmentPage.AttachmentItem == false) {
					break;
				}
				AttachmentPage.AttachmentItem attachmentItem = (AttachmentPage.AttachmentItem) listPanel.focused;
				NavItem attachmentNav = attachmentItem.getItem();
				attachmentNav.setName(newName); returnCode = 1;
				attachmentNav.name = newName;
				String navType = attachmentNav.getUrl() != null ? attachmentNav.getUrl()
						: "unknown";
				ComponentBuilder.setFileIcon(attachmentNav, navType);
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				treeNode.setName(newName);
				// A tree node recomputes its height at its current width, but the code stays -1,
				// so no separate relayout is registered.
				treeNode.layoutHeight(((TreeNode) this.element).getWidth());
			}
			break;

		case 70007:
			// Value getter. ListItem2 reads its raw value field, a BackgroundLayout its width
			// percentage text and a ListItem its title. Every other type goes through getValue,
			// which is cast to String.
			String value = null;
			if (this.element instanceof ListItem2) {
				value = ((ListItem2) this.element).value;
			} else if (this.element instanceof SelectBox) {
				value = (String) ((SelectBox) this.element).getValue();
			} else if (this.element instanceof ToggleField) {
				value = (String) ((ToggleField) this.element).getRawValue();
			} else if (this.element instanceof BackgroundLayout) {
				value = ((BackgroundLayout) this.element).getWidthPercentText();
			} else if (this.element instanceof ListItem) {
				value = ((ListItem) this.element).getTitle();
			} else {
				value = (String) this.element.getValue();
			}

			// Form controls never hand null to script: a missing value becomes "", while other
			// widgets may still return null.
			if (ComponentBuilder.isFormControl(this.element) && value == null)
				value = "";

			args.set(start, value);
			break;

		case 70008:
			String newValue = args.getString(start);

			// Date/time fields take the string through normalizeUrl and request a whole-context
			// relayout.
			if (this.element instanceof DateTimeField) {
				((DateTimeField) this.element).normalizeUrl(newValue);
				returnCode = 0;
			} else if (this.element instanceof ListItem2) {
				((ListItem2) this.element).value = newValue;
				returnCode = 1;
			} else if (this.element instanceof SelectBox) {
				byte selectResult = (byte) ((SelectBox) this.element).selectByValue(newValue);
				if (selectResult == 0) {
					returnCode = -1;
				} else if (selectResult == 1) {
					returnCode = -1;
				}
			} else if (this.element instanceof MenuItem2) {
				MenuItem2 menuItem2 = (MenuItem2) this.element;
				// When the item's text matches the select box's current text, so it is the entry
				// being shown, the new value is copied into the box as well.
				if (menuItem2.parent2 != null) {
					DateWheel dateWheel = (DateWheel) menuItem2.parent2;
					if (dateWheel.owner instanceof SelectBox) {
						SelectBox selectBox = (SelectBox) dateWheel.owner;
						if (menuItem2.getText2().equals(selectBox.getText3())) {
							selectBox.setValue(newValue);
						}
					}
				}
				this.element.setValue(newValue);
				returnCode = 0;
			} else if (this.element instanceof HiddenInput) {
				// A hidden input stores the value without any relayout, since it has nothing to
				// display.
				this.element.setValue(newValue);
			} else if (this.element instanceof InputField
					|| this.element instanceof TextInputField) {
				this.element.setValue(newValue);
				returnCode = 0;
			} else if (this.element instanceof TextItem) {
				final String elementType = ((TextItem) this.element).elementType;
				// A button TextItem shows its value as its label, so the name is set to the same
				// string.
				if ("button".equals(elementType)) {
					this.element.setValue(newValue);
					((TextItem) this.element).setName(newValue); returnCode = 1;
				} else {
					this.element.setValue(newValue);
					returnCode = 1;
				}
			} else if (this.element instanceof SeekBar2) {
				// The seek bar parses the string itself and returns the relayout code;
				// BackgroundLayout and ListItem likewise handle their own text.
				returnCode = ((SeekBar2) this.element).applyValue(newValue);
			} else if (this.element instanceof BackgroundLayout) {
				((BackgroundLayout) this.element).setWidthPercentText(newValue);
			} else if (this.element instanceof ListItem) {
				returnCode = ((ListItem) this.element).normalizeUrl(newValue);
			} else {
				this.element.setValue(newValue);
				returnCode = 1;
			}

			break;

		case 70009:
			args.set(start, this.element.isStrict());
			break;

		case 70010:
			String strict = args.getString(start);
			// Missing or unparseable text counts as true, the second argument being the default.
			boolean isStrict = StringUtil.parseBoolean(strict, true);
			// Only a real change sets the global full-relayout flag and flips the widget, so
			// repeating the same value costs nothing.
			if (this.element.isStrict() != isStrict) {
				RelayoutUtil.needsFullRelayout = true;
				this.element.setStrict(isStrict);
				returnCode = 1;
			}
			break;
		case 70011:
			String value3 = null;
			if (this.element instanceof ValueField) {
				value3 = ((ValueField) this.element).getTitle();
			} else if (this.element instanceof TextItem) {
				value3 = ((TextItem) this.element).getTitle();
			} else if (this.element instanceof NavItem) {
				value3 = ((NavItem) this.element).getTitle();
			} else if (this.element instanceof BaseWidget2) {
				value3 = ((BaseWidget2) this.element).getTitle();
			} else if (this.element instanceof Frame) {
				value3 = ((Frame) this.element).getTitle();
			} else if (this.element instanceof TabBarButton) {
				value3 = ((TabBarButton) this.element).getTitle();
			} else if (this.element instanceof ListCell) {
				value3 = ((ListCell) this.element).getTitle();
			} else if (this.element instanceof Paragraph) {
				value3 = ((Paragraph) this.element).getTitle();
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				value3 = treeNode.getTitle();
			}
			// The title getter returns "" rather than null, including for types with no title
			// branch.
			args.set(start, value3 == null ? "" : value3);
			break;
		case 70012:
			String title = args.getString(start);

			// A title starting with "jsdata:" is accepted only by NavItem; for any other widget
			// the call returns before applyRelayout, leaving the old title.
			if (title.startsWith("jsdata:")
					&& !(this.element instanceof NavItem)) {
				return;
			}

			if (this.element instanceof ValueField) {
				ValueField valueField = (ValueField) this.element;
				valueField.setTitle(title);
			} else if (this.element instanceof TextItem) {
				((TextItem) this.element).setTitle(title);
			} else if (this.element instanceof NavItem) {
				NavItem item = (NavItem) this.element;
				// A NavItem uses its title as its URL too. A URL-shaped title marks it remote; a
				// remote flag set earlier is never cleared here, and only non-remote items are
				// tagged "localization".
				item.setTitle(title);
				item.setUrl(title);
				if (StringUtil.isUrl(title)) {
					item.remote = true;
				}
				if (!item.remote) {
					item.sourceType = "localization";
				}
			} else if (this.element instanceof BaseWidget2) {
				final BaseWidget2 widget2 = (BaseWidget2) this.element;
				widget2.setTitle(title);

				// Each title change installs a new click listener that captures this title. On
				// click, the widget is marked selected, a command is built for the title and
				// opened through UiManager.
				widget2.setListener(new ClickListener() {
					@Override
					public void componentClick(BaseWidget component, int count,
							int keycode, int type) {
						widget2.updateSelected(true, false);

						Action command = null;
						// URL titles become HTTP requests through the configured proxy. The
						// widget's method is copied into cacheControl only when HttpRequest
						// accepts it as a cache directive.
						if (StringUtil.isUrl(title)) {
							HttpRequest request = CommandFactory
									.createRequest(AppSettings.proxyName);
							command = request;
							request.setUrl(title);
							String method = widget2.getMethod();
							if (HttpRequest.isCacheDirective(method)) {
								request.cacheControl = method;
							}
						} else {
							command = CommandFactory.create(title, AppSettings.proxyName);
						}
						// The target is read from the bridge's current element at click time and
						// cast to BaseWidget2, so it reflects later target changes.
						command.setTarget(((BaseWidget2) ElementBridge.this.element).getTarget());
						UiManager.getInstance().openHref(command);
					}
				});
			} else if (this.element instanceof Paragraph) {
				((Paragraph) this.element).setTitle(title);
			} else if (this.element instanceof Frame) {
				final Frame frame = (Frame) this.element;
				frame.setTitle(title);
				// Only installed when the frame has no listener yet; a frame that already has one
				// keeps it unchanged.
				if (frame.getListener() == null) {
					frame.setClickListener(new ClickListener() {
						@Override
						public void componentClick(BaseWidget component,
								int count, int keycode, int type) {
							Action command = null;
							if (StringUtil.isUrl(title)) {
								HttpRequest request = CommandFactory
										.createRequest(AppSettings.proxyName);
								command = request;
								request.setUrl(title);
							} else {
								command = CommandFactory.create(title,
										AppSettings.proxyName);
							}
							command.setTarget(frame.getTarget());
							UiManager.getInstance().openHref(command);
						}
					});
				}
			} else if (this.element instanceof TabBarButton) {
				final TabBarButton tabBarButton = (TabBarButton) this.element;
				tabBarButton.setTitle(title);
			} else if (this.element instanceof ListCell) {
				ListCell listCell = (ListCell) this.element;
				listCell.setTitle(title);
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				treeNode.setTitle(title);
			}
			break;
		case 70013:
			String value2 = null;
			// Source getter: each type exposes its path differently, and a missing path or
			// unsupported type yields "".
			if (this.element instanceof ValueField) {
				value2 = ((ValueField) this.element).value8;
			} else if (this.element instanceof TextItem) {
				value2 = ((TextItem) this.element).iconItem != null ? ((TextItem) this.element).iconItem.getPath() : null;
			} else if (this.element instanceof MusicPlayer) {
				value2 = ((MusicPlayer) this.element).getPath();
			} else if (this.element instanceof Paragraph) {
				value2 = ((Paragraph) this.element).getSrc();
			}

			args.set(start, value2 == null ? "" : value2);
			break;

		case 70014:
			String content = args.getString(start);

			if (this.element instanceof ValueField) {
				ValueField valueField = (ValueField) this.element;
				valueField.updateValue(content, true); returnCode = 1;
			} else if (this.element instanceof TextItem) {
				TextItem field = (TextItem) this.element;
				returnCode = field.setImageUrl(content);
			} else if (this.element instanceof MusicPlayer) {
				MusicPlayer musicPlayer = (MusicPlayer) this.element;
				musicPlayer.normalizeUrl(content);
			} else if (this.element instanceof Paragraph) {
				Paragraph paragraph = (Paragraph) this.element;
				paragraph.loadSrc(content, true);
			}

			break;

		case 70015:
			// Null and empty ids are both reported as "".
			if (this.element.id != null && !this.element.id.equals("")) {
				args.set(start, this.element.id);
			} else {
				args.set(start, "");
			}

			break;

		case 70016:
			// Ids are stored as given, null included, with no relayout request.
			String id = args.getString(start);
			this.element.id = id;
			break;

		case 70017:
			// add element to component
			OverlayWrapper attach = (OverlayWrapper) args.get(start + 2);
			StyledElement component = attach.element;
			StyledElement parentComponent = this.element;
			// 检测是否已经append

			if (parentComponent instanceof ListCell) {
				ListCell listCell = (ListCell) parentComponent;
				Paragraph paragraph = listCell.content;
				if (paragraph != null) {
					// Children form a singly linked chain from firstChild through focusNext, so
					// each duplicate check walks it to the end. The comparison uses equals against
					// the wrapped widget.
					BaseWidget child = paragraph.firstChild;
					while (child != null) {
						if (component.equals(child)) {
							return;
						}
						child = child.focusNext;
					}
				}
			} else if (parentComponent instanceof ListPanel) {
				BaseWidget child = ((ListPanel) parentComponent).firstChild;
				while (child != null) {
					if (component.equals(child)) {
						return;
					}
					child = child.focusNext;
				}
			} else if (parentComponent instanceof PagedScrollContainer) {
				PagedScrollContainer scrollContainer = (PagedScrollContainer) parentComponent;
				// Scroll containers track children in their listeners collection, so membership
				// there counts as already attached.
				if (scrollContainer.listeners != null
						&& scrollContainer.listeners.contains(component)) {
					return;
				}
			} else if (parentComponent instanceof TabBar) {
				TabBar tab = (TabBar) parentComponent;
				List childs = tab.getTabs();
				if (childs != null && childs.contains(component)) {
					return;
				}
			} else if (parentComponent instanceof Container2) {
				Container2 parentContainer = (Container2) parentComponent;
				BaseWidget child = parentContainer.firstChild;
				while (child != null) {
					if (component.equals(child)) {
						return;
					}
					child = child.focusNext;
				}
			} else if (parentComponent instanceof SelectBox) {
				SelectBox parentBox = (SelectBox) parentComponent;
				// Select box items live in the popup's content widget. This check assumes both
				// popup and contentWidget exist.
				BaseWidget child = parentBox.popup.contentWidget.firstChild;
				while (child != null) {
					if (component.equals(child)) {
						return;
					}
					child = child.focusNext;
				}
			} else if (parentComponent instanceof Container) {

			} else if (parentComponent instanceof GridPanel) {
				GridPanel gridParentComp = (GridPanel) parentComponent;
				BaseWidget child = gridParentComp.firstChild;
				while (child != null) {
					if (component.equals(child)) {
						return;
					}
					child = child.focusNext;
				}
			}

			// First match wins. Because ListCell, SelectBox and the others are tested before
			// Container, a widget that is both is attached only the ListCell/SelectBox way.
			if (parentComponent instanceof ListCell) {
				ListCell parent = (ListCell) parentComponent;
				parent.appendChild((BaseWidget) component);
			} else if (parentComponent instanceof SelectBox) {
				SelectBox parent = (SelectBox) parentComponent;
				parent.attachItem((MenuItem2) component);
			} else if (parentComponent instanceof ListPanel) {
				ListPanel parent = (ListPanel) parentComponent;
				parent.addItem(document.context, component);
			} else if (parentComponent instanceof CheckGroup) {
				CheckGroup parent = (CheckGroup) parentComponent;
				// Items join at position 0 of the check group. A ListItem2 then recomputes its own
				// layout.
				parent.addItem((BaseWidget2) component, 0, false);
				if (component instanceof ListItem2) {
					((ListItem2) component).onLayoutChanged();
				}
			} else if (parentComponent instanceof AttachmentPage) {
				final AttachmentPage parent = (AttachmentPage) parentComponent;
				NavItem navItem = (NavItem) component;
				// The child is cast to NavItem, so attaching anything else to an AttachmentPage
				// throws ClassCastException.
				FileHelper.addNavItem(document.context, parent, navItem);
			} else if (parentComponent instanceof Paragraph) {
				Paragraph parent = (Paragraph) parentComponent;
				parent.addListener(component);
			} else if (parentComponent instanceof Container) {
				Container parent = (Container) parentComponent;
				parent.addChild(component);
			} else if (parentComponent instanceof XmlDocument) {
				XmlDocument parentContainer = (XmlDocument) parentComponent;
				parentContainer.addChild(component);
			} else if (parentComponent instanceof TabBar
					&& component instanceof TabBarButton) {
				TabBar tab = (TabBar) parentComponent;
				TabBarButton button = (TabBarButton) component;
				tab.addTab(button, (BaseWindow) document.context);
			} else if (parentComponent instanceof ListLayout
					&& component instanceof ListItem) {
				ListLayout parent = (ListLayout) parentComponent;
				parent.addItem((ListItem) component);
			} else if (parentComponent instanceof TreeView) {
				TreeView parent = (TreeView) parentComponent;
				// Tree parents accept only TreeNode children. Each accepted node sets the global
				// full-relayout flag because tree height changes propagate upward.
				if (component instanceof TreeNode) {
					TreeNode treeNode = (TreeNode) component;
					parent.addChild(treeNode);
					RelayoutUtil.needsFullRelayout = true;
				}
			} else if (parentComponent instanceof TreeComboBox) {
				TreeComboBox parent = (TreeComboBox) parentComponent;
				if (component instanceof TreeNode) {
					parent.treeEditor.getModel().getRoot().addChild((TreeNode) component);
					RelayoutUtil.needsFullRelayout = true;
				}
			} else if (parentComponent instanceof FormItem) {
				FormItem formItem = (FormItem) parentComponent;
				if (component instanceof TreeNode) {
					TreeNode treeNode = (TreeNode) component;
					formItem.getModel().addChild(treeNode);
					RelayoutUtil.needsFullRelayout = true;
				}
			} else if (parentComponent instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) parentComponent;
				if (component instanceof TreeNode) {
					treeNode.addChild((TreeNode) component);
					RelayoutUtil.needsFullRelayout = true;
				}
			} else if (parentComponent instanceof GridPanel) {
				GridPanel parentPanel = (GridPanel) parentComponent;
				if (component instanceof ListItem2) {
					ListItem2 listItem2 = (ListItem2) component;
					// A grid panel whose key is "1" holds ListItem2 cells. Any other key holds
					// TextItem cells. A child of the wrong kind is rebuilt as the other kind
					// before it is appended.
					if ("1".equals(parentPanel.getKey())) {
						ComponentBuilder.layoutElement(listItem2.leftWidth, listItem2
								.getWidth()
								- listItem2.leftWidth, false, listItem2,
								listItem2.renderContext);
						parentPanel.appendChild(listItem2);
						parentPanel.listeners.add(listItem2);
					} else {
						// the cell is rebuilt as a text item carrying the list item's attributes
						TextItem textItem = ComponentBuilder.createMenuEntry(listItem2.getName(),
								listItem2.isFocused(), listItem2.getMethod(), listItem2
										.getHref(), listItem2.getTarget());
						// Colour, style and icon are copied by hand because createMenuEntry only
						// takes name, focus, method, href and target.
						textItem.textC = listItem2.textC;
						textItem.textStyle = listItem2.textStyle;
						textItem.setImage(listItem2.icon, 0);
						parentPanel.appendChild(textItem);
						// The id is copied after appendChild, so lookups by id find the rebuilt
						// text item rather than the original list item.
						textItem.id = listItem2.id;
						parentPanel.listeners.add(textItem);
						// The script's wrapper is repointed at the rebuilt widget, so later calls
						// on that script object act on the widget actually shown in the grid.
						attach.element = textItem;
					}
				} else if (component instanceof TextItem) {
					TextItem textItem = (TextItem) component;
					if ("1".equals(parentPanel.getKey()) == false) {
						parentPanel.appendChild(textItem);
						parentPanel.listeners.add(textItem);
					} else {
						// the cell is rebuilt as a list item carrying the text item's attributes
						ListItem2 listItem2 = ComponentBuilder.toListItem(textItem); // from the text item's name,
								// title, target, href and
								// method
						listItem2.textC = textItem.textC;
						listItem2.textStyle = textItem.textStyle;
						listItem2.background = textItem.background;
						parentPanel.appendChild(listItem2);
						parentPanel.listeners.add(listItem2);
						// Same repointing as above, in the other direction: the wrapper now holds
						// the new ListItem2.
						attach.element = listItem2;
					}

				}

			}

			// List cells manage parent links in appendChild themselves, so the parent is only set
			// here for other parents. It is set even when no branch above matched.
			if (!(parentComponent instanceof ListCell) && component != null)
				component.parent = parentComponent;

			// Attach always asks for a relayout of this element, the parent, whatever branch ran.
			returnCode = 1;
			break;
		case 70018:
			// Starting from the argument means unsupported types simply echo back whatever value
			// script passed in.
			boolean isChecked = args.getBoolean(start);
			if (this.element instanceof ListItem2) {
				isChecked = ((ListItem2) this.element).checked;
			} else if (this.element instanceof ToggleField) {
				isChecked = ((ToggleField) this.element).isChecked();
			} else if (this.element instanceof ListCell) {
				isChecked = ((ListCell) this.element).isSelected();
			}
			args.set(start, isChecked);
			break;
		case 70019:
			boolean field = args.getBoolean(start);
			// Disabled widgets ignore the change. An enabled widget requests a whole-context
			// relayout even when its type has no checked state.
			if (this.element.isEnabled()) {
				if (this.element instanceof ListItem2) {
					((ListItem2) this.element).checked = field;
				} else if (this.element instanceof ToggleField) {
					((ToggleField) this.element).setChecked(field);
				} else if (this.element instanceof ListCell) {
					((ListCell) this.element).setSelected(field);
				}
				returnCode = 0;
			}

			break;

		case 70020:
			String url = null;
			if (this.element instanceof NavItem) {
				NavItem navItem2 = (NavItem) this.element;
				url = navItem2.getUrl();
			}
			args.set(start, url);
			break;

		case 70021:
			String url2 = args.getString(start);
			if (this.element instanceof NavItem) {
				NavItem item = (NavItem) this.element;
				item.setUrl(url2);
				// The new URL also picks the file icon, and a NavItem with a protocol view starts
				// that view's slide-out.
				ComponentBuilder.setFileIcon(item, url2);
				if (item.protocol != null) {
					item.protocol.startSlideOut();
				}
			}

			returnCode = 1;
			break;

		case 70022:
			if (this.element instanceof NavItem) {
				NavItem navItem3 = (NavItem) this.element;
				args.set(start, navItem3.sourceType);
			}
			break;
		case 70024:
			boolean bookmark = false;
			if (this.element instanceof NavItem) {
				NavItem navItem = (NavItem) this.element;
				bookmark = navItem.deletable;
			} else if (this.element instanceof AttachmentPage) {
				AttachmentPage attachPage = (AttachmentPage) this.element;
				bookmark = attachPage.showLastOption;
			}
			args.set(start, bookmark);
			break;
		case 70025:
			boolean bookmark2 = args.getBoolean(start);
			if (this.element instanceof NavItem) {
				NavItem navItem = (NavItem) this.element;
				navItem.deletable = bookmark2;
				// deleteSet records that script set the flag explicitly, apart from the flag's
				// value.
				navItem.deleteSet = true;
			} else if (this.element instanceof AttachmentPage) {
				AttachmentPage attachPage = (AttachmentPage) this.element;
				attachPage.showLastOption = bookmark2;
			}
			break;
		case 70026:
			args.set(start, this.element.isEnabled());
			break;
		case 70027:
			String enabledValue = args.getString(start);
			// A blank string counts as true, matching HTML-style boolean attributes; other text is
			// parsed with true as the default.
			if (enabledValue.trim().equals("")) {
				enabledValue = "true";
			}
			this.element.setEnabled(PlatformUtil2.parseBool(enabledValue, true));
			returnCode = 0;
			break;
		case 70028:
			Object value5 = null;
			if (this.element instanceof BaseWidget) {
				// The widget's children are handed back as a script array built by FileHelper.
				// Non-widget elements give null.
				value5 = FileHelper.toScriptArray(document, this.element);
			}
			args.set(start, value5);
			break;

		case 70029:

			JsArray tmpVector = (JsArray) args.get(start);
			if (this.element instanceof GridPanel) {
				GridPanel parent = (GridPanel) this.element;
				parent.clearChildren();

				// The grid is emptied, then each wrapper's widget is appended in array order; the
				// wrappers must hold BaseWidget instances.
				for (int i = 0; i < tmpVector.size(); i++) {
					OverlayWrapper wrapper3 = (OverlayWrapper) tmpVector
							.get(i);
					BaseWidget c = (BaseWidget) wrapper3.element;
					parent.appendChild(c);
				}
			}
			returnCode = 1;
			break;

		case 70030:
			OverlayWrapper wrapper = null;

			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				// The wrapper of the page's selected child is returned. Every other widget gets a
				// fresh, empty wrapper on the same document.
				attachmentPage.getSelectedChild();
				wrapper = attachmentPage.getSelectedChild().getWrapper(document);
			} else {
				wrapper = new OverlayWrapper(document);
			}
			args.set(start, wrapper);
			break;

		case 70031:
			String color = null;
			if (this.element instanceof NumberField) {
				// Integer.toHexString drops leading zeros, so the switch pads to six digits. For
				// example 0x00FF00 gives "ff00", which has length 4, and the result is "#00" +
				// "ff00" = "#00ff00". Values with more than six hex digits get no padding.
				String hexColor = Integer
						.toHexString(((NumberField) this.element).color);
				int len = hexColor.length();
				color = "#";
				switch (len) {
				case 1:
					color += "00000";
					break;
				case 2:
					color += "0000";
					break;
				case 3:
					color += "000";
					break;
				case 4:
					color += "00";
					break;
				case 5:
					color += "0";
					break;
				case 6:
					color += "";
					break;
				}

				color += hexColor;
			} else if (this.element instanceof Container) {
				Container container2 = (Container) this.element;
				// The colour name script set last is returned verbatim. Only when none is stored
				// is the theme's font colour formatted with the same six-digit padding.
				color = container2.fontColorName;
				if (color == null || color.equals("")) {
					String hexColor2 = Integer.toHexString(ColorTheme.fontColor);
					int len = hexColor2.length();
					color = "#";
					switch (len) {
					case 1:
						color += "00000";
						break;
					case 2:
						color += "0000";
						break;
					case 3:
						color += "000";
						break;
					case 4:
						color += "00";
						break;
					case 5:
						color += "0";
						break;
					case 6:
						color += "";
						break;
					}

					color += hexColor2;
				}
			}
			args.set(start, color);
			break;

		case 70032:
			String newColor = args.getString(start);
			if (this.element instanceof Container) {
				((Container) this.element).setFontColor(StringUtil.parseColor(newColor)); ((Container) this.element).fontColorName = newColor; returnCode = 1;
			} else if (this.element instanceof NumberField) {
				// NumberField receives the parsed colour integer; Container additionally keeps the
				// original string so the getter can return it unchanged.
				int colorRes = StringUtil.parseColor(newColor);
				returnCode = ((NumberField) this.element).setDock(colorRes);
			}
			break;

		case 70033:
			String align = null;
			if (this.element instanceof NumberField) {
				align = String.valueOf(((NumberField) this.element).getWidth());
			} else if (this.element instanceof Container) {
				Container container2 = (Container) this.element;
				// Containers default to size "m" when none is set. A NumberField reports its pixel
				// width as text instead.
				align = container2.getSize();
				if (align == null || align.equals("")) {
					align = "m";
				}
			}
			args.set(start, align);
			break;

		case 70034:
			if (this.element instanceof Container) {
				returnCode = ((Container) this.element)
						.updateSize(args.getString(start));
			} else if (this.element instanceof NumberField) {
				returnCode = ((NumberField) this.element).setSize(args.getInt(start));
			}
			break;

		case 70035:
			args.set(start, "undefined");
			break;

		case 70036:

			Object value4 = args.get(start);
			if (this.element instanceof Paragraph == false) {
				break;
			}
			Object mscNode = null;
			// Markup text is wrapped in a single msc root, so several sibling tags still parse as
			// one document. For example "<a/><b/>" becomes "<msc><a/><b/></msc>" before UTF-8
			// encoding.
			if (value4 instanceof String) {
				String mscString = (String) value4;
				final String dhsTag = "msc";
				try {
					StringBuffer stringbuffer = new StringBuffer();
					stringbuffer.append("<").append(dhsTag).append(">").append(
							mscString).append("</").append(dhsTag).append(">");
					byte[] rootXml = stringbuffer.toString().getBytes("utf-8");
					mscNode = StringUtil.parseXml(rootXml);
				} catch (Exception e) {
					mscNode = null;
					e.printStackTrace();
				}
			} else if (value4 instanceof XMLElement) {
				XMLElement xmlElement = (XMLElement) value4;
				// An existing element is not reparsed; its node data is placed under a newly
				// created msc element instead.
				mscNode = XmlHelper.createElement(null, "msc");
				XmlHelper.setChildAt(mscNode, xmlElement.nodeData, 2);
			}
			
			// Only a successfully built node reaches sendMsc. It then requests a whole-context
			// relayout, because new content can change the paragraph's size.
			if (mscNode != null) {
				sendMsc(mscNode);
				returnCode = 0;
			}
			break;

		case 70037:
			if (this.element instanceof BaseWidget) {
				BaseWidget widget = (BaseWidget) this.element;
				args.set(start, widget.getPercentText());
			}
			break;

		case 70038: {
			String width = args.getString(start);
			if (this.element instanceof ValueField) {
				ValueField valueField = (ValueField) this.element;
				// A negative parsed width means the text was rejected. Otherwise a ValueField with
				// a data source also rescales its image to the new width at the current height.
				int w = ComponentBuilder.parseWidth(width, valueField);
				if (w >= 0) {
					if (valueField != null) {
						if (valueField.dataSource != null) {
							valueField.dataSource.setImage(ImageUtil
									.scaleImage(valueField.dataSource.getImage(), w, valueField
											.getHeight()));
						}
						returnCode = 1;
					}
				}
			} else if (this.element instanceof BaseWidget) {
				BaseWidget baseWidget2 = (BaseWidget) this.element;
				// Other widgets only store the parsed width; any return value is ignored and a
				// relayout of this element is requested.
				ComponentBuilder.parseWidth(width, baseWidget2);
				returnCode = 1;
			}
			break;
		}
		case 70039:
			if (this.element instanceof BaseWidget) {
				BaseWidget baseWidget = (BaseWidget) this.element;
				args.set(start, baseWidget.getValueText());
			}
			break;

		case 70040:
			String height = args.getString(start);
			if (this.element instanceof ValueField) {
				ValueField valueField = (ValueField) this.element;
				// Mirrors the width setter: the image is rescaled to the current width and the new
				// height. Among non-ValueField widgets, only Paragraph accepts a height.
				int w = ComponentBuilder.parseHeight(height, valueField);
				if (w >= 0) {
					if (valueField != null) {
						if (valueField.dataSource != null) {
							valueField.dataSource.setImage(ImageUtil
									.scaleImage(valueField.dataSource.getImage(), valueField
											.getWidth(), w));
						}
						returnCode = 1;
					}
				}
			} else if (this.element instanceof Paragraph) {
				ComponentBuilder.parseHeight(height, (Paragraph) this.element);
				returnCode = 1;
			}
			break;

		case 70041:
			String value6 = null;
			if (this.element instanceof XmlDocument) {
				XmlDocument xml = (XmlDocument) this.element;
				Container2 container = xml.parent2;
				// The document root has no background of its own; it reports the background of the
				// page that contains it, or null outside a page.
				if (container instanceof Page) {
					Page page = (Page) container;
					value6 = page.background != null ? page.background.getPath() : null;
				}
			} else if (this.element instanceof Container2) {
				Container2 container = (Container2) this.element;
				if (container.background != null) {
					value6 = container.background.getPath();
				}
			}
			args.set(start, value6);
			break;

		case 70042:
			String codeBase = args.getString(start);
			if (this.element instanceof XmlDocument) {
				Container2 container = ((XmlDocument) this.element).parent2;
				if (container instanceof Page) {
					returnCode = ((Page) container).setCodeBase(codeBase);
				}
			} else if (this.element instanceof Container2) {
				returnCode = ((Container2) this.element).setCodeBase(codeBase);
			}
			break;

		case 70043:
			String colorString = null;
			if (this.element instanceof Container2) {
				if (this.element instanceof XmlDocument) {
					// For the document root, the colour comes from the window context rather than
					// the element itself.
					colorString = Integer.toHexString(((Container2) document.context).bgColor);
				} else {
					Container2 container2 = (Container2) this.element;
					colorString = Integer.toHexString(container2.bgColor);
				}
			}
			// Widgets that are not containers report null directly and skip the hex formatting.
			if (colorString == null) {
				args.set(start, colorString);
				break;
			}
			int len = colorString.length();

			String colorRes = "#";
			// Same six-digit padding as the colour getter; for example 0x0000FF becomes "ff" and
			// then "#0000ff".
			switch (len) {
			case 1:
				colorRes += "00000";
				break;
			case 2:
				colorRes += "0000";
				break;
			case 3:
				colorRes += "000";
				break;
			case 4:
				colorRes += "00";
				break;
			case 5:
				colorRes += "0";
				break;
			case 6:
				colorRes += "";
				break;
			}

			colorRes += colorString;
			args.set(start, colorRes);
			break;

		case 70044:
			if (this.element instanceof Container2) {
				if (this.element instanceof XmlDocument) {
					// The document root writes its colour to the window context through
					// ComponentBuilder; other containers store the parsed integer directly.
					ComponentBuilder.setBgColor(
							(Container2) document.context, args.getString(start));
					returnCode = 1;
				} else {
					Container2 container2 = (Container2) this.element;
					container2.bgColor = (StringUtil.parseColor(args
							.getString(start))); returnCode = 1;
				}
			}
			break;
		case 70045:
			String target = null;
			if (this.element instanceof TextItem) {
				target = ((TextItem) this.element).getTarget();
			} else if (this.element instanceof MenuItem2) {
				target = ((MenuItem2) this.element).getTarget();
			} else if (this.element instanceof ListItem2) {
				target = ((ListItem2) this.element).getTarget();
			} else if (this.element instanceof ValueField) {
				target = ((ValueField) this.element).getTarget();
			} else if (this.element instanceof Frame) {
				target = ((Frame) this.element).getTarget();
			} else if (this.element instanceof TabBarButton) {
				target = ((TabBarButton) this.element).getTarget();
			} else if (this.element instanceof Command) {
				target = ((Command) this.element).getTarget();
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				target = treeNode.getTarget();
			}

			// Only "_blank" survives; null, "", "_top" or any other value is reported as "_self".
			if (target == null || !target.equals("_blank")) {
				target = "_self";
			}

			args.set(start, target);
			break;
		case 70046:
			String target2 = args.getString(start);
			// The same normalisation happens on write, so only "_self" and "_blank" are ever
			// stored.
			if (!"_blank".equals(target2)) {
				target2 = "_self";
			}

			if (this.element instanceof TextItem) {
				((TextItem) this.element).setTarget(target2);
			} else if (this.element instanceof MenuItem2) {
				((MenuItem2) this.element).setTarget(target2);
			} else if (this.element instanceof ListItem2) {
				((ListItem2) this.element).setTarget(target2);
			} else if (this.element instanceof ValueField) {
				((ValueField) this.element).setTarget(target2);
			} else if (this.element instanceof Frame) {
				((Frame) this.element).setTarget(target2);
			} else if (this.element instanceof Paragraph) {
				((Paragraph) this.element).setTarget(target2);
			} else if (this.element instanceof TabBarButton) {
				((TabBarButton) this.element).setTarget(target2);
			} else if (this.element instanceof Command) {
				((Command) this.element).setTarget(target2);
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				treeNode.setTarget(target2);
			}
			break;

		case 70047:
			String offsetTop = this.element.getName();
			args.set(start, offsetTop == null ? "" : offsetTop);
			break;
		case 70048:
			String offsetTopValue = args.getString(start);
			if (this.element instanceof ToggleField) {
				((ToggleField) this.element).setName(offsetTopValue);
			} else {
				this.element.setName(offsetTopValue);
			}
			break;

		case 70049:
			args.set(start, this.element.isReadOnly());
			break;

		case 70050:
			String readonlyValue = args.getString(start);
			// The HTML attribute style value "readonly" is mapped to "true". Boolean.parseBoolean
			// then accepts "true" in any case, and everything else, null included, becomes false.
			if ("readonly".equals(readonlyValue)) {
				readonlyValue = "true";
			}
			boolean readonly = Boolean.parseBoolean(readonlyValue);
			this.element.setReadOnly(readonly);
			returnCode = 0;
			break;

		case 70051:
			args.set(start,
					this.element instanceof InputField ? ((InputField) this.element).formatType
							: "");
			break;

		case 70052:
			String maskValue = args.getString(start);
			if (this.element instanceof InputField) {
				((InputField) this.element).setFormat(maskValue, true);
			}
			break;

		case 70053:
			args.set(start,
					this.element instanceof SelectBox ? ((SelectBox) this.element).editable
							: false);
			break;

		case 70054:
			boolean isCaseSensitive = args.getBoolean(start);
			if (this.element instanceof SelectBox) {
				((SelectBox) this.element).editable = isCaseSensitive;
			}
			break;
		case 70055:
			Object data = null;
			if (this.element instanceof SelectBox
					|| this.element instanceof AttachmentPage
					|| this.element instanceof CheckGroup) {
				data = FileHelper.toScriptArray(document, this.element);
			}
			args.set(start, data);
			break;
		case 70056:
			JsArray newElements = (JsArray) args.get(start);
			if (element instanceof SelectBox) {
				SelectBox parent = (SelectBox) element;
				// The old item array is dropped, and the popup's children and the displayed text
				// are cleared when the popup exists, before any new item is attached.
				parent.items = null;
				if (parent.popup != null
						&& parent.popup.contentWidget != null) {
					parent.setText("");
					parent.popup.contentWidget.clearChildren();
				}

				// Each wrapper must hold a MenuItem2. The items are attached in array order and
				// kept in the same order, so two wrappers give an array of length 2.
				MenuItem2[] items = new MenuItem2[newElements.size()];

				for (int i = 0; i < newElements.size(); i++) {
					OverlayWrapper wrapper2 = (OverlayWrapper) newElements
							.get(i);
					items[i] = (MenuItem2) wrapper2.element;
					parent.attachItem(items[i]);
				}
				// The array is only published after every item is attached, so a failing cast
				// part-way leaves items null.
				parent.items = items;
			}
			returnCode = 0;
			break;

		case 70057:
			boolean selected = false;
			if (this.element instanceof MenuItem2) {
				MenuItem2 menuItem2 = (MenuItem2) this.element;
				// An item counts as selected only when it is the very item its owning select box
				// records; this assumes the item sits inside a DateWheel.
				SelectBox selectBox = (SelectBox) ((DateWheel) menuItem2.parent2).owner;
				selected = selectBox != null && selectBox.selectedItem != null
						&& selectBox.selectedItem.equals(menuItem2);
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				selected = treeNode.isSelected();
			} else if (this.element instanceof ListItem) {
				ListItem listItem = (ListItem) this.element;
				selected = listItem.isSelected();
			}
			args.set(start, selected);
			break;
		case 70058:
			boolean setDefaultSelected = args.getBoolean(start);

			if (this.element instanceof MenuItem2) {
				MenuItem2 item2 = (MenuItem2) this.element;
				// Selecting an item also updates the owning box's text and value, clears the
				// previously selected item and marks this one, so only one item is flagged
				// selected.
				if (setDefaultSelected) {
					item2.setFocused(setDefaultSelected);
					DateWheel dateWheel = (DateWheel) ((MenuItem2) this.element).parent2;
					if (dateWheel != null) {
						SelectBox selectBox = (SelectBox) dateWheel.owner;
						selectBox.setText(item2.getText2());
						selectBox.setValue(item2.getValue());
						if (selectBox.selectedItem != null) {
							selectBox.selectedItem.setSelected(false);
						}
						selectBox.selectedItem = item2;
						selectBox.selectedItem.setSelected(true);
					}
				} else {
					item2.setFocused(setDefaultSelected);
					DateWheel dateWheel = (DateWheel) item2.parent2;
					if (dateWheel != null) {
						SelectBox selectBox = (SelectBox) dateWheel.owner;
						item2.setSelected(false);
						if (item2.equals(selectBox.selectedItem)) {
							// Deselecting the current selection moves the selection to the wheel's
							// first child, so a select box with items always keeps one selected.
							selectBox.selectedItem = ((MenuItem2) dateWheel.firstChild);// 首项
							selectBox.selectedItem.setSelected(true);
							selectBox.setText(selectBox.selectedItem.getText2());
							selectBox.setValue(selectBox.selectedItem.getValue());
						}
					}
				}
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				treeNode.select(setDefaultSelected);
			} else if (this.element instanceof ListItem) {
				ListItem listItem = (ListItem) this.element;
				listItem.setSelected(setDefaultSelected);
			}
			break;
		case 70059:
			int textAlign = 0;
			if (this.element instanceof Paragraph) {
				Paragraph p = (Paragraph) this.element;
				textAlign = p.getHorizontalAlign();
			}
			// The paragraph stores alignment as an int: 2 is center, 1 is right, and anything
			// else, including non-paragraphs, reads as left.
			args.set(start, textAlign == 2 ? "center"
					: textAlign == 1 ? "right" : "left");
			break;
		case 70060:
			String textAlign2 = args.getString(start);
			// Inverse mapping; any unknown string becomes 0, so "justify" is treated as left. For
			// example "right" gives 1.
			int textAlignResult = "center".equals(textAlign2) ? 2 : "right"
					.equals(textAlign2) ? 1 : 0;

			if (this.element instanceof Paragraph) {
				Paragraph p = (Paragraph) this.element;
				returnCode = p.toggleHorizontalAlign((byte) textAlignResult);
			}
			break;
		case 70061:
			byte textVAlign = 0;
			if (this.element instanceof Paragraph) {
				Paragraph p = (Paragraph) this.element;
				textVAlign = p.getVerticalAlign();
			}
			// 0 reads as bottom, 1 as center and every other value as top, so the int codes differ
			// from the horizontal ones.
			args.set(start, textVAlign == 0 ? "bottom"
					: textVAlign == 1 ? "center" : "top");
			break;
		case 70062:
			String textVAlign2 = args.getString(start);

			// "center" gives 1 and "bottom" gives 0, while "top" or blank text gives 2. Any other
			// string falls back to 0, that is bottom, not top.
			int textVAlignResult = "center".equals(textVAlign2) ? 1
					: "bottom".equals(textVAlign2) ? 0
							: ("top".equals(textVAlign2) || textVAlign2.trim()
									.equals("")) ? 2
									: 0;
			if (this.element instanceof Paragraph) {
				Paragraph p = (Paragraph) this.element;
				returnCode = p.toggleVerticalAlign((byte) textVAlignResult);
			}
			break;
		case 70063:
			String background = null;
			if (this.element instanceof Paragraph) {
				Paragraph p = (Paragraph) this.element;
				background = p.getAlignMode();
			}
			if (this.element instanceof XmlDocument) {
				background = ((BaseWidget) document.context).getAlignMode();
				// The root's align mode comes from the window. Null is reported as "topleft", and
				// only the very same string object as LanguageManager.tileKey is reported as
				// "tile".
				if (background == null) {
					background = "topleft";
				} else if (background == LanguageManager.tileKey) {
					background = "tile";
				}
			}
			args.set(start, background);
			break;

		case 70064:
			background = args.getString(start);
			if (this.element instanceof Paragraph) {
				Paragraph p = (Paragraph) this.element;
				returnCode = p.setAlignMode(background,
						p.background);
			}
			if (this.element instanceof XmlDocument) {
				Container2 comp = (Container2) document.context;
				returnCode = comp.setAlignMode(background,
						comp.background);
			}
			break;

		case 70065:

			byte bgAlign = 0;
			if (this.element instanceof Paragraph) {
				Paragraph paragraph2 = (Paragraph) this.element;
				// Paragraph kind codes map to names: 0 left, 1 right, 2 top, 3 bottom, 4 fill, 5
				// none. Any other code gives null.
				bgAlign = (byte) paragraph2.kind;
			}
			args.set(start, bgAlign == 2 ? "top"
					: bgAlign == 3 ? "bottom"
							: bgAlign == 5 ? "none"
									: bgAlign == 4 ? "fill"
											: bgAlign == 0 ? "left"
													: bgAlign == 1 ? "right"
															: null);

			break;
		case 70066:
			String bgAlignStr = args.getString(start);
			// Unknown text, like blank text, falls back to 5 ("none"). For example "fill" stores
			// 4.
			int bgAlign2 = 5;
			if ("top".equals(bgAlignStr)) {
				bgAlign2 = 2;
			} else if ("bottom".equals(bgAlignStr)) {
				bgAlign2 = 3;
			} else if ("none".equals(bgAlignStr) || "".equals(bgAlignStr)) {
				bgAlign2 = 5;
			} else if ("fill".equals(bgAlignStr)) {
				bgAlign2 = 4;
			} else if ("left".equals(bgAlignStr)) {
				bgAlign2 = 0;
			} else if ("right".equals(bgAlignStr)) {
				bgAlign2 = 1;
			}
			if (this.element instanceof Paragraph) {
				Paragraph paragraph = (Paragraph) this.element;
				paragraph.kind = (byte) bgAlign2; returnCode = 0;
			}
			break;
		case 70067:
			boolean isCheckAll = false;
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				isCheckAll = attachmentPage.showFirstOption;
			}
			args.set(start, isCheckAll);
			break;

		case 70068:
			String isCheckResult = args.getString(start);
			if (isCheckResult.trim().equals("")) {
				isCheckResult = "true";
			}

			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				// Blank counts as true, as in 70027, and the page is refreshed so the option's
				// visibility changes at once.
				attachmentPage.showFirstOption = PlatformUtil2.parseBool(isCheckResult, true);
				attachmentPage.refresh();
			}
			break;

		case 70069:
			boolean allOfMe = false;
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				allOfMe = attachmentPage.photoRequested;
			}
			args.set(start, allOfMe);
			break;

		case 70070:
			boolean isAllOfMeResult = args.getBoolean(start);

			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				// The page decides the relayout code, and is refreshed either way.
				returnCode = attachmentPage.requestPhoto(isAllOfMeResult);
				attachmentPage.refresh();
			}
			break;

		case 70071:
			boolean isFreeTalk = false;
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				isFreeTalk = attachmentPage.audioRequested;
			}

			args.set(start, isFreeTalk);
			break;

		case 70072:
			boolean isFreeTalkResult = args.getBoolean(start);
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				returnCode = attachmentPage.requestAudio(isFreeTalkResult);
				attachmentPage.refresh();
			}

			break;

		case 70073:
			boolean isOpenFile = false;
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				isOpenFile = attachmentPage.videoRequested;
			}
			args.set(start, isOpenFile);
			break;
		case 70074:
			boolean isOpenFileResult = args.getBoolean(start);
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				returnCode = attachmentPage
						.requestVideo(isOpenFileResult);
				attachmentPage.refresh();
			}
			break;

		case 70075:
			boolean isEditable = false;
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				isEditable = attachmentPage.useDefaultFlag;
			} else if (this.element instanceof NavItem) {
				NavItem navItem = (NavItem) this.element;
				isEditable = navItem.focusable;
			}

			args.set(start, isEditable);
			break;

		case 70076:
			boolean isEditableResult = args.getBoolean(start);
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				attachmentPage.useDefaultFlag = isEditableResult;
				attachmentPage.refresh();
				// The page is refreshed directly, so no further relayout is requested.
				returnCode = -1;
			} else if (this.element instanceof NavItem) {
				NavItem navItem = (NavItem) this.element;
				navItem.focusable = isEditableResult;
				// Setting the flag also marks the nav item loaded; no relayout is requested.
				navItem.loaded = true;
				returnCode = -1;
			}
			break;

		case 70077:
			boolean isMultiple = false;
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				isMultiple = attachmentPage.useDefaultAudio;
			} else if (this.element instanceof NavItem) {
				NavItem navItem = (NavItem) this.element;
				isMultiple = navItem.downloadable;
			}
			args.set(start, isMultiple);
			break;

		case 70078:
			boolean isMultipleResult = args.getBoolean(start);
			if (this.element instanceof AttachmentPage) {
				AttachmentPage attachmentPage = (AttachmentPage) this.element;
				attachmentPage.useDefaultAudio = isMultipleResult;
				attachmentPage.refresh();
				returnCode = -1;
			} else if (this.element instanceof NavItem) {
				NavItem navItem = (NavItem) this.element;
				navItem.downloadable = isMultipleResult;
				// downloadSet records that script set the flag explicitly, like deleteSet above.
				navItem.downloadSet = true;
				returnCode = -1;
			}
			break;

		case 70089:
			// The check group is emptied and refreshed, and a relayout of this element is
			// requested even for other types.
			if (this.element instanceof CheckGroup) {
				((CheckGroup) this.element).clearChildren();
				((CheckGroup) this.element).refresh();
			}
			returnCode = 1;
			break;

		// detach the given element from this element
		case 70090:
			// Detach takes its wrapper from args[start + 2], as attach does. The wrapped widget is
			// removed through the parent type's own API, and the first matching type wins.
			OverlayWrapper deattach = (OverlayWrapper) args.get(start + 2);
			StyledElement deAttachComp = deattach.element;
			if (this.element instanceof ListCell) {
				ListCell listCell = (ListCell) this.element;
				// removeChild reports whether the child was present; a missing child gives -1, so
				// no relayout is requested.
				returnCode = (byte) (listCell.removeChild((BaseWidget) deAttachComp) ? 1 : -1);
			} else if (this.element instanceof ListPanel
					&& deAttachComp instanceof ListCell) {
				ListPanel listPanel = (ListPanel) this.element;
				listPanel.removeChild((ListCell) deAttachComp);
				returnCode = 1;
			} else if (this.element instanceof CheckGroup) {
				CheckGroup group = (CheckGroup) this.element;
				boolean deattachResult = group.removeItem((BaseWidget) deAttachComp, false);
				returnCode = deattachResult ? (byte) 1 : (byte) -1;
				((CheckGroup) this.element).refresh();
			} else if (this.element instanceof SelectBox) {
				SelectBox deAttachParent = (SelectBox) this.element;
				returnCode = deAttachParent
						.removeItem((MenuItem2) deAttachComp, false);
			} else if (this.element instanceof Container) {
				Container parent = (Container) this.element;
				parent.removeChild(document.context, deAttachComp);
				returnCode = 1;
			} else if (this.element instanceof AttachmentPage) {
				final AttachmentPage parent = (AttachmentPage) this.element;
				NavItem navItem = (NavItem) deAttachComp;
				// Attachment pages route removal through handleItem, which takes the window
				// context, and then the whole context is relayouted.
				parent.handleItem(document.context, navItem);
				returnCode = 0;
			} else if (this.element instanceof Paragraph) {
				Paragraph parent = (Paragraph) this.element;
				parent.removeListener(deAttachComp);
				returnCode = 1;
			} else if (this.element instanceof TabBar
					&& deAttachComp instanceof TabBarButton) {
				TabBar deAttachParent = (TabBar) this.element;
				TabBarButton button = (TabBarButton) deAttachComp;
				deAttachParent.removeTab(button);
				returnCode = 1;
			} else if (this.element instanceof TreeComboBox) {
				TreeComboBox parent = (TreeComboBox) this.element;
				// Tree-backed parents remove from the model's root and not from the widget itself;
				// only the TreeNode branch sets the global full-relayout flag.
				parent.treeEditor.getModel().getRoot().removeChild(deAttachComp, document.context);
				returnCode = 1;
			} else if (this.element instanceof FormItem) {
				FormItem parent = (FormItem) this.element;
				parent.getModel().getRoot().removeChild((TreeNode) deAttachComp,
						document.context);
				returnCode = 1;
			} else if (this.element instanceof TreeNode) {
				TreeNode parent = (TreeNode) this.element;
				parent.removeChild(deAttachComp, document.context);
				RelayoutUtil.needsFullRelayout = true;
				returnCode = 1;
			} else if (this.element instanceof GridPanel) {
				GridPanel gridPanel = (GridPanel) this.element;
				gridPanel.removeChild((BaseWidget) deAttachComp);
				// Grids and the document root also track children in listeners, so both
				// collections are updated to stay consistent.
				gridPanel.listeners.remove((BaseWidget) deAttachComp);
				returnCode = 1;
			} else if (this.element instanceof XmlDocument) {
				XmlDocument xmlDocument = (XmlDocument) this.element;
				xmlDocument.removeChild((BaseWidget) deAttachComp);
				xmlDocument.listeners.remove((BaseWidget) deAttachComp);
				returnCode = 1;
			}
			break;

		case 70091:
			String imageSrc = "";
			if (this.element instanceof ListItem2) {
				ListItem2 listItem2 = (ListItem2) this.element;
				if (listItem2.icon != null) {
					imageSrc = listItem2.icon.getPath();
				}
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				// The shared open-folder image that Resources supplies for tree nodes is not
				// reported as the node's own icon, so script sees "".
				if (treeNode.icon != null && treeNode.icon != Resources.getTreeOpenImg()) {
					imageSrc = treeNode.icon.getPath();
				}
			} else if (this.element instanceof TextItem) {
				TextItem textItem = (TextItem) this.element;
				if (textItem != null && textItem.iconItem != null) {
					imageSrc = textItem.iconItem.getPath();
				}
			} else if (this.element instanceof TabBarButton) {
				TabBarButton button = (TabBarButton) this.element;
				imageSrc = button.getNormalImagePath();
			} else {
				imageSrc = "";
			}
			args.set(start, imageSrc == null ? "" : imageSrc);
			break;
			
		case 70092:
			String image = args.getString(start);
			if (this.element instanceof ListItem2) {
				ListItem2 listItem2 = (ListItem2) this.element;
				returnCode = listItem2.setIconPath(image);
			} else if (this.element instanceof TreeNode) {
				TreeNode treeNode = (TreeNode) this.element;
				returnCode = treeNode.loadIcon(image);
			} else if (this.element instanceof TextItem) {
				TextItem textItem = (TextItem) this.element;
				if (textItem != null) {
					returnCode = textItem.setImageUrl(image);
				}
			} else if (this.element instanceof TabBarButton) {
				TabBarButton button = (TabBarButton) this.element;
				returnCode = button.setNormalImage(image);
			}
			break;

		case 70093:
			String indent = null;
			if (this.element instanceof ListItem2) {
				indent = ((ListItem2) this.element).joinSubtitle();
			}
			args.set(start, indent);
			break;

		case 70094:
			String indent2 = args.getString(start);
			if (this.element instanceof ListItem2) {
				returnCode = ((ListItem2) this.element).setSubtitle(indent2);
			}
			break;

		case 70095:
			String hrefMulti = null;
			if (this.element instanceof ListItem2) {
				hrefMulti = ((ListItem2) this.element).joinDetail();
			}
			args.set(start, hrefMulti);
			break;

		case 70096:
			String allowMulti = args.getString(start);
			if (this.element instanceof ListItem2) {
				returnCode = ((ListItem2) this.element).setDetail(allowMulti);
			}
			break;

		case 70097:
			String hrefParam = null;
			if (this.element instanceof ListItem2) {
				hrefParam = ((ListItem2) this.element).getSizeValue();
			}
			args.set(start, hrefParam);
			break;

		case 70098:
			String hrefParam2 = args.getString(start);
			if (this.element instanceof ListItem2) {
				// A null value for a ListItem2 returns before the relayout step; every other case,
				// and other widget types, request a relayout of this element.
				if (hrefParam2 == null) {
					return;
				}
				((ListItem2) this.element).setBarSize(hrefParam2);
			}
			returnCode = 1;
			break;

		case 70099:
			// Accepted but ignored: no state changes and no relayout.
			returnCode = -1;
			break;

		case 70100:
			returnCode = -1;
			break;

		case 70101:
			// Moves input focus to this widget within the window context.
			UiManager.focusOnWidget(this.element, document.context);

			break;

		case 70102:
			JsArray list = new JsArray();
			if (this.element instanceof CheckGroup) {
				CheckGroup checkGroup1 = (CheckGroup) this.element;
				BaseWidget2[] items3 = checkGroup1.getExpandedItems();
				// The wrappers of the expanded items are appended in order, because set at the
				// current size extends the array by one each time. A null item array gives an
				// empty list.
				for (int i = 0; items3 != null && i < items3.length; i++) {
					Object container = items3[i].getWrapper(document);
					list.set(list.size(), container);
				}
			}
			args.set(start, list);
			break;

		case 70104:
			// Only TextItem and TabBarButton have focus images; other widgets report null.
			args.set(start, this.element instanceof TextItem ? ((TextItem) this.element)
					.getFocusImagePath() : this.element instanceof TabBarButton ? ((TabBarButton) this.element)
					.getFocusImagePath() : null);
			break;

		case 70105:
			String arr = args.getString(start);
			if (this.element instanceof TextItem) {
				returnCode = ((TextItem) this.element).setFocusImage(arr);
			} else if (this.element instanceof TabBarButton) {
				returnCode = ((TabBarButton) this.element)
						.setFocusImage(arr);
			}
			break;

		case 70106:
			args.set(start, this.element instanceof TextItem ? ((TextItem) this.element)
					.getDownImagePath() : this.element instanceof TabBarButton ? ((TabBarButton) this.element)
					.getDownImagePath() : null);
			break;
			
		case 70107:
			String srcArr = args.getString(start);
			if (this.element instanceof TextItem) {
				returnCode = ((TextItem) this.element).setDownImage(srcArr);
			} else if (this.element instanceof TabBarButton) {
				returnCode = ((TabBarButton) this.element).setDownImage(srcArr);
			}
			break;

		case 70108:
			args.set(start, this.element instanceof Paragraph ? ((Paragraph) this.element).styleSrc : null);
			break;
			
		case 70109:
			String info = args.getString(start);
			if (this.element instanceof Paragraph) {
				returnCode = ((Paragraph) this.element).setStyleSrc(info);
			}
			break;

		case 70110:
			args.set(start, this.element instanceof Paragraph ? ((Paragraph) this.element).altStyleSrc : null);
			break;
		case 70111:
			String func = args.getString(start);
			if (this.element instanceof Paragraph) {
				returnCode = ((Paragraph) this.element).setAltStyleSrc(func);
			}
			break;
		case 70112:
			args.set(start, this.element instanceof Paragraph ? ((Paragraph) this.element).borderLeft : 0);
			break;

		case 70113:
			int lineHeight = args.getInt(start);
			// One value is written to all four border widths; nothing per side is accepted here.
			if (this.element instanceof Paragraph) {
				((Paragraph) this.element)
						.borderLeft = ((Paragraph) this.element).borderRight = ((Paragraph) this.element).borderTop = ((Paragraph) this.element).borderBottom = lineHeight;
			}
			returnCode = 0;
			break;

		case 70114:
			String textColor = null;
			if (this.element instanceof Paragraph) {
				// The border colour is formatted as a padded hex string like the other colour
				// getters; non-paragraphs give null.
				int tmpColor = ((Paragraph) this.element).borderColor;
				String hexColor0 = Integer.toHexString(tmpColor);
				int len2 = hexColor0.length();
				textColor = "#";
				switch (len2) {
				case 1:
					textColor += "00000";
					break;
				case 2:
					textColor += "0000";
					break;
				case 3:
					textColor += "000";
					break;
				case 4:
					textColor += "00";
					break;
				case 5:
					textColor += "0";
					break;
				case 6:
					textColor += "";
					break;
				}

				textColor += hexColor0;
			}
			args.set(start, textColor);
			break;

		case 70115:
			String result2 = args.getString(start);
			if (this.element instanceof Paragraph) {
				((Paragraph) this.element)
						.setFontColor(StringUtil.parseColor(result2));
			}
			returnCode = 0;
			break;

		case 70116:
			if (this.element instanceof Canvas2) {
				// The context type is read from args[start + 2]. Blank, "undefined", "2d" and the
				// literal "null" give a 2D context, and every other type gives null.
				String arg = args.getString(start + 2);
				if (arg != "null" && !"".equals(arg) &&
						!"undefined".equals(arg) && !"2d".equals(arg)) {
					args.set(start, null);
				} else {
					// set canvas to context
					Context2D c2dSheet = new Context2D(document);
					// A new context object is built for each call, bound to this canvas.
					c2dSheet.setCanvas((Canvas2) this.element);
					args.set(start, c2dSheet);
				}
			}

			break;

		case 70117:
			if (this.element instanceof Canvas2) {
				args.set(start, ((Canvas2) this.element).offsetX);
			}
			break;

		case 70118:
			if (this.element instanceof Canvas2) {
				args.set(start, ((Canvas2) this.element).offsetY);
			}
			break;

		case 70119:
			// The loop count goes to script as a string, and as null for non-players.
			args.set(start, this.element instanceof MusicPlayer ? String
					.valueOf(((MusicPlayer) element).getLoopCount()) : null);
			break;

		case 70120:
			int musicTime = args.getInt(start);
			if (this.element instanceof MusicPlayer) {
				((MusicPlayer) this.element)
						.setLoopCount(musicTime);
			}
			break;
		case 70121:
			args.set(start, this.element instanceof MusicPlayer ? ((MusicPlayer) element)
					.getVolume() : 0);
			break;
		case 70122:
			int timeValue = args.getInt(start);
			if (this.element instanceof MusicPlayer) {
				((MusicPlayer) this.element).setVolume(timeValue);
			}
			break;

		case 70123:
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				args.set(start, FileHelper.listItems(document, listPanel));
			}
			break;

		case 70124:
			// Batch mode is read from args[start + 2], not from start.
			boolean isResvData = args.getBoolean(start + 2);
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				listPanel.setBatchMode(isResvData);
			}
			break;

		case 70126:
			boolean isExpand = false;
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				isExpand = listPanel.isMarkedMode();
			}
			args.set(start, isExpand);
			break;

		case 70127:
			boolean isExpand2 = args.getBoolean(start);
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				returnCode = listPanel.setMarkedMode(isExpand2);
			}
			break;

		case 70128:
			boolean isCalcNumber = false;
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				isCalcNumber = listPanel.isCollectNames();
			}
			args.set(start, isCalcNumber);
			break;

		case 70129:
			boolean isCalcNumber2 = args.getBoolean(start);
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				returnCode = listPanel.setCollectNames(isCalcNumber2);
			}
			break;

		case 70130:
			int expandLevel = 1;
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				expandLevel = listPanel.getIndent();
			}
			args.set(start, expandLevel);
			break;

		case 70131:
			int expandLevel2 = args.getInt(start);
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				returnCode = listPanel.setIndent(expandLevel2);
			}
			break;

		case 70132:
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				args.set(start, FileHelper.toScriptArray(document, listPanel));
			}
			break;

		case 70133:
			if (this.element instanceof ListPanel) {
				JsArray hvcptExpandData = (JsArray) args.get(start);
				ListPanel listPanel = (ListPanel) element;
				// Both the listener list and the children are emptied first. Then only ListCell
				// entries are re-added, so other widgets in the array are dropped silently.
				listPanel.listeners.removeAllElements();
				listPanel.clearChildren();

				for (int i = 0; i < hvcptExpandData.size(); i++) {
					OverlayWrapper wrapper2 = (OverlayWrapper) hvcptExpandData
							.get(i);
					StyledElement cpt = wrapper2.element;
					if (cpt instanceof ListCell) {
						listPanel.addItem(document.context, (ListCell) cpt);
					}
				}
				returnCode = 1;
			}
			break;

		case 70134:
			String cellClass = null;
			if (this.element instanceof ListCell) {
				ListCell listCell = (ListCell) this.element;
				cellClass = listCell.getLeftIconText();
			} else if (this.element instanceof ListLayout) {
				ListLayout layout = (ListLayout) this.element;
				cellClass = layout.getLeftSlot();
			}
			args.set(start, cellClass == null ? "" : cellClass);
			break;

		case 70135:
			String className3 = args.getString(start);
			if (this.element instanceof ListCell) {
				returnCode = ((ListCell) this.element).setLeftIconText(className3);
			} else if (this.element instanceof ListLayout) {
				ListLayout layout = (ListLayout) this.element;
				returnCode = layout.normalizeUrl(className3);
			}
			break;

		case 70136:
			String cellStyle = null;
			if (this.element instanceof ListCell) {
				ListCell listCell = (ListCell) this.element;
				cellStyle = listCell.getPromptText();
			} else if (this.element instanceof TabBarButton) {
				TabBarButton tabBarButton = (TabBarButton) this.element;
				cellStyle = tabBarButton.getRightText();
			}
			args.set(start, cellStyle == null ? "" : cellStyle);
			break;

		case 70137:
			String cellStyle2 = args.getString(start);
			if (this.element instanceof ListCell) {
				ListCell listCell = (ListCell) this.element;
				// -1 is passed as setPromptText's second argument.
				returnCode = listCell.setPromptText(cellStyle2, -1);
			} else if (this.element instanceof TabBarButton) {
				TabBarButton tabBarButton = (TabBarButton) this.element;
				returnCode = tabBarButton.setRightText(cellStyle2);
			}
			break;

		case 70138:
			String cellStyle3 = null;
			if (this.element instanceof ListCell) {
				ListCell listCell2 = (ListCell) this.element;
				cellStyle3 = listCell2.getRightIconText();
			} else if (this.element instanceof ListLayout) {
				ListLayout listLayout2 = (ListLayout) this.element;
				cellStyle3 = listLayout2.getRightSlot();
			}
			args.set(start, cellStyle3 == null ? "" : cellStyle3);
			break;

		case 70139:
			String cellStyle4 = args.getString(start);
			if (this.element instanceof ListCell) {
				ListCell listCell2 = (ListCell) this.element;
				returnCode = listCell2.setRightIconText(cellStyle4);
			} else if (this.element instanceof ListLayout) {
				ListLayout listLayout2 = (ListLayout) this.element;
				returnCode = listLayout2.setRightSlot(cellStyle4);
			}
			break;

		case 70140:
			args.set(start, this.element instanceof ListPanel ? ((ListPanel) this.element)
					.isItemEnabled() : false);
			break;

		case 70141:
			boolean selectable = args.getBoolean(start);
			if (this.element instanceof ListPanel) {
				ListPanel listPanel = (ListPanel) element;
				returnCode = listPanel.setItemEnabled(selectable);
			}
			break;

		case 70142:
			args.set(start, this.element instanceof Command ? ((Command) this.element)
					.isDefault() : false);
			break;

		case 70143:
			boolean isDefaultCommand = args.getBoolean(start);
			if (this.element instanceof Command) {
				((Command) this.element).setDefault(isDefaultCommand);
			}
			returnCode = -1;
			break;

		case 70144:
			args.set(start, this.element instanceof StyledElement ? this.element
					.getClassName() : null);
			break;

		case 70145:
			String marginClass2 = args.getString(start);
			BaseWindow qrparent = (BaseWindow) document.context;
			if (this.element instanceof StyledElement && qrparent != null) {
				// The class name is stored and the style set is applied again against the window
				// at once. This needs document.context to be a BaseWindow.
				this.element.className = marginClass2;
				this.element.applyStyleSet(qrparent);
				returnCode = 1;
			}
			break;

		case 70146:
			boolean isMustSelect = false;
			if (this.element instanceof TabBar) {
				TabBar tabBar = (TabBar) this.element;
				isMustSelect = tabBar.isAnimated();
			}
			args.set(start, isMustSelect);
			break;

		case 70147:
			boolean mustSelect = args.getBoolean(start);
			if (this.element instanceof TabBar) {
				((TabBar) this.element).setAnimated(mustSelect);
			}
			break;

		case 70148:
			args.set(start, this.element instanceof TabBar ? FileHelper.toScriptArray(document, (TabBar) element) : null);
			break;

		case 70149:
			break;

		// The inner breaks leave the switch directly. Neither branch sets a code, so nothing is
		// relayouted.
		case 70152:
			if (this.element instanceof ListPanel) {
				ListPanel listPanel2 = (ListPanel) element;
				args.set(start,
						listPanel2.autoLayout);
				break;
			} else if (this.element instanceof TabBar) {
				TabBar tabBar2 = (TabBar) this.element;
				args.set(start, tabBar2.isDividersEnabled());
				break;
			}
			break;

		case 70153:
			boolean isBatchMode = args.getBoolean(start);
			if (this.element instanceof ListPanel) {
				ListPanel listPanel2 = (ListPanel) element;
				returnCode = listPanel2
						.setAutoLayout(isBatchMode);
			} else if (this.element instanceof TabBar) {
				((TabBar) this.element).refreshEnabled(isBatchMode, document.context);
				returnCode = 1;
			}
			break;

		case 70154:
			byte type2 = 0;
			if (this.element instanceof Paragraph) {
				Paragraph paragraph3 = (Paragraph) this.element;
				type2 = paragraph3.getVerticalAlign();
			}
			args.set(start, type2 == 0 ? "bottom"
					: (type2 == 1 ? "center" : "top"));
			break;

		case 70155: {
			String arg0 = args.getString(start);
			// Same mapping as 70062: unknown strings become bottom (0), blank becomes top (2).
			int align2 = "center".equals(arg0) ? 1 : "bottom"
					.equals(arg0) ? 0 : ("top".equals(arg0) || arg0
					.trim().equals("")) ? 2 : 0;
			if (this.element instanceof Paragraph) {
				Paragraph paragraph4 = (Paragraph) this.element;
				returnCode = paragraph4.toggleVerticalAlign((byte) align2);
			}
			break;
		}

		case 70160:
			String time2 = null;
			if (this.element instanceof DateTimeField) {
				time2 = ((DateTimeField) this.element).getLabel();
			}
			args.set(start, time2);
			break;
		case 70161: {
			String stamp = args.getString(start);
			if (this.element instanceof DateTimeField) {
				DateTimeField dateTimeField = (DateTimeField) this.element;
				dateTimeField.setLabel(stamp);
			}
			break;
		}

		case 70162:
			String time = null;
			if (this.element instanceof DateTimeField) {
				time = ((DateTimeField) this.element).getCaption();
			}
			args.set(start, time);
			break;
		case 70163: {
			String timeStamp = args.getString(start);
			if (this.element instanceof DateTimeField) {
				DateTimeField dateTimeField = (DateTimeField) this.element;
				dateTimeField.setCaption(timeStamp);
			}
			break;
		}

		case 70202:
			String content2 = "";
			if (this.element instanceof InputField) {
				InputField inputField = (InputField) this.element;
				content2 = inputField.getPlaceholder();
			}
			args.set(start, content2);
			break;

		case 70203:
			if (this.element instanceof InputField) {
				InputField inputField = (InputField) this.element;
				String placeholder = args.getString(start);
				inputField.setPlaceholder(placeholder);
				returnCode = 1;
			}
			break;

		case 75002:
			// The handler object is always stored. String handlers are also kept as script text in
			// handlerScript.
			this.element.handler = args.get(start);
			if (args.get(start) instanceof String) {
				this.element.handlerScript = (String) args.get(start);
			} else {
				this.element.handler = args.get(start);
			}
			break;

		case 75003:
			args.set(start, this.element.secondHandler);
			break;

		case 75004:
			this.element.secondHandler = args.get(start);
			break;

		case 75005:
			args.set(start, this.element.thirdHandler);
			break;

		case 75006:
			this.element.thirdHandler = args.get(start);
			break;

		case 75007:
			args.set(start, this.element.fourthHandler);
			break;

		case 75008:
			// The cached third-handler value is cleared when a new fourth handler is set.
			this.element.thirdHandlerValue = null;
			this.element.fourthHandler = args.get(start);
			if (this.element instanceof Paragraph) {
				((Paragraph) this.element).updateClickable();
			}
			if (this.element instanceof StyledElement) {
				// The handler is wrapped in a new FunctionHolder, so it must be a JsFunction or
				// the cast throws ClassCastException. Paragraphs first refresh whether they
				// respond to clicks.
				this.element.functionHolder = new FunctionHolder();
				this.element.functionHolder.function = (JsFunction) this.element.fourthHandler;
			}
			break;

		case 75010:
			// String conditions and object conditions go to separate fields. The other field is
			// left as it was.
			if (this.element instanceof ListCell) {
				if (args.get(start) instanceof String) {
					((ListCell) this.element).condition = (String) args.get(start);
				} else {
					((ListCell) this.element).conditionObject = args.get(start);
				}
			}
			break;

		// Ids this bridge does not handle fall back to the JsObject base. The code stays -1, so no
		// relayout follows.
		default:
			super.evalNative(funcId, args, start, length);
			break;
		}

		// Runs after every case that ends with break. Cases that return early skip it.
		applyRelayout(returnCode);
	}

	// 处理MSC
	private synchronized void sendMsc(Object node) {
		// Loads a parsed msc node into the paragraph. The method is synchronized on this bridge,
		// so concurrent loads through the same bridge run one at a time. Only inside a Page is the
		// form relayouted immediately and handleEnter(false, page) called; this runs in addition
		// to the pending relayout that evalNative registers afterwards.
		Logger2.logMsc("Super_DHS_UIElement dhsInnerMSC start " + node);
		if (element instanceof Paragraph) ((Paragraph) element).setLoadedWidget(node, document.context);
		if (document.context instanceof Page) {
			Page page = (Page) document.context;
			Logger2.logMsc("Super_DHS_UIElement dhsInnerMSC start formScreenRelayout " + node);
			// The form is relayouted before handleEnter, so the page is handled with the new
			// content already laid out.
			RelayoutUtil.relayoutForm(page);
			page.handleEnter(false, page);
		}
		Logger2.logMsc("Super_DHS_UIElement dhsInnerMSC end " + node);
	}

	/**
	 * 获取element上的值
	 */
	public String getText(boolean isEncode) {

		// Types are tested in order and the first match wins. Types with no branch return "". A
		// list cell without content also returns "", while the branch getters may still return
		// null. The encode flag is only passed on to Paragraph, ListCell content and XmlDocument.
		String result = "";
		if (this.element instanceof TextInputField) {
			TextInputField textInputField = (TextInputField) this.element;
			result = textInputField.getEditField().getText4();

		} else if (this.element instanceof Paragraph) {
			result = ((Paragraph) this.element).getText(isEncode);
		} else if (this.element instanceof MenuItem2) {
			MenuItem2 menuItem2 = (MenuItem2) this.element;
			result = menuItem2.getText2();
		} else if (this.element instanceof Frame) {
			Frame frame = (Frame) this.element;
			result = frame.tag;
		} else if (this.element instanceof Container) {
			Container container = (Container) this.element;
			result = container.getText();
		} else if (this.element instanceof ListCell) {
			ListCell listCell = (ListCell) this.element;
			if (listCell.content != null) {
				result = listCell.content.getText(isEncode);
			}
		} else if (this.element instanceof XmlDocument) {
			XmlDocument xml = (XmlDocument) this.element;
			result = xml.getText(isEncode);
		}
		return result;
	}
}
