package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import java.util.Hashtable;

public class ElementFactory {
    public static byte defaultKind = 0;
	public static void setFileIcon(BaseWidget2 iv, String fileName) {
		// The name is lowercased so that suffix matching ignores case. A null fileName throws
		// here.
		fileName = fileName.toLowerCase();
        // Matching is by suffix only, with no check for a dot. A name ending in "et" or "rm" (such
        // as "ticket") gets an icon type too. Order matters: earlier branches win, so "xhtml" is
        // caught by "html" before its own test.
        if(fileName.endsWith("gif") || fileName.endsWith("png") || fileName.endsWith("bmp") || fileName.endsWith("tif") ||
		        fileName.endsWith("tiff") || fileName.endsWith("icon") || fileName.endsWith("jpg") || fileName.endsWith("jpeg") ||
		        fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            setIconType(iv, 3);
        } else if(fileName.endsWith("doc") || fileName.endsWith("docx") || fileName.endsWith("rtf") || fileName.endsWith("wps")) {
            setIconType(iv, 1);
        } else if(fileName.endsWith("pdf")) {
            setIconType(iv, 2);
        } else if(fileName.endsWith("des") || fileName.endsWith("txt") || fileName.endsWith("vcf") || fileName.endsWith("ini") ||
                fileName.endsWith("csv") || fileName.endsWith("log")) {
            setIconType(iv, 4);
        } else if(fileName.endsWith("html") || fileName.endsWith("htm") || fileName.endsWith("shtml") ||
                fileName.endsWith("xhtml") || fileName.endsWith("mht")) {
            setIconType(iv, 5);
        } else if(fileName.endsWith("ppt") || fileName.endsWith("pps") || fileName.endsWith("dps") || fileName.endsWith("pptx")) {
            setIconType(iv, 6);
        } else if(fileName.endsWith("xls") || fileName.endsWith("xlsx") || fileName.endsWith("et")) {
            setIconType(iv, 7);
        } else if(fileName.endsWith("rar") || fileName.endsWith("zip") || fileName.endsWith("war") ||
                fileName.endsWith("jar") || fileName.endsWith("7z")) {
            setIconType(iv, 9);
        } else if(fileName.endsWith("wav") || fileName.endsWith("mp3") || fileName.endsWith("amr") || fileName.endsWith("wma")) {
            setIconType(iv, 11);
        } else if(fileName.endsWith("3gp") || fileName.endsWith("wmv") || fileName.endsWith("avi") ||
                fileName.endsWith("mp4") || fileName.endsWith("rm") || fileName.endsWith("rmvb") ||
                fileName.endsWith("mpg") || fileName.endsWith("mpeg") || fileName.endsWith("mov")) {
            setIconType(iv, 12);
        } else if (fileName.endsWith("directory")) {
            setIconType(iv, -1);
        } else if (fileName.endsWith("s2") || fileName.endsWith("s72") || fileName.endsWith("s92") || fileName.endsWith("sep") ||
	            fileName.endsWith("gw") || fileName.endsWith("gw2") || fileName.endsWith(".gd")) {
		    setIconType(iv, 13);
        } else if (fileName.endsWith("ceb")) {
            setIconType(iv, 14);
        } else if (fileName.endsWith("aip")) {
            setIconType(iv, 15);
        } else if (fileName.endsWith("xml") || fileName.endsWith("xsl")) {
	    	setIconType(iv, 16);
        }else{
	        setIconType(iv, 0);
        }
	}

	/**
	 * Scales the wrapped image in place to width x height. A null image is ignored.
	 */
	public static void applyParams(int width, int height, CachedImage image) {
		if (image != null) {
			image.setImage(ImageUtil.scaleImage(
					image.getImage(), width, height));
		}
	}


