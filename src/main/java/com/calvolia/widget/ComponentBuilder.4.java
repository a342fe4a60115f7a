package com.calvolia.widget;

import android.graphics.Typeface;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.command.Action;
import com.calvolia.command.CommandFactory;
import com.calvolia.command.HttpRequest;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.settings.AppSettings;
import java.util.ArrayList;
import java.util.List;

// Builds widgets from markup: lays out list item text and centers its blocks, attaches
// navigation bar items, creates link buttons and text lines, and parses size and background values.
public class ComponentBuilder {
	
	public static byte defaultKind = 0;
	
	public static void layoutElement(int width, int height, boolean vertological, ListItem2 element, Object paint) {				
		// The kind stays 1 unless a subtitle is present, in which case it goes back to 0 below.
		defaultKind = 1;
		ArrayList<Integer> leftSizes = null;
		ArrayList<Integer> topSizes = null;
		ArrayList<Integer> rightSizes = null;
		// lay out the main text block
		if (element.titleParts != null) {	
			element.leftItems = new ArrayList<>();
			if (element instanceof InfoItem) {
				int fillHeight = height - element.barSize;
				// An InfoItem in state 0 passes true in place of false for the tenth argument;
				// everything else is the same call.
				leftSizes = ((InfoItem) element).state4 == 0 ? layoutTextLines(width, 0, fillHeight, false, element.titleParts, element.leftItems, element, false, true, 1, paint) : 
					layoutTextLines(width, 0, fillHeight, false, element.titleParts, element.leftItems, element, false, false, 1, paint);
			} else {
				int fillHeight = height - element.barSize;
				leftSizes = layoutTextLines(width, 0, fillHeight, false, element.titleParts, element.leftItems, element, false, false, 1, paint);
			}
		}	
		// lay out the bar text, if the item has a bar
		if (element.barSize > 0) {			
			// With a bar but no bar text the method returns before the subtitle and alignment
			// steps, so sizeMode is not set and nothing is centered.
			if (element.detailParts == null)
				return;
			element.topItems = new ArrayList<>();
			int fillHeight = element.barSize;
			// The bar text gets the width widened by the height left over once the bar size is
			// taken out.
			topSizes = layoutTextLines(width + height - element.barSize, 0, fillHeight, false, element.detailParts, element.topItems, element, false, false, 1, paint);
		} 
		// Without a subtitle the sizing mode depends on the parent: 2 inside a GridBox, 1 anywhere
		// else.
		if (element.subtitleParts == null) {
			if (element.parent instanceof GridBox) {
				element.sizeMode = 2;
			} else {
				element.sizeMode = 1;
			}		
		} else {
			if (element.compact) { 
				element.rightItems = new ArrayList<>();															
				rightSizes = layoutTextLines(width, 0, height, false, element.subtitleParts, element.rightItems, element, false, false, 2, paint);								
			}
			defaultKind = 0;
		}	
		
		alignBlocks(element, leftSizes, topSizes, rightSizes);
	}
	
	/**
	 * Centers the laid-out text blocks of an item, using the sizes returned for them.
	 * @param element Element to align
	 */
	private static void alignBlocks(ListItem2 element, ArrayList<Integer> leftItems,
			ArrayList<Integer> topItems, ArrayList<Integer> rightItems) {
		if (element == null)
			return;
		
		int ceiling = element.getHeight();

		int summit = 0;
		if (leftItems != null && leftItems.size() > 0) {
			// Only the first size of each list is used; entries that are not Integer count as
			// zero.
			Object top = leftItems.get(0);
			if (top instanceof Integer) {
				summit = ((Integer) top).intValue();
			}
		}

		int base = 0;
		if (topItems != null && topItems.size() > 0) {
			Object top = topItems.get(0);
			if (top instanceof Integer) {
				base = ((Integer) top).intValue();
			}
		}

		// The taller of the main block and the bar block sets the shared height, padded by two
		// cells.
		int floor = Math.max(summit, base);
		int left = floor + 2 * BaseWidget2.cellSize;
		int right = 0;
		if (rightItems == null || rightItems.size() <= 0) {
		} else {
			Object bottom = rightItems.get(0);
			if (bottom instanceof Integer) {
				right = ((Integer) bottom).intValue() + 2 * BaseWidget2.cellSize;
			}
			if (rightItems.size() > 1) {
				bottom = rightItems.get(1);
				if (bottom instanceof Integer) {
					right = right + ((Integer) bottom).intValue() + 2 * BaseWidget2.cellSize;
				}
			}
		}

		// Both block totals are taken from the element height and the remainder is halved; e.g.
		// height 100, left 40 and right 20 give an offset of 20.
		int centerY = (ceiling - right - left) / 2;
		offsetItems(element.leftItems, centerY, 0);
		offsetItems(element.topItems, centerY, 0);
		// The right block gets the left total added on top of the shared offset, so it sits below
		// the left and top blocks.
		offsetItems(element.rightItems, centerY, left);		
	}
	
