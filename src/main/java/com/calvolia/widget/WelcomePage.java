/*
 * Shows a startup splash page built from a loading XML description. The constructor sets the
 * screen orientation, then parses the XML, which supplies a logo, a welcome description, vendor
 * text, a background image and flags for the logo and progress display. Each image is looked up in
 * stored files, then in application resources, then under the boot app's directory, and last at a
 * fallback path. The vendor text is wrapped into character ranges with y positions that onDraw
 * paints from the bottom up, while TaskEngine calls excute to step the progress animation. dispose
 * releases the images and progress view and removes the page from the task engine.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.MscAppController;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.DhXmlPullParser;
import org.xmlpull.v1.XmlPullParser;

public class WelcomePage extends Page {
	public static String welcomePath = null;	//初始画面的路径
	private static final int bottomGap = Config.spacing*10;//底部间隙
	public static String defaultOrientation = "normal";
	/**
	 * Stays -1 unless a parsed startwait attribute sets it; shared statically across instances.
	 */
	public static int startWait = -1;//启动等待时间
	/**
	 * Set to the construction time in milliseconds by each new page.
	 */
	public static long startTime = 0;//统计应用启动的时间
	public ProgressView progressView;
	private CachedImage logoImage;//LOGO图标
	private Object backgroundImage;
	/**
	 * Index into the progress sprite strip; excute keeps it in the range 0 to
	 * Component.frameCount-1.
	 */
	private int progressFrame;
	public String description;
	private String vendor;
	int width3 = Config.screenWidth;
	public boolean showProgress = false;
	boolean showLogo = true;

	/**
	 * Parallel to lineRanges: entry i is the y coordinate for the [start, end] vendor range at
	 * entry i of lineRanges.
	 */
	private ArrayList<Integer> linePositions = null;// 每行的y坐标
	private ArrayList<int[]> lineRanges = null;

	private String currentOrientation = "normal";

	public WelcomePage(String filePath, String pageName) {
		super(pageName, (byte) 17);
		
		startTime = System.currentTimeMillis();

		location = filePath;
		
		// Width takes the display height minus the status bar and height takes the screen width;
		// onDraw and layoutLines treat getWidth() as the vertical extent.
		setWidth(Config.displayHeight - Config.statusBarHeight);
		setHeight(Config.screenWidth);
		
		backgroundRepeat = LanguageManager.tileKey;

		normalizeUrl(defaultOrientation);

		// Both lists must exist before parseConfig runs, because it calls layoutLines, which
		// clears and refills them.
		lineRanges = new ArrayList<int[]>();
		linePositions = new ArrayList<Integer>();

		parseConfig(filePath, pageName);
	}

	@Override
	public void onDraw(Object g) {
		final int mleft = getScreenX();//左边距
		GraphicsUtil.setPaintColor(g, ColorTheme.commonBgColor, renderContext);
		GraphicsUtil.fillRect(g, mleft, 0, Config.screenWidth, getWidth(), renderContext);
		int titlePos = (getWidth() - Config.titleHeight - 4)/2;

		if (background != null) {
			drawBackground(g, 0, 0, getHeight(), getWidth());
		}

		/**
		 * 描述文字
		 */
		if (showLogo) {
			/**
			 * 有Logo
			 */
			// read once: the page switch's thread disposes this page (logoImage = null) while it may still draw
			final CachedImage logo = logoImage;
			if (logo != null) {
				// Centres the logo horizontally and puts its middle at one third of getWidth();
				// e.g. a 100-pixel-high logo with a 900 extent gets y = 300 - 50 = 250.
				final int x = (Config.screenWidth - logo.getWidth()) / 2;
				final int y = getWidth() * 1 / 3 - logo.getHeight() / 2;
				GraphicsUtil.drawImage(g, logo.getImage(), x, y, 0);
			} else {
				/**
				 * 无logo
				 */
				GraphicsUtil.setPaintColor(g, ColorTheme.fontColor, renderContext);
					
				// For a 14-character description, the first call draws characters 0 to 8 and the
				// second draws the remaining 5 one font size lower.
				if (description.length() > 10) {//描述超过10个字符时分两行显示
					Object newStyle = GraphicsUtil.createTextStyle(0, 0, 16);
					GraphicsUtil.applyTextStyle(g, newStyle, renderContext);
					
					GraphicsUtil.drawTextInRegion(g, description, 0, 9, width3 / 2 + mleft, Config.headerTop + (Config.headerHeight
							- GraphicsUtil.getFontSize(newStyle)*2)/3 , 49, renderContext);
					GraphicsUtil.drawTextInRegion(g, description, 9, description
							.length()-9, width3 / 2 + mleft, Config.headerTop + (Config.headerHeight
							- GraphicsUtil.getFontSize(newStyle)*2)/3 + GraphicsUtil
							.getFontSize(newStyle), 49, renderContext);

				} else {
					GraphicsUtil.applyTextStyle(g, defaultTextStyle, renderContext);
					GraphicsUtil.drawText(g, description, width3 / 2 + mleft,
							titlePos, 49, renderContext);
				}

			}
		}

		GraphicsUtil.setPaintColor(g, ColorTheme.gray, renderContext);
		
		GraphicsUtil.applyTextStyle(g, GraphicsUtil.createTextStyle(0, 0, 4), renderContext);

		/**
		 * 版权信息
		 */
		for (int i = lineRanges.size() - 1; i >= 0; i--) {
			// The range's second value is an end index, so the drawn length is end minus start.
			int[] range = lineRanges.get(i);
			int y = linePositions.get(i).intValue();
			if (range.length == 2) {
				GraphicsUtil.drawTextInRegion(g, vendor, range[0], range[1]
						- range[0], width3 / 2 + mleft, y, 81, renderContext);
			}
		}

		/**
		 * 进度
		 */
		if (showProgress) {
			int x = (Config.screenWidth - Component.size) / 2;
			int y = getWidth() * 2 / 3;
			// backgroundImage is read as a horizontal strip of square frames Component.size wide;
			// frame 3 starts at x = 3 * Component.size.
			GraphicsUtil.drawRotatedImage(g, backgroundImage, progressFrame
					* Component.size, 0, Component.size, Component.size, 0, x, y, 51);
		}
	}

	@Override
	public void onHide() {
		
	}
	
	/**
	 * 解释：读取xml文件内logo和背景图片的最新实现 参数：path-->加载的路径（有appdata的路径一个，后台相对路径一个）
	 * alternativePath-->res:资源文件 fromRessource-->如果是true则表示从资源文件读取并且不需要转换
	 * parseXml-->如果是true则解析为xml，否则加载为图片
	 */
	private Object loadImage(String path, String alternativePath,
			boolean fromRessource, boolean parseXml) {

		InputStream is = null;
		Object obj = null;
		String cpath = path;
		try {
			// Lookup order: stored file by index, then application resource with the storage
			// prefix stripped, then the boot app's directory plus alternativePath.
			if (fromRessource) {

				/*
				 * 文件存储中存在时直接从文件存储读取
				 */
				if (FileUtil.isStoredFile(path)) {
					
					int index = FileUtil.getFileIndex(path);
					is = FileUtil.openInputStream(index);
					
					cpath = path;
				} else {

					/*
					 * 从应用程序中读取
					 */
					if (path.startsWith(Config.storagePrefix)) {
						cpath = path.substring(Config.storagePrefix.length());
					}
					is = PlatformUtil2.getResourceAsStream2(
							cpath, true);
				
					/*
					 * 当应用程序中没有找到对应的文件，把路径设置为后台对应的WWW下的对应目录
					 */
					if (is == null && !StringUtil.isEmpty(AppManager.appDirName)) {
						cpath = "apps/" + AppManager.resolveAppDirectory(MscAppController.bootAppId)
								+ alternativePath;

						is = PlatformUtil2.getResourceAsStream2(
								cpath, false);
					}
				}
			}
			// Reached when fromRessource is false or every earlier lookup missed; cpath changes
			// here only on success, so the log shows the last path tried.
			if (is == null) {
				/*
				 * 当全部都没有找到对应的目标文件时，把路径转换成以ROOT为根目录的路径
				 */
				is = PlatformUtil2.getResourceAsStream2(
						alternativePath, false);
				if (is != null) {
					cpath = alternativePath;
				}
			}
			if (is != null) {//判断一下，防止出错

			if (parseXml) {

				obj = XmlHelper.parseXml(is);
			} else {
				CachedImage im = CachedImageFactory.newImage();
				im.setImage(ImageUtil.loadImage(is, cpath));
				obj = im;
			}
			}
			Logger2.log("Welcome","dev 图片的路径："+cpath);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			StreamUtils.close(is);
		}
		// Null when nothing was found or loading threw; callers cast the result to CachedImage.
		return obj;
	}

	/**
	 * 解释：解析Welcome页面的xml文件信息 参数：path-->appdata的loading.xml路径
	 */
	private void parseConfig(String path1, String path2) {
		String path = null;
		InputStreamReader reader = null;
		InputStream is = null;
		/**
		 * 优先级
		 * 1,loading指定路径
		 * 2,appdata指定路径
		 * 3,应用程序指定路径
		 */
		final boolean fromRes = (!StringUtil.isEmpty(path1));
		final String relativeDir = Config.appDataPath  + AppManager.appDirName + "/";
		try {
			String cpath = path1;
			if (fromRes) {
				
				if (FileUtil.isStoredFile(path1)) {
					
					int index = FileUtil.getFileIndex(path1);
					is = FileUtil.openInputStream(index);
					cpath = path1;
				} else {
					
					if (path1.startsWith(Config.storagePrefix)) {
						cpath = path1.substring(Config.storagePrefix.length());
					}
					is = PlatformUtil2.getResourceAsStream2(
							cpath, true);	
				}	
			}

			Logger2.log("Welcome","dev Welcome页面解析，得到流的path:"+cpath);
			
			// Reached when no path was given or the given one could not be opened, so the bundled
			// default is read.
			if (is == null) {
				cpath = "/data/config/loading.xml";
				/*
				 * 此时，只能采用默认应用程序的loading.xml文件，只能采用资源文件的读取
				 */
				is = PlatformUtil2.getResourceAsStream2(
						cpath, false);
				Logger2.log("Welcome","dev Welcome页面解析SDCard和app中流null,加载默认的loading啦-path:"+cpath);
			}
			
			if(is != null){
			reader = new InputStreamReader(is, "UTF-8");

			final DhXmlPullParser parser = new org.xmlparser.impl.DhXmlParser();
			parser.setInput(reader);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (StringUtil.isEqual(tag, "msc")||
							StringUtil.isEqual(tag, "html")
							) {
						/**
						 * 加载Logo icon
						 */
						path = parser.getAttributeValue("logo");
						loadLogo(path, fromRes,relativeDir);

						/**
						 * 加载描述信息（欢迎语），太长后会进行换行处理
						 */
						description = parser.getAttributeValue2("description",
								fromRes ? "" : LanguageManager.msc2);

						/**
						 * 加载供应商信息，支持中间换行处理
						 */
						vendor = parser.getAttributeValue2("vendor",
								fromRes ? "" : LanguageManager.company);
								

						/**
						 * 显示应用图标，显示进度条
						 */
						String settedProgress = parser.getAttributeValue2(
								"showPrograss", "true");
						// Any value other than the exact string false keeps the progress visible,
						// including "False".
						showProgress = !settedProgress.equals("false");

						/**
						 * 启动等待时间
						 */
						startWait = Integer.parseInt(parser.getAttributeValue2(
								"startwait", "-1"));
						/**
						 * 显示Logo
						 */
						settedProgress = parser.getAttributeValue2(
								"showLogo", "true");
						this.showLogo = !settedProgress.equals("false");
						
						width3 = Config.screenWidth;

						/**
						 * 进度控件-->任务引擎
						 */
						progressView = new ProgressView(true);
						// Both the progress view and this page become engine tasks; dispose
						// removes only this page.
						TaskEngine.getInstance().addTask(progressView);
						TaskEngine.getInstance().addTask(this);
						progressView
								.setLeft((width3 - progressView
										.getHeight()) / 2);
						progressView.setTop(Config.headerTop + Config.headerHeight + Config.contentHeight
								/ 3 * 2);
						backgroundImage = Resources.getLoginBgImage();

						/*
						 * 设置新的描述和版权信息
						 */
						
						layoutLines(vendor);

						/**
						 * 调用loadBackground()
						 */
						parserLoop:
						while (true) {
							
							if (eventType == XmlPullParser.START_TAG&& parser.getName().equals(
									"background")) {
								backgroundRepeat = parser
										.getAttributeValue2("align",
												LanguageManager.tileKey);
								// An unknown align falls back to tile; selfadapt passes this check
								// and is then mapped to stretch.
								if(!isAlignValid()){
									backgroundRepeat = LanguageManager.tileKey;
								}
								
								if("selfadapt".equals(backgroundRepeat)){
									backgroundRepeat = LanguageManager.stretchKey;
								}
								path = parser.getAttributeValue("src");
								
								if(!fromRes){
									path = Config.resourceRoot + path;
								}
								
								loadBackground(path, fromRes, relativeDir);		
								
								// After the break, the outer loop's next() continues past the
								// background tag.
								break parserLoop;
							}
							if (eventType == XmlPullParser.END_TAG) {
								break parserLoop;
							}
							eventType = parser.next();
						}
					}
					break;
				}	
				eventType = parser.next();
			}
			
			reader.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			StreamUtils.close(is);
		}
	}
	private boolean isAlignValid() {
		return backgroundRepeat.equalsIgnoreCase(LanguageManager.centerKey) || backgroundRepeat.equalsIgnoreCase(LanguageManager.tileKey)
		|| backgroundRepeat.equalsIgnoreCase(LanguageManager.stretchKey) || backgroundRepeat.equalsIgnoreCase(LanguageManager.stretchingKey) || backgroundRepeat.equalsIgnoreCase("selfadapt");
	}

	/**
	 * 解释：加载logo图标 参数：path -> 图片路径 fromRessource -> 是否从资源文件中读取
	 */
	private void loadLogo(String path, boolean fromRessource,String relativeDir) {
		// Without resources the path is prefixed with Config.resourceRoot; a leading res: is then
		// replaced by resourceRoot, so res:img/a.png becomes resourceRoot + img/a.png.
		String nPath = fromRessource?path:Config.resourceRoot + path;
		if(nPath != null && nPath.startsWith("res:")){
			nPath = Config.resourceRoot + nPath.substring("res:".length());
		}
		// relativeDir + nPath is the stored-file candidate and nPath is the resource fallback
		// passed to loadImage.
		logoImage = (CachedImage)loadImage(relativeDir + nPath, nPath, fromRessource, false);
		
	}

	/**
	 * 解释：加载背景图片 参数：path -> 图片路径 fromRessource -> 是否从资源文件中读取
	 */
	private void loadBackground(String path, boolean fromRessource,String relativeDir) {
		
		String nPath = path;
		if(nPath.startsWith("res:")){
			nPath = Config.resourceRoot + nPath.substring("res:".length());
		}
		background = (CachedImage) loadImage(relativeDir + nPath, nPath, fromRessource, false);
		// Called after background is assigned, so both calls see the new image and
		// backgroundRepeat.
		loadImages();
		applyImageAlignments();
	}

	/***
	 * 解释：把版权信息换行处理
	 * 参数：text
	 */
	private void layoutLines(String text) {
		// Clearing lets layoutAll re-run the layout after a size change without duplicating lines.
		linePositions.clear();// 这里允许重复调用的layout，先清除上次结果
		lineRanges.clear();

		ArrayList<int[]> resultRanges = new ArrayList<int[]>();

		/**
		 * 版权信息使用自动换行算法
		 */
		
		TextWrapper.create().wrapRanges(resultRanges,
				vendor, Config.screenWidth, Config.screenWidth, GraphicsUtil
						.createTextStyle(0, 0, 4), 0, false, false, renderContext);

		if (text != null ) {
			int baseLine =0;
			int lineIndex = 0;
			// Walks the wrapped lines from last to first, so the last line sits lowest; e.g.
			// getWidth() 800, spacing 4 (bottomGap 40) and font size 20 give 760 for the last line
			// and 732 for the one above.
			for (int i = resultRanges.size() - 1; i >= 0; i--) {
				int[] intPos = resultRanges.get(i);
				// Empty ranges (start equals end) are skipped and do not advance lineIndex, so no
				// blank gap appears.
				if (intPos.length == 2&&intPos[0] != intPos[1]) {
				lineRanges.add(intPos);
				baseLine = getWidth() - bottomGap - (GraphicsUtil.getFontSize(defaultTextStyle) + Config.spacing * 2) * lineIndex;
				lineIndex++;
				linePositions.add(new Integer(baseLine));
				}
			}
		}
	}

	/**
	 * 控件回收动作：释放内存
	 */
	@Override
	public void dispose() {
		if(progressView != null){
			progressView.dispose();
		}
		progressView = null;
		if(logoImage!= null){
			logoImage.dispose();
			logoImage = null;
		}
		backgroundImage = null;
		if(background != null){
			background.dispose();
			background= null;
		}
		
		// Removing the task stops excute from being called on a disposed page.
		TaskEngine.getInstance().removeTask(this);
		PlatformUtil2.invokeCallback("onwelcomedispose", null);
	}

	/**
	 * 动画刷新实现：切换到下一帧
	 */
	@Override
	public void excute() {
		long tick = System.currentTimeMillis();
		// The remainder of a division by 1 is zero for every tick, so each call advances one frame
		// and wraps; with 12 frames, frame 11 goes to 0.
		if (tick % 1L == 0) {
			progressFrame++;
			progressFrame %= Component.frameCount;
		}
	}

	@Override
	public void layoutAll() {
		// Recomputes the width and height, then re-wraps the vendor text against the current
		// screen width.
		width3 = Config.screenWidth;
		height = Config.screenHeight;
		layoutLines(vendor);
	}
	
	public void normalizeUrl(String url) {
		
		// Acts only when the requested mode differs from currentOrientation; auto, normal and
		// rotate270 or rotateHorizon map to sensor, portrait and landscape, and other values set
		// nothing.
		if (!currentOrientation.equals(url)) {
			currentOrientation = defaultOrientation;
			//是否旋转
			if (url.equals("auto")) {
				
				PlatformInfo.setScreenOrientation(PlatformInfo.sensor);
			} else if (url.equals("normal")) {
				
				PlatformInfo.setScreenOrientation(PlatformInfo.portrait);
			} else if (url.equals("rotate270") || url.equals("rotateHorizon")) {
			
				PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
			}	
			
		}
	}
}