    /**
     * Sets the icon for a level code. NavItem widgets also keep the level. Levels 8 and 10 have
     * icons but setFileIcon never produces them. Unknown levels get the default icon.
     */
    public static void setIconType(BaseWidget2 iv, int level) {
		if(iv instanceof NavItem) {
			((NavItem)iv).level = level;
		}
		switch(level) {
		case -1:       //directory
			iv.setIcon(Resources.getDirectoryIcon());
        	break;
        case 1:        //word
        	iv.setIcon(Resources.getWordIcon());
        	break;
        case 2:        //pdf
        	iv.setIcon(Resources.getPdfIcon());
        	break;
        case 3:        //img
        	iv.setIcon(Resources.getImageIcon());
        	break;
        case 4:        //txt
        	iv.setIcon(Resources.getTextIcon());
        	break;
        case 5:        //html
        	iv.setIcon(Resources.getHtmlIcon());
        	break;
        case 6:        //ppt
			iv.setIcon(Resources.getPptIcon());
        	break;
        case 7:        //excel
			iv.setIcon(Resources.getExcelIcon());
        	break;
        case 8:
        	iv.setIcon(Resources.getKind8Icon());
        	break;
        case 9:        //archive
        	iv.setIcon(Resources.getArchiveIcon());
        	break;
        case 10:
        	iv.setIcon(Resources.getKind10Icon());
        	break;
        case 11:        //audio
        	iv.setIcon(Resources.getAudioIcon());
        	break;
        case 12:        //video
        	iv.setIcon(Resources.getVideoIcon());
        	break;
        case 13:
            iv.setIcon(Resources.getSymbianIcon());
            break;
        case 14:
            iv.setIcon(Resources.getCebIcon());
            break;
        case 15:
            iv.setIcon(Resources.getAipIcon());
            break;
        case 16:
            iv.setIcon(Resources.getXmlIcon());
            break;
        default:
        	iv.setIcon(Resources.getDefaultIcon());
	    }
    }