	private static void offsetItems(ArrayList<RenderState> content, int offsetY, int offsetX) {
		if (content == null) return;
		for (int i = 0; i < content.size(); i++) {
			RenderState item = content.get(i);
			// The two offsets are summed into offsetY only; offsetX never moves an item
			// horizontally.
			item.offsetY += offsetY + offsetX;
		}
	}
	
	/**
	 * Attach menu items to menu bar
	 * @param customCommands
	 */
	public static void attachComponents(Object customCommands, NavBar menu, Page newGuide) {
		MenuItem2[] styleRules = null;
		if (customCommands != null) {			
			styleRules = buildMenuItems(customCommands, menu, newGuide);
		} else {
			if (menu != null) {
				if (FrameManager.scrollEnabled) {
					menu.showNextPage(FrameManager.getInstance().closeBar);
				}
				//当没有自定义命令时,设置名称为菜单
				menu.setTitle(LanguageManager.menu);	
				menu.pageView.setHeaderText(Resources.getStrings().getText());
			}
		}
		
		// The close item is left out when there is no bar or the bar already leads to it
		boolean suppressed = menu == null || menu.getNextPage().equals(FrameManager.getInstance().closeBar);		
		MenuItem2[] commands = null;
		// The focus links of the shared search and home items are cleared on each call so the new
		// bar can chain them again.
		if (FrameManager.getInstance().frameState == null){	
			FrameManager.getInstance().searchBar.focusPrev = null;
			FrameManager.getInstance().searchBar.focusNext = null;
			FrameManager.getInstance().homeBar.focusPrev = null;
			FrameManager.getInstance().homeBar.focusNext = null;	
			if (suppressed){
				commands = new MenuItem2[] {		
					FrameManager.getInstance().searchBar,
					FrameManager.getInstance().homeBar };				
			}else{
				commands = new MenuItem2[] {		
 					FrameManager.getInstance().searchBar,
					FrameManager.getInstance().homeBar,
					FrameManager.getInstance().closeBar };
			}
		}else{
			FrameManager.getInstance().searchBar.focusPrev = null;
			FrameManager.getInstance().searchBar.focusNext = null;	
			FrameManager.getInstance().homeBar.focusPrev = null;
			FrameManager.getInstance().homeBar.focusNext = null;
			if (suppressed) {
				if (styleRules == null ) {
					commands = new MenuItem2[] {
								FrameManager.getInstance().menuBar,
								FrameManager.getInstance().searchBar,
								FrameManager.getInstance().homeBar };					
				} else {						
					boolean addPrevious = true;
					// Looks for a custom item labelled as the back menu; both outcomes build the
					// same three standard items.
					for(int i=0; i<styleRules.length; i++){						
						if(styleRules[i] != null && styleRules[i].getLabelText() != null){	
							String keyString = styleRules[i].getLabelText();
							if(LanguageManager.backMenu.equals(keyString)){
								addPrevious = false;
								break;
							}
						}
					}
					if(addPrevious){
						commands = new MenuItem2[] {
									FrameManager.getInstance().menuBar,					
									FrameManager.getInstance().searchBar,
									FrameManager.getInstance().homeBar };
					}else{
						commands = new MenuItem2[] {
								FrameManager.getInstance().menuBar,					
								FrameManager.getInstance().searchBar,
								FrameManager.getInstance().homeBar };
					}
				}
			} else {
				commands = new MenuItem2[] {
						FrameManager.getInstance().menuBar,					
						FrameManager.getInstance().searchBar,
						FrameManager.getInstance().homeBar,
						FrameManager.getInstance().closeBar };
			}	
		}
		// Place the custom items ahead of the standard ones
		if (menu != null) {
			// The custom items come first, then the standard ones; commands is never null at this
			// point.
			if (styleRules == null) {
				menu.styleRules = new MenuItem2[commands.length];
				System.arraycopy(commands, 0, menu.styleRules, 0, commands.length);
			} else {
				menu.styleRules = new MenuItem2[styleRules.length + commands.length];
				System.arraycopy(styleRules, 0, menu.styleRules, 0, styleRules.length);
				System.arraycopy(commands, 0, menu.styleRules, styleRules.length, commands.length);
			}
		}
	}	
	
