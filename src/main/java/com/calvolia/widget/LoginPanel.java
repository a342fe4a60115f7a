/*
 * Builds a login form in three rows of rowHeight, holding username and password fields with
 * labels, separators between rows, and save-password and auto-login check items, with login and
 * reset buttons below. The panel is widthPercent of the given width, centred by equal side
 * margins. The login button, handleEnter when MainApplication.paused is set, and autoLogin when
 * auto-login is checked all call doLoginWith. That method checks the fields, gathers the page's
 * collected nodes, and sends everything to the command processor as command 100. componentClick
 * keeps the two check items consistent, and updateHeight redoes the layout for a new width.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.settings.AppSettings;

import java.util.Vector;

public class LoginPanel extends Container2 implements ClickListener, Checkable 
{
	private static int rowHeight = Config.baseHeight + Config.scale*15;
	private static int widthPercent = 75; 
	/**
	 * Static and computed from screen width at class load; updateHeight overwrites it for every
	 * instance.
	 */
	private static int panelWidth =  Config.screenWidth * widthPercent / 100;
	private final static int labelWidth = Config.scale*12;
	private final static int gap = Config.scale*5;
	public final static int spacing = Config.scale*7;
	
	private InputField passwordField = null;
	private NumberField separatorTop = null;
	private NumberField separatorBottom = null;
	private StringItem autoLoginBox = null;
	
	private TextListView usernameLabel;
	private InputField usernameField;
	private TextListView passwordLabel;
	private StringItem savePasswordBox;
	private TextItem loginButton;
	private TextItem registerButton;

	public LoginPanel(int w)
	{
		super(panelWidth, rowHeight*3, false);

		// Runs first so marginLeft is set before the constructor reads it into left.
		layoutFields(w);

		this.background = Resources.getLoginBgImage();
		this.backgroundDown = Resources.getLoginBgImage();
		this.backgroundFocus = Resources.getLoginBgImage();
		this.backgroundRepeat = LanguageManager.patch9Key;

		this.backgroundFocusRepeat = LanguageManager.patch9Key;
		
		// This local shadows the static field and is taken from w rather than from screen width.
		int panelWidth = widthPercent * w / 100;
		
		int left = marginLeft;

		int usernameLabelWidth = 0;
		{
			GraphicsUtil.setFontSizeCode(font, 0);
			// Label width is the gap plus the text width, capped at half the panel: with panel 300
			// and a 200-pixel label it is 150, and the field gets 300-150-labelWidth.
			usernameLabelWidth = gap + GraphicsUtil.measureTextWidth(font, LanguageManager.userNameLabel,renderContext);
			if(usernameLabelWidth>panelWidth/2){
				usernameLabelWidth = panelWidth/2;
			}
			int usernameFieldWidth = panelWidth - usernameLabelWidth - labelWidth;
			usernameLabel = new TextListView(LanguageManager.userNameLabel,usernameLabelWidth,1);
			usernameLabel.setLeft(labelWidth+left);
			
			usernameField = new InputField(usernameFieldWidth, 256, 0);
			usernameField.showPlaceholder = false;
			usernameField.setPendingValue("tfusername");
			usernameField.hintText= LanguageManager.errorUsername;
			usernameField.setLeft(labelWidth+left+usernameLabelWidth);
			// Centres the field within the first row.
			usernameField.setTop((rowHeight-usernameField.getWidth())/2);
			
			// The +1 rounds an odd difference up: row 50 and label 31 give a top of 10 rather than
			// 9.
			usernameLabel.setTop((rowHeight-usernameLabel.getWidth()+1)/2);
			
			usernameField.getHeight();
		}
		
		{			
			passwordLabel = new TextListView(LanguageManager.passwordLabel,usernameLabelWidth,1);
			passwordLabel.setLeft(labelWidth+left);
			
			// Same widths as the username row so both fields line up.
			passwordField = new InputField(panelWidth - usernameLabelWidth - labelWidth, 256, 65536);
			passwordField.showPlaceholder = false;
			passwordField.setPendingValue("tfpassword");
			passwordField.setLeft(labelWidth+left+usernameLabelWidth);
			passwordField.setTop(rowHeight+(rowHeight - passwordField.getWidth())/2);
			passwordField.hintText= LanguageManager.errorPassword;
			
			passwordLabel.setTop(rowHeight+(rowHeight-passwordLabel.getWidth()+1)/2);
		}
		{
			savePasswordBox = new StringItem();
			savePasswordBox.setListener(this);
			savePasswordBox.setData(font);
			savePasswordBox.setPreferredWidth(GraphicsUtil.getFontSize(GraphicsUtil.createDefaultTextStyle()));
			savePasswordBox.name = "savepass";
			
			savePasswordBox.setLeft(labelWidth+left);
			savePasswordBox.normalizeUrl(LanguageManager.rememberPassword);
			// Third row, offset by two row heights.
			savePasswordBox.setTop(rowHeight*2+(rowHeight-savePasswordBox.getWidth())/2);
			savePasswordBox.setHighlighted(true);
			savePasswordBox.setInteractive(true);
			savePasswordBox.setLayout((byte) 1);
		}
		
		{
			autoLoginBox = new StringItem();
			autoLoginBox.setListener(this);
			autoLoginBox.setData(font);
			// Copies the save box's size so both check items match; it sits in the right half of
			// the panel.
			autoLoginBox.preferredWidth = savePasswordBox.preferredWidth;
			autoLoginBox.setWidth(savePasswordBox.getWidth());
			autoLoginBox.setLeft(left*2+panelWidth/2+labelWidth);
			autoLoginBox.normalizeUrl(LanguageManager.autoLogin);
			autoLoginBox.setTop(savePasswordBox.getTop());
			autoLoginBox.setHighlighted(true);
			autoLoginBox.setInteractive(true);
			autoLoginBox.setLayout((byte)1);
		}
		
		if(AppSettings.mirrorLayout){
			savePasswordBox.setTextAlignment((byte)2);
			autoLoginBox.setTextAlignment((byte)2);
		}else{
			savePasswordBox.setTextAlignment((byte)1);
			autoLoginBox.setTextAlignment((byte)1);
		}
		
		
		
		loginButton = new TextItem(LanguageManager.loginButton);
		// Centres the login button in the left half.
		loginButton.setLeft((panelWidth/2-loginButton.getHeight())/2+left);
		loginButton.setTop(rowHeight*3+spacing);
		loginButton.setListener(this);
		
		registerButton = new TextItem(LanguageManager.resetButton);
		registerButton.setLeft(getHeight()/2+left+(getHeight()/2-loginButton.getHeight())/2);
		registerButton.setTop(loginButton.getTop());
		registerButton.setState((byte) 2);
		
		int contentHeight = 0;
		
		// Content height is the login button's outer width, its inner top and one spacing, stored
		// through setWidth.
		contentHeight = loginButton.getOuterWidth() + loginButton.getInnerTop()+spacing;
		
		this.setWidth(contentHeight);
		
		{
			// Separators sit on the row boundaries at one and two row heights.
			separatorTop = new NumberField();
			separatorBottom = new NumberField();
			separatorTop.setHeight(getHeight());
			separatorTop.setLeft(left);
			separatorTop.setTop(rowHeight);
			separatorBottom.setHeight(getHeight());
			separatorBottom.setLeft(left);
			separatorBottom.setTop(rowHeight*2);
		}
		
		appendChild(usernameLabel);
		appendChild(usernameField);
		appendChild(separatorTop);
		appendChild(passwordLabel);
		appendChild(passwordField);
		appendChild(separatorBottom);

		appendChild(savePasswordBox);
		appendChild(autoLoginBox);
		
		appendChild(loginButton);
		appendChild(registerButton);	
		
		setFocusable(true);
		
		this.edgeAction = 2;
		this.navMode = 2;
		this.needsLayout = true;		
	}

	public TextItem getLoginButton(){
		return this.loginButton;
	}
	
	@Override
	public void onDraw(Object graphics)
	{
		super.onDraw(graphics);
	}

	/**
	 * Equal side margins centre the panel: width 400 with panelWidth 300 gives 50 on each side.
	 * The static panelWidth is used here, not the constructor's local value.
	 */
	private void layoutFields(int w)
	{
		int left = (w - panelWidth) / 2;
		setMarginLeft(left);
		setMarginRight(left);
		setOuterHeight(w);
		
	}

	
	public void doLogin(boolean clickLoginButton){
		Page currentPage = null;
		// currentPage stays null when the current frame is not a Page.
		BaseWindow frame = FrameManager.getCurrentFrame();
		if(frame instanceof Page){
			currentPage = (Page)frame;
		}
		doLoginWith(clickLoginButton, currentPage);
	}
	
	
	public void doLoginWith(boolean clickLoginButton, Page currentPage)
	{
		// The username is trimmed for this check, so spaces alone count as empty; the password is
		// checked untrimmed.
		if (usernameField.getInputText().trim().equals(""))
		{
			// Without a button click, empty input returns silently, with no message box.
			if(clickLoginButton)
			{
				UiManager manager = UiManager.getInstance();
				manager.messageBox.reset();
				manager.messageBox.setFirstButtonListener();
				UiManager.showMessage(manager.messageBox, MessageBox.title,
						LanguageManager.errorUsername, null, 0, (byte) 3, false, false, null);
			}
			return;
		}
		
		

		if (passwordField.getInputText().equals(""))
		{
			if(clickLoginButton)
			{
				UiManager manager = UiManager.getInstance();
				manager.messageBox.reset();
				manager.messageBox.setFirstButtonListener();
				UiManager.showMessage(manager.messageBox, MessageBox.title, LanguageManager.errorPassword, null, 0,
						(byte) 3, false, false, null);
			}
			return;
		}
		

		if (!clickLoginButton)
		{
			// Paths other than a button click log in only when save password is checked.
			if (!savePasswordBox.isFocused2())
			{
				return;
			}
		}

		Vector parameters = new Vector();
		
		boolean formVisited = fillParams(parameters, currentPage);
		
		int pageId = 0;
		if(currentPage != null){
			// A page id that does not parse becomes 0, as does a missing page.
			pageId = StringUtil.parseInt(currentPage.pageId, 0);
		}

		UiManager manager = UiManager.getInstance();
		// Argument order: username, password, "" when save password is checked or null when not,
		// collected parameters, the visited flag, the auto-login flag and the page id.
		manager.commandProcessor.processCmd(null, (byte) 100,
					new Object[]{ usernameField.getInputText(), passwordField.getInputText(),
							(savePasswordBox.isFocused2() ? "" : null), parameters,
							PlatformUtil2.boxBoolean(formVisited), PlatformUtil2.boxBoolean(autoLoginBox.isFocused2()),
							PlatformUtil2.boxInt(pageId)});

	}


	private boolean fillParams(Vector parameters, Page currentPage) {
		boolean formVisited = false;
		if(currentPage != null){
			// collectNodes' return value is the visited flag; with a null page the result is false
			// and no parameters are added.
			formVisited = currentPage.collectNodes();
			if(currentPage.collected!=null){
				int pSize = currentPage.collected.size();
				for(int i=0;i<pSize;i++){
					Object obj = currentPage.collected.elementAt(i);
					parameters.addElement(obj);
				}
			}
		}
		return formVisited;
	}

	public void onAttachedTo(Container2 container)
	{
		// Only an XmlDocument becomes parent2; other containers leave it as it was.
		if (container instanceof XmlDocument)
		{
			parent2 = (XmlDocument)container;
		}
	}

	public void setCredentials(String username, String password, boolean savePassword,boolean autoLogin)
	{
		usernameField.updateText(username);
		// The password and auto-login state are filled only when the password was saved; otherwise
		// only the save box is unchecked.
		if (savePassword)
		{
			savePasswordBox.setFocused(true);
			passwordField.updateText(password);
			autoLoginBox.setFocused(autoLogin);
		}
		else
		{
			savePasswordBox.setFocused(false);
		}
	}

	@Override
	public void updateHeight(int w)
	{
		// The layout is rebuilt only when w differs from the current height.
		if (height != w)
		{
			// Writes the static field first so layoutFields and the lines below use the new width.
			panelWidth = widthPercent * w / 100;
			layoutFields(w);			
			int labelHeight = 0;
			int usernameLabelWidth = 0;
			{
				usernameLabelWidth = gap + GraphicsUtil.measureTextWidth(font,LanguageManager.userNameLabel,renderContext);
				if(usernameLabelWidth>panelWidth/2){
					usernameLabelWidth = panelWidth/2;
				}
				labelHeight  = usernameLabelWidth;
				int usernameFieldWidth = panelWidth - usernameLabelWidth - labelWidth;
				
				// Children are placed from 0 here, not from the margin used in the constructor.
				usernameLabel.setLeft(labelWidth+0);
				usernameLabel.setHeight(labelHeight);
				
				usernameField.setLeft(labelWidth+0+usernameLabelWidth);
				usernameField.setTop((rowHeight-usernameField.getWidth())/2);
				
				usernameLabel.setTop((rowHeight-usernameLabel.getWidth())/2);
				usernameField.setHeight(usernameFieldWidth);
			}
			
			{			
				labelHeight  = usernameLabelWidth;
				
				passwordLabel.setHeight(labelHeight);
				passwordLabel.setLeft(labelWidth+0);
				
				
				
				passwordField.setLeft(labelWidth+0+usernameLabelWidth);
				passwordField.setTop(rowHeight+(rowHeight - passwordField.getWidth())/2);
				
				passwordLabel.setTop(rowHeight+(rowHeight-passwordLabel.getWidth())/2);
				passwordField.setHeight(panelWidth - usernameLabelWidth - labelWidth);
			}
			
			{
				// With direction "rtl" the save box starts at 0 and the auto-login box at the
				// middle plus labelWidth.
				if(StringUtil.isEqual((Object) "rtl", (Object) AppSettings.direction)){
					savePasswordBox.setLeft(0);
					autoLoginBox.setLeft(panelWidth/2+labelWidth);
				}else{
					savePasswordBox.setLeft(labelWidth + 0);
					autoLoginBox.setLeft(0*2+panelWidth/2+0+labelWidth);
				}
				CachedImage autoIcon =Resources.getCheckBoxBgDownImage();
				// A missing checkbox image counts as width 0, leaving the auto-login text the full
				// half width minus labelWidth.
				int iconLength  =(autoIcon!=null?autoIcon.getWidth():0);
				savePasswordBox.setTop(rowHeight*2+(rowHeight-savePasswordBox.getWidth())/2);
				savePasswordBox.setOuterHeight(panelWidth/2);
				savePasswordBox.setTextWithinWidth(LanguageManager.rememberPassword,panelWidth/2-labelWidth);
				
				autoLoginBox.setTop(savePasswordBox.getTop());
				autoLoginBox.setOuterHeight(panelWidth/2);				
				autoLoginBox.setTextWithinWidth(LanguageManager.autoLogin,panelWidth/2-labelWidth-iconLength);
			}
			
			{
				separatorTop.setLeft(0);
				separatorTop.setHeight(panelWidth);
				separatorTop.setTop(rowHeight);
				
				separatorBottom.setLeft(0);
				separatorBottom.setHeight(panelWidth);
				separatorBottom.setTop(rowHeight*2);
			}
			
			loginButton.setLeft((panelWidth/2-loginButton.getHeight())/2+0);
			loginButton.setTop(rowHeight*3+spacing);
			
			registerButton.setLeft(panelWidth/2+0+(panelWidth/2-loginButton.getHeight())/2);
			registerButton.setTop(loginButton.getTop());
		}
	}

	protected void drawBackgroundImage(Object graphics, CachedImage img, Object[] bounds, String imageUid, int[] scales,
			int[] offsets, int offsetX, int offsetY, int width, int height)
	{
		// Draws only when there is an image; the clip keeps the drawing inside the given bounds.
		if (img != null)
		{
			GraphicsUtil.clipCanvas(graphics,offsetX, offsetY, width, height);
			// The drawn height leaves out the login button's outer width and two spacings.
			super.drawBackgroundImage(graphics, img, bounds, imageUid, scales, offsets, offsetX, offsetY, width,
					height - getLoginButton().getOuterWidth()-spacing*2);
			GraphicsUtil.restoreCanvas(graphics);
		}
	}

	
		
	@Override
	public void componentClick(BaseWidget component,int x,int y,int eventType)
	{
		if (component != null)
		{
			if (component.equals(loginButton))
			{
				doLogin(true);
			}else if(component.equals(savePasswordBox))
			{
				// Unchecking save password also unchecks auto login.
				if(savePasswordBox!=null && !savePasswordBox.isFocused2()&&autoLoginBox!=null){
					autoLoginBox.setFocused(false);
				}
			}else if(component.equals(autoLoginBox)){
				// Checking auto login also checks save password.
				if(autoLoginBox!=null&&autoLoginBox.isFocused2() && savePasswordBox!=null){
					savePasswordBox.setFocused(true);
				}
			}
		}
	}

	public void resetFields()
	{
		if (usernameField != null)
		{
			// Both fields get back the pending values set in the constructor; both check items are
			// unchecked.
			usernameField.applyPending();
		}
		if (passwordField != null)
		{
			passwordField.applyPending();
		}
		if (savePasswordBox != null)
		{
			savePasswordBox.setFocused(false);
		}
		if (autoLoginBox != null)
		{
			autoLoginBox.setFocused(false);
		}
	}

	
	public String getTitle4()
	{
		return null;
	}
	
	public void setValue4(Object object) {
		
	}
	
	
	@Override
	public boolean handleEnter(boolean needsLayout, Page currentPage){
		Logger2.logMsc("isFromSms:"+MainApplication.paused);
		// Logs in only when MainApplication.paused is set; the flag is cleared on every call, and
		// needsLayout is returned unchanged.
		if(MainApplication.paused){
			doLoginWith(true, currentPage);
		}
		MainApplication.paused = false;
		return needsLayout;
	}

	public void autoLogin(Page currentPage) {
		if(autoLoginBox!=null && autoLoginBox.isFocused2()){
			doLoginWith(true, currentPage);
		}
	}
	
	
	
}