	/**
	 * Convert input type.
	 *
	 * @param inputType
	 *            the input type
	 * @return the resulting element and a status code
	 */
	public static Object[] convertInputType(Object page, Node2 element,
			String inputType) {
		// Each branch returns {element, code}: 1 means the element was rebuilt or updated, 0 means
		// it was updated in place with no replacement, -1 means no conversion applied.
		if (element instanceof TextItem) {
			TextItem textItem = (TextItem) element;
			if ("button".equals(inputType) || "submit".equals(inputType)
					|| "reset".equals(inputType)|| "image".equals(inputType)) {
				// Changing a button or image into submit/reset drops the old value, so the submit
				// label is not taken from it.
				if (("button".equals(textItem.inputType)|| "image".equals(textItem.inputType) )
						&& ("submit".equals(inputType) || "reset"
								.equals(inputType))) {
					textItem.value = null;
				}

				textItem.inputType = inputType;
				// Every button-like type shares the single CommandHandler instance.
				textItem.setCommandHandler(CommandHandler.getInstance());
				if ("button".equals(inputType) || "reset".equals(inputType)
						|| "submit".equals(inputType)) {
					// Button, reset and submit use appearance 5. Image uses appearance 14.
					textItem.setAppearance(5);
				}else if ("image".equals(inputType) ) {
					textItem.setAppearance(14);
				}
				textItem.setButtonType(parseButtonType(inputType));
				return new Object[] { textItem, 1 };
			} else if ("password".equals(inputType)
					|| "text".equals(inputType)) {
				// The new field's width argument scales with the screen. For example, a 240-pixel
				// screen gives 7200.
				InputField inp = new InputField(Config.screenWidth * 30);
				inp.inputType = inputType;
				if ("password".equals(inputType)) {
					// Password fields use input type 65536. Plain text uses 0.
					inp.setInputType(65536);
				}else{
					inp.setInputType(0);
				}
				inp.type = "input";
				inp.setEnabled(textItem.isEnabled());
				inp.setEnabled2(textItem.isEnabled2());
				inp.setEnabled3(textItem.isEnabled3());
				inp.setName(textItem.getName());
				inp.setValue(textItem.value);
				inp.id = textItem.id;
				replaceElement(page, textItem.parent, textItem, inp);
				return new Object[] { inp, 1 };
			} else if ("radio".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField(textItem.getText7(),
						(byte) 2);
				tf.inputType = inputType;
				tf.font = textItem.textModel.getFont();
				tf.fontColor = textItem.textModel.color;
				if (textItem.getName() != null) {
					tf.name = textItem.getName();
				} else {
					// Radios need a name to be grouped, so a missing name is replaced by
					// "UNNAMED".
					tf.name = "UNNAMED";
				}
				tf.type = "input";
				tf.value = textItem.value;
				tf.id = textItem.id;
				// Converted toggles always start unchecked, and the pending value reflects that as
				// "false".
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(textItem.isEnabled2());
				tf.setEnabled(textItem.isEnabled());
				replaceElement(page, textItem.parent, textItem, tf);
				return new Object[] { tf, 1 };
			} else if ("checkbox".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField(textItem.getText7(),
						(byte) 1);
				tf.font = textItem.textModel.getFont();
				tf.inputType = inputType;
				tf.fontColor = textItem.textModel.color;
				tf.name = textItem.getName();
				tf.type = "input";
				tf.value = textItem.value;
				tf.id = textItem.id;
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(textItem.isEnabled2());
				tf.setEnabled(textItem.isEnabled());
				replaceElement(page, textItem.parent, textItem, tf);
				return new Object[] { tf, 1 };
			}else if ("hidden".equals(inputType)) {
				HiddenInput hiddenInput = new HiddenInput();
				hiddenInput.id = textItem.id;
				hiddenInput.name = textItem.name;
				hiddenInput.value = textItem.getValue();
				replaceElement(page, textItem.parent, textItem,
						hiddenInput);
				return new Object[] { hiddenInput, 1 };
			}
		} else if (element instanceof InputField) {

			InputField inp = (InputField) element;
			if ("button".equals(inputType) || "submit".equals(inputType)
					|| "reset".equals(inputType)|| "image".equals(inputType)) {
				// The new button starts with empty text. Only submit carries over the field's
				// value.
				TextItem button = new TextItem("");
				button.setEnabled(inp.isEnabled());
				button.setEnabled2(inp.isEnabled2());
				button.setEnabled3(inp.isEnabled3());
				button.type = "input";
				button.setName(inp.getName());
				if ("submit".equals(inputType)) {
					button.value = inp.getValue();
				}

				// Both appearance checks run, but the branches are exclusive, so only one of them
				// applies for any type.
				if ("image".equals(inputType)) {
					button.setAppearance(14);
				}
				if ("button".equals(inputType) || "reset".equals(inputType)
						|| "submit".equals(inputType)) {
					button.setAppearance(5);
				}

				button.inputType = inputType;
				button.id = inp.id;
				button.setCommandHandler(CommandHandler.getInstance());
				button.setButtonType(parseButtonType(inputType));
				replaceElement(page, inp.parent, inp, button);
				return new Object[] { button, 1 };
			} else if ("password".equals(inputType)
					|| "text".equals(inputType)) {
				// Text and password stay the same InputField. Only the mode changes and the
				// display is refreshed, so status 0 is returned and replaceElement is not called.
				inp.inputType = inputType;
				if ("password".equals(inputType)) {
					inp.setInputType(65536);
				}else{
					inp.setInputType(0);
				}
				inp.setTextValue((String) inp.getValue());
				inp.updateDisplayText();
				return new Object[] { inp, 0 };

			} else if ("radio".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField("",
						(byte) 2);
				if (inp.getName() != null) {
					tf.name = inp.getName();
				} else {
					tf.name = "UNNAMED";
				}
				tf.inputType = inputType;
				tf.type = "input";
				tf.font = GraphicsUtil.createDefaultTextStyle();
				tf.value = inp.getValue();
				tf.id = inp.id;
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(inp.isEnabled2());
				tf.setEnabled(inp.isEnabled());
				replaceElement(page, inp.parent, inp, tf);
				return new Object[] { tf, 1 };
			} else if ("checkbox".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField("",
						(byte) 1);
				tf.name = inp.getName();
				tf.inputType = inputType;
				tf.type = "input";
				tf.font = GraphicsUtil.createDefaultTextStyle();
				tf.value = inp.getValue();
				tf.id = inp.id;
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(inp.isEnabled2());
				tf.setEnabled(inp.isEnabled());
				replaceElement(page, inp.parent, inp, tf);
				return new Object[] { tf, 1 };
			}else if ("hidden".equals(inputType)) {
				HiddenInput hiddenInput = new HiddenInput();
				hiddenInput.id = inp.id;
				hiddenInput.inputType = inputType;
				hiddenInput.name = inp.name;
				hiddenInput.value = inp.getValue();
				replaceElement(page, inp.parent, inp,
						hiddenInput);
				return new Object[] { hiddenInput, 1 };
			}
		} else if (element instanceof ToggleField) {
			ToggleField tf = (ToggleField) element;
			if ("button".equals(inputType) || "submit".equals(inputType)
					|| "reset".equals(inputType)|| "image".equals(inputType)) {
				TextItem button = new TextItem(tf.label);
				button.setEnabled(tf.isEnabled());
				button.setEnabled2(tf.isEnabled2());
				button.type = "input";
				button.setName(tf.getName());
				button.inputType = inputType;
				button.textModel.setFont(tf.font);
				button.textModel.color = tf.fontColor;
				button.id = tf.id;
				if ("image".equals(inputType)) {
					button.setAppearance(14);
				}
				if ("button".equals(inputType) || "reset".equals(inputType)
						|| "submit".equals(inputType)) {
					button.setAppearance(5);
				}
				if ("submit".equals(inputType)) {
					button.value = tf.value;
				}
				button.setCommandHandler(CommandHandler.getInstance());
				
				button.setButtonType(parseButtonType(inputType));
				replaceElement(page, tf.parent, tf, button);
				// A radio named "UNNAMED" got that name only as a placeholder. The name is cleared
				// after replaceElement has already updated the radio groups.
				if (tf.type3 == 2 && "UNNAMED".equals(tf.getName()) ) {
					button.setName(null);
				}
				return new Object[] { button, 1 };
			} else if ("password".equals(inputType)
					|| "text".equals(inputType)) {
				InputField inp = new InputField(Config.screenWidth * 30);
				inp.inputType = inputType;
				// Text conversion here sets no input type. Only password calls setInputType.
				if ("password".equals(inputType)) {
					inp.setInputType(65536);
				}
				inp.type = "input";
				inp.setEnabled(tf.isEnabled());
				inp.setEnabled2(tf.isEnabled2());
				inp.setName(tf.getName());
				inp.value = tf.value;
				inp.id = tf.id;
				inp.setTextValue((String) tf.value);
				replaceElement(page, tf.parent, tf, inp);
				if (tf.type3 == 2 && "UNNAMED".equals(tf.getName()) ) {
					inp.setName(null);
				}
				return new Object[] { inp, 1 };
			} else if ("radio".equals(inputType)) {
				// Replace the node
				if (tf.inputType.equals("checkbox")) {
					ToggleField tf1 = new ToggleField(tf.label,
							(byte) 2);
					tf1.inputType = inputType;
					tf1.font = tf.font;
					tf1.fontColor = tf.fontColor;
					tf1.name = tf.getName();
					if (tf.getName() != null) {
						tf1.name = tf.getName();
					} else {
						tf1.name = "UNNAMED";
					}
					tf1.type = "input";
					tf1.value = tf.value;
					tf1.id = tf.id;
					tf1.setChecked(false);
					// The pending value copies the old checked state while the new toggle itself
					// stays unchecked.
					tf1.setPendingValue(String.valueOf(tf.isChecked()));
					tf1.setEnabled2(tf.isEnabled2());
					tf1.setEnabled(tf.isEnabled());
					replaceElement(page, tf.parent, tf, tf1);
					return new Object[] { tf1, 1 };
				}
				else {
					return new Object[] { tf, -1 };
				}
			} else if ("checkbox".equals(inputType)) {
				// Replace the node
				if (tf.inputType.equals("radio")) {
					ToggleField tf1 = new ToggleField(tf.label,
							(byte) 1);
					tf1.font = tf.font;
					tf1.inputType = inputType;
					tf1.fontColor = tf.fontColor;
					tf1.name = tf.getName();
					tf1.type = "input";
					tf1.value = tf.value;
					tf1.id = tf.id;
					tf1.setChecked(false);
					tf1.setPendingValue(String.valueOf(tf.isChecked()));
					tf1.setEnabled2(tf.isEnabled2());
					tf1.setEnabled(tf.isEnabled());
					replaceElement(page, tf.parent, tf, tf1);
					if (tf.type3 == 2 && "UNNAMED".equals(tf.getName()) ) {
						tf1.setName(null);
					}
					return new Object[] { tf1, 1 };
				}
				else {
					return new Object[] { tf, -1 };
				}
			}else if ("hidden".equals(inputType)) {
				HiddenInput hiddenInput = new HiddenInput();
				hiddenInput.id = tf.id;
				hiddenInput.name = tf.name;
				hiddenInput.value = tf.value;
				replaceElement(page, tf.parent, tf, hiddenInput);
				if (tf.type3 == 2 && "UNNAMED".equals(tf.getName()) ) {
					hiddenInput.setName(null);
				}
				return new Object[] { hiddenInput, 1 };
			}
		} else if (element instanceof HiddenInput) {
			HiddenInput hiddenInput = (HiddenInput) element;
			if ("button".equals(inputType) || "submit".equals(inputType)
					|| "reset".equals(inputType)|| "image".equals(inputType)) {
				TextItem button = new TextItem("");
				button.setEnabled(hiddenInput.isEnabled());
				button.setEnabled2(hiddenInput.isEnabled2());
				button.type = "input";
				button.setName(hiddenInput.getName());
				button.inputType = inputType;
				button.textModel.setFont(GraphicsUtil.createDefaultTextStyle());
				button.id = hiddenInput.id;
				if ("submit".equals(inputType)) {
					button.value = hiddenInput.value;
				}

				if ("image".equals(inputType)) {
					button.setAppearance(14);
				}
				if ("button".equals(inputType) || "reset".equals(inputType)
						|| "submit".equals(inputType)) {
					button.setAppearance(5);
				}
				button.setCommandHandler(CommandHandler.getInstance());
				button.setButtonType(parseButtonType(inputType));

				replaceElement(page, hiddenInput.parent, hiddenInput,
						button);
				return new Object[] { button, 1 };
			} else if ("password".equals(inputType)
					|| "text".equals(inputType)) {
				InputField inp = new InputField(Config.screenWidth * 30);
				inp.inputType = inputType;
				if ("password".equals(inputType)) {
					inp.setInputType(65536);
				}
				inp.type = "input";
				inp.text = "";
				inp.setEnabled(hiddenInput.isEnabled());
				inp.setEnabled2(hiddenInput.isEnabled2());
				inp.setName(hiddenInput.getName());
				inp.setFont(GraphicsUtil.createDefaultTextStyle(),
						inp.renderContext);
				inp.id = hiddenInput.id;
				inp.setTextValue((String) hiddenInput.value);
				replaceElement(page, hiddenInput.parent, hiddenInput, inp);
				return new Object[] { inp, 1 };
			} else if ("radio".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField("",
						(byte) 2);
				if (hiddenInput.getName() != null) {
					tf.name = hiddenInput.getName();
				} else {
					tf.name = "UNNAMED";
				}
				tf.inputType = inputType;
				tf.type = "input";
				tf.value = hiddenInput.getValue();
				tf.id = hiddenInput.id;
				tf.font = GraphicsUtil.createDefaultTextStyle();
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(hiddenInput.isEnabled2());
				tf.setEnabled(hiddenInput.isEnabled());
				replaceElement(page, hiddenInput.parent, hiddenInput, tf);
				return new Object[] { tf, 1 };
			} else if ("checkbox".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField("",
						(byte) 1);
				tf.name = hiddenInput.getName();
				tf.inputType = inputType;
				tf.type = "input";
				tf.value = hiddenInput.getValue();
				tf.id = hiddenInput.id;
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(hiddenInput.isEnabled2());
				tf.setEnabled(hiddenInput.isEnabled());
				tf.font = GraphicsUtil.createDefaultTextStyle();
				tf.value = hiddenInput.getValue();
				replaceElement(page, hiddenInput.parent, hiddenInput, tf);
				return new Object[] { tf, 1 };
			}else if ("hidden".equals(inputType)) {
				return new Object[] { hiddenInput, 1 };
			}
		}
		// Element types or input types not handled above come back unchanged with -1.
		return new Object[] { element, PlatformUtil2.boxInt(-1) };
	}
	