	/**
	 * Create a new link button. A click submits a request for the button's URL with its target.
	 * @param camera Text of the button
	 * @param type Style data of the button, if any
	 * @param bgColor Color of the button
	 * @param position URL opened on click
	 */
	public static Frame createButton(String camera, Object type, 
			int bgColor, String position, String lineBreak, Node2 crossOrigin) {			
		final Frame button = new Frame();
		button.parentNode = crossOrigin;		
		// The text is copied into a new string rather than kept as the caller's reference.
		button.tag = new StringBuffer(camera).toString();
		if(type != null)button.data = type;
		button.color = bgColor;
		button.setUrl(position);	
		button.setTarget(lineBreak);
		
		ClickListener submissionProxy = new ClickListener() {
			@Override
			public void componentClick(BaseWidget component, int x,int y,int height) {					
				// The click handler reads URL, referer and target from the button at click time,
				// not when the button is created.
				button.releasePrefetch();
				String clickUrl = button.getClickUrl();
				Action result;
				// Text that passes as a URL becomes an HTTP request carrying the alternate URL as
				// referer when that is valid; any other text goes to the command factory.
				if (StringUtil.isUrl(clickUrl)) {
					HttpRequest fetcher = CommandFactory.createRequest(AppSettings.proxyName);
					fetcher.setUrl(clickUrl);
					String imageUrl = button.getAlternateUrl();
					if(HttpRequest.isValidUrl(imageUrl))
						fetcher.referer =imageUrl;
					result = fetcher;
				} else {
					result = CommandFactory.create(clickUrl,AppSettings.proxyName);
				}
				result.setTarget(button.getTarget());
				UiManager.getInstance().submit(result);
			}
		};				
		button.setClickListener(submissionProxy);
		return button;
	}
	
	/**
	 * Adds text nodes for the given content to the node list.
	 * When multiline is set, every line becomes its own node, followed by a spacing node.
	 */
	public static void addTextLines(List<Node2> nodeSet, String content, Object labelStyles, int bgColor, String buttonset, Typeface barcolor, String row, String textyle, String element, boolean multiline) {
		// Tabs and carriage returns become spaces
		content = content.replace('\t', ' ');
		content = content.replace('\r', ' ');
		int offset = 0;
		if (multiline) {
			offset = 0;
			// Each newline ends a node, followed by a Spacing node; text after the last newline,
			// or the whole text when multiline is off, becomes the final node.
			for (int r = 0; r < content.length(); ++r) {
				if (content.charAt(r) == '\n') {
					String segment = content.substring(offset, r);
					Frame line = new Frame();
					line.tag = segment;
					line.data = labelStyles;
					line.color = bgColor;
					line.tagName = "font";				
					line.href = buttonset;
					line.typeface = barcolor;
					line.setFontName(row);
					GraphicsUtil.setPaintTypeface(line.typeface,line.nativeView);
					nodeSet.add(line);
					nodeSet.add(new Spacing());
					offset = r + 1;
				}
			}
		}

		// Text after the last line break
		Frame backgroundDiv = new Frame();
		// An empty string when the content ends with a newline, so a trailing line always gets a
		// node.
		backgroundDiv.tag = content.substring(offset, content.length());
		backgroundDiv.tagName = "font";	
		backgroundDiv.data = labelStyles;
		backgroundDiv.color = bgColor;				
		backgroundDiv.href = buttonset;
		backgroundDiv.typeface = barcolor;
		backgroundDiv.setFontName(row);			
		GraphicsUtil.setPaintTypeface(backgroundDiv.typeface, backgroundDiv.nativeView);
		nodeSet.add(backgroundDiv);			
	}
	