	/**
	 * Replace an element in the parent container and keep the page's radio
	 * groups in step.
	 */
	private static void replaceElement(Object page, Node2 parent, Node2 old,
			Node2 neo) {
		// A null parent skips the tree update, but radio group bookkeeping still runs.
		if (parent != null) {
			// PagedScrollContainer keeps its children in listeners. This branch is checked before
			// Container, so the subtype comes first. If old is absent, indexOf gives -1 and the
			// removal throws.
			if (parent instanceof PagedScrollContainer) {
				PagedScrollContainer c = (PagedScrollContainer) parent;
				int idx = c.listeners.indexOf(old);
				c.listeners.removeElementAt(idx);
				c.listeners.insertElementAt(neo, idx);
				neo.parent = parent;
			} else if (parent instanceof Container) {
				Container c = (Container) parent;
				int idx = c.children.indexOf(old);
				// The replacement takes the old child's position, which keeps sibling order.
				c.children.set(idx, neo);
				neo.parent = parent;
			}
		}

		// Group bookkeeping happens only when page is a Page. Otherwise only the tree is updated.
		if (page instanceof Page) {
			Hashtable<String,ToggleGroup> groups = ((Page) page).radioGroups;
			// A radio's group is removed from the page's table under its old name, even if other
			// radios still share that name.
			if (old instanceof ToggleField && "radio".equals(old.inputType)) {
				if (groups.containsKey( old.getName() )) {
					groups.remove( old.getName() );
				}
			}

			// New radios join the group for their name, and a group is created on first use.
			// Radios without a name were given "UNNAMED" before this call, so they share one
			// group.
			if (neo instanceof ToggleField && "radio".equals(neo.inputType)) {
				if (groups.containsKey( neo.getName() )) {
					groups.get( neo.getName() )
							.addItem((ToggleField) neo);
				}
				else {
					ToggleGroup g = new ToggleGroup();
					groups.put( neo.getName() , g );
					g.addItem((ToggleField) neo);
				}
			}
		}
	}
	
	/**
	 * Bind the tag's event attributes to the element.
	 */
	public static void bindEvents(Object element, Object attributes) {
		// The onclick handler goes in textB and onLongClick goes in textC. Attributes that are
		// absent are stored as whatever getAttr returns for them.
		if (element != null && attributes != null && element instanceof Node2) {
			((Node2) element).textB = XmlHelper.getAttr(attributes,
					"onclick");
			((Node2) element).textC = XmlHelper.getAttr(
					attributes, "onLongClick");

			// A long-click handler is registered only when onLongClick is non-empty and the
			// element is a BaseWidget. The widget is its own handler.
			if(!StringUtil.isEmpty((Object)(((Node2) element).textC)) && element instanceof BaseWidget) {
				((BaseWidget)element).setLongClickHandler((BaseWidget)element);
			}
			((Node2) element).styleSourceCopy = XmlHelper.getAttr(
					attributes, "onchange");
            ((Node2) element).styleSourceBackup = XmlHelper.getAttr(
                    attributes, "onfocus");
			((Node2) element).textA = XmlHelper.getAttr(attributes,
					"onblur");
            ((Node2) element).textD = XmlHelper.getAttr(attributes, "onEnterClick");
		}
	}
}