	public static int layoutText(int width, int height, byte lang, final Viewport holder, final Frame element,
			Object school) {
		String newline = "\n";
		// Children are cleared first because this method rebuilds them all on each layout.
		element.children.clear();
		if (element.tag != null) {
			String[] memberIds = StringUtil.split(element.tag, newline);
			if (memberIds != null) {
				// Character ranges of the wrapped lines, with line breaks between them
				List wordOrder = new ArrayList();
				int end = 0;
				byte alignment = lang;
				for (int l = 0; l < memberIds.length; l++) {
					List temp = new ArrayList();

					// Wrap this line to the available width
					TextWrapper transformer = TextWrapper.create();
					transformer.wrapRanges(temp, memberIds[l], width, height, element.data, 0, true, true, element.nativeView);

					// Shift the ranges by the offset of this line in the whole text
					for (int k = 0; k < temp.size(); k++) {
						int[] component = (int[]) temp.get(k);
						// Wrapped ranges refer to their own line; adding the running offset turns
						// them into indices into element.tag. Lines "ab" and "cd" start at 0 and
						// 3.
						component[0] += end;
						component[1] += end;
						wordOrder.add(component);
					}

					// The separator's length is counted since split drops it from the pieces.
					end = end + memberIds[l].length()
							+ newline.length();

					// Keep a break between lines, except after the last one
					if (l != memberIds.length - 1) {
						wordOrder.add(newline);
					}
				}

				// Make sure at least one (empty) line is laid out
				if (wordOrder.size() == 0 && (alignment == 0 || alignment == 3)) {
					wordOrder.add("");
				} else if (element.children.size() == 0) {
					wordOrder.add("");
				}
				boolean first = true;
				StringItem lastLine = null;

				for (int l = 0; l < wordOrder.size(); l++) {
					Object div = wordOrder.get(l);
					if (div instanceof String && ((String) div).equals(newline)) {
						// A line break ends the current line of the holder
						if (holder instanceof Paragraph) {
							((Paragraph) holder).lineBuffer.flush();							
						} else if (holder instanceof XmlDocument) {
							((XmlDocument) holder).lineBuffer.flush();
						}
					} else {
						int[] info = null;
						// A String entry that is not the separator, such as the empty line just
						// added, fails the cast and becomes the range 0..0, an empty substring.
						try {
							info = (int[]) wordOrder.get(l);
						} catch (Exception e) {
							info = new int[2];
							info[0] = 0;
							info[1] = 0;
						}

						StringItem bullet = new StringItem();
						String foreign = element.tag.substring(info[0],info[1]);
						bullet.setData(element.data);
						bullet.paint = GraphicsUtil.copyPaint(element.nativeView);												
						bullet.setText(foreign);
						bullet.setEnabled(element.isEnabled());
						// A color of -1 means none was set; the kind then chooses a default, and
						// other kinds leave the color unset.
						if (element.color == -1) {
							// No color of its own: the color follows the element's kind
							if (element.kind == 1) {
								bullet.setBackgroundColor(Defaults.primaryBgColor);
							} else if (element.kind == 2) {
								bullet.setBackgroundColor(Defaults.defaultFontColor);
								if (element instanceof ToggleField) {
									bullet.setFocused(((ToggleField) element).isChecked());
								}
							} else if (element.kind == 0) {
								bullet.setBackgroundColor(Defaults.defaultFontColor);
							}
						} else {
							bullet.setBackgroundColor(element.color);
						}
						bullet.setHighlighted(true);
						bullet.textRange = info;
						bullet.viewport = holder;
						bullet.setOwner(element);
						if (first) {
							first = false;

							// The first line's height is at least the font size of its style
							bullet.setLayout(alignment);
							if (bullet.getLayout2() == 2) {
								ToggleField toggle = null;
								if (element instanceof ToggleField) {
									toggle = (ToggleField) element;
									bullet.setTextAlignment(toggle.getState());
								}
								if (toggle != null && toggle.getState() == 2) {
									int mainWidth = 0;
									if(GraphicsUtil.getFontSize(element.data) >  Resources.getLargeFont().getSize()){
										mainWidth = GraphicsUtil.getFontSize(element.data);
										bullet.preferredWidth = mainWidth;
										bullet.setTextRange(mainWidth);
									}else{
										mainWidth = Resources.getLargeFont().getSize();
										bullet.preferredWidth = mainWidth;
										bullet.setTextRange(mainWidth);
									}
									
								} else {
									int mainWidth = 0;
									if (GraphicsUtil.getFontSize(element.data) > Resources.getNormalFont().getSize()){
										mainWidth = GraphicsUtil.getFontSize(element.data);
										bullet.preferredWidth = mainWidth;
										bullet.setTextRange(mainWidth);
									}else{
										mainWidth = Resources.getNormalFont().getSize();
										bullet.preferredWidth = mainWidth;
										bullet.setTextRange(mainWidth);
									}									
								}
							}
							if (bullet.getLayout2() == 1) {
								ToggleField toggle = null;
								if (element instanceof ToggleField) {
									toggle = (ToggleField) element;
									bullet.setTextAlignment(toggle.getState());
								}
								if (toggle != null && toggle.getState() == 2) {
									int mainWidth = 0;
									if (GraphicsUtil.getFontSize(element.data) > Resources.getBoldFont().getSize()){
										mainWidth = GraphicsUtil.getFontSize(element.data);
										bullet.preferredWidth = mainWidth;
										bullet.setTextRange(mainWidth);
									}else{
										mainWidth = Resources.getBoldFont().getSize();
										bullet.preferredWidth = mainWidth;
										bullet.setTextRange(mainWidth);
									}										
								} else {
									int mainWidth = 0;
									if (GraphicsUtil.getFontSize(element.data) > Resources.getSmallFont().getSize()){
										mainWidth = GraphicsUtil.getFontSize(element.data);
										bullet.preferredWidth = mainWidth;
										bullet.setTextRange(mainWidth);
									}else{
										mainWidth = Resources.getSmallFont().getSize();
										bullet.preferredWidth = mainWidth;
										bullet.setTextRange(mainWidth);
									}									
								}
							}
							int bulletHeight = bullet.measureHeight();
							bullet.updateHeight(bulletHeight);							
						} else if (l == element.children.size() -1) {							
						}				
						// Overrides the unconditional true set above: only alignments 1 and 2 stay
						// highlighted.
						bullet.setHighlighted(alignment == 1 || alignment == 2);

						if (alignment == 3) {
							bullet.setLayout(alignment);
						}
						
						// Place the line in the holder's flow
						width = holder.placeItem(bullet);					

						element.children.add(bullet);
					
						// Lines are selectable only when the element has a click URL or the
						// alignment is 1 or 2.
						if ((element.getClickUrl() == null) && (alignment != 1 && alignment != 2)) {
							bullet.setSelectable(false);
						} else {						
							if (element.getClickUrl() != null) {
								bullet.setLabel(element.getClickUrl());
								bullet.target = element.getTarget();
							}
							bullet.setInteractive(true);
							bullet.setLineCount(wordOrder.size());
							
							// Link the lines of one element to each other
							bullet.previousSibling = lastLine;
							if(lastLine != null)lastLine.nextSibling = bullet;

							bullet.setContainer(element.parent3);
							if (element instanceof ToggleField) {
								bullet.setFocused(((ToggleField) element).isChecked());
							}
							bullet.setSelectable(element.isSelectable());
						}
						
						// A paragraph limited to one line ends with an ellipsis
						try{
							if (holder instanceof Paragraph) {
								Paragraph holder2 = (Paragraph) holder;
								String checkEdges = holder2.checkVerticalEdges();
								// After the ellipsis replaces this line, the loop stops, so later
								// lines are neither placed nor linked.
								if("1".equals(checkEdges) && holder2.isSlackZone() && wordOrder.size() > 2){
									holder2.replaceEllipsis(bullet, "\u2026");
									break;
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						lastLine = bullet;																				
					}
				}
				if (!(element instanceof ToggleField)) {
					element.focusLast();
				}
			}
		}
		return width;
	}
	
	public static int parseWidth(String val, BaseWidget dom) {
		if (val == null || "".equals(val)) {
			dom.widthIsPercent = false;
		} else {						
			// The width may be given in pixels or as a percent of the available width.
			try {
				// Set before parsing and cleared again if parsing throws; it stays true for pixel
				// values too, with widthPercentValue -1 telling them apart.
				dom.widthIsPercent = true;
				if(val.endsWith("%")){
					dom.widthPercentValue = parseNumber(val.substring(0, val.lastIndexOf("%")),-1);
					// Percent widths are truncated: 50% of 301 gives 150.
					dom.width = (int)(getContentWidth((Node2)dom)*dom.widthPercentValue/100.0f);
				}else{
					dom.widthPercentValue = -1.0f;
					if(StringUtil.endsWith(val, "px")){
						dom.width = (int) parseNumber(val.substring(0, val.length() - 2),0);
					}else{
						dom.width = (int) parseNumber(val,0);
					}
				}

				dom.widthValue = dom.width;
				dom.setWidth(dom.width);
			} catch (Exception ignorable) {								
				dom.widthIsPercent = false;
			}
		}
		return dom.width;
	}

	public static int parseHeight(String val, BaseWidget dom) {
		if (val == null || "".equals(val)) {
			dom.heightIsPercent = false;
		} else {			
			try {
				dom.heightIsPercent = true;
				if(val.endsWith("%")){
					dom.heightPercentValue = parseNumber(val.substring(0, val.lastIndexOf("%")),-1);
					// Percent heights are rounded up instead: 50% of 301 gives 151.
					dom.setHeight((int)Math.ceil(getContentHeight(dom)*dom.heightPercentValue/100.0f));	
				}else{				
					dom.heightPercentValue = -1.0f;
					if (StringUtil.endsWith(val,"px")) {
						dom.setHeight((int)parseNumber(val.substring(0, val.length() - 2),0));
					} else {
						dom.setHeight((int)parseNumber(val,0));
					}
				}
				
				dom.heightValue = dom.getHeight();				
			} catch (Exception ignorable) {								
				// Parse failure clears widthIsPercent, not heightIsPercent, and the returned
				// heightValue stays whatever it was before.
				dom.widthIsPercent = false;
			}
		}
		return dom.heightValue;
	}
	
	public static void setFontFamily(Container2 dom, String val) {
		String[] vals = StringUtil.splitTokens(val, ",");
		// Only the first family in a comma list is kept, trimmed.
		if (vals == null || "".equals(val)) {
			dom.fontFamily = Defaults.defaultFontFamily;
		} else {
			dom.fontFamily = StringUtil.trim(vals[0]);
		}
	}

	public static void setBackgroundMode(Container2 dom, String val) {
		if (LanguageManager.centerKey.equals(val)) {
			dom.styleType = 1;
			dom.backgroundRepeat = LanguageManager.centerKey;
		} else if ("tile".equals(val) || LanguageManager.repeatKey.equals(val)) {
			dom.styleType = 2;
			dom.backgroundRepeat = LanguageManager.repeatKey;
		} else if ("stretching".equals(val) || LanguageManager.stretchKey.equals(val)) {
			// Matching the stretch key stores the stretching key, which may differ from the value
			// matched.
			dom.styleType = 3;
			dom.backgroundRepeat = LanguageManager.stretchingKey;
		} else if (LanguageManager.widthTopKey.equals(val)) {
			dom.styleType = 4;
			dom.backgroundRepeat = LanguageManager.widthTopKey;
		} else if (LanguageManager.widthMiddleKey.equals(val)) {
			dom.styleType = 5;
			dom.backgroundRepeat = LanguageManager.widthMiddleKey;
		}  else if (LanguageManager.widthBottomKey.equals(val)) {
			dom.styleType = 6;
			dom.backgroundRepeat = LanguageManager.widthBottomKey;
		} else if (LanguageManager.heightLeftKey.equals(val)) {
			dom.styleType = 7;
			dom.backgroundRepeat = LanguageManager.heightLeftKey;
		} else if (LanguageManager.heightCenterKey.equals(val)) {
			dom.styleType = 8;
			dom.backgroundRepeat = LanguageManager.heightCenterKey;
		}  else if (LanguageManager.heightRightKey.equals(val)) {
			dom.styleType = 9;
			dom.backgroundRepeat = LanguageManager.heightRightKey;
		}
		else if (LanguageManager.showAllKey.equals(val)) {
			dom.styleType = 10;
			dom.backgroundRepeat = LanguageManager.showAllKey;
			
		}
		 else {
			dom.styleType = dom.getDefaultSelection();
			dom.backgroundRepeat = dom.getTypeName();
		}
		
		// The vertical and horizontal repeats take the chosen mode only while they are still
		// unset.
		if(StringUtil.isNull(dom.verticalRepeat)){
			dom.verticalRepeat = dom.backgroundRepeat;
		}
		if(StringUtil.isNull(dom.horizontalRepeat)){
			dom.horizontalRepeat = dom.backgroundRepeat;
		}
	}
	
}
