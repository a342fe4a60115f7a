/*
 * Holds the client's user-visible UI strings, plus a few fixed tokens, as public static fields
 * that start with Chinese defaults, and replaces them from an INI-style language file chosen at
 * startup. initLanguage parses the bundled language list XML into languageFileMap, which maps a
 * display name to a file path. It then lets the running app's own .ini files take over entries
 * whose NAME matches, and picks a language from the argument, the XML default or the system
 * locale. loadLanguageFile feeds the chosen file to PlatformUtil2.parseIni with a throwaway
 * instance as the RecordStore, so entries reach the fields through write and its per-section
 * setters. Every field is static and shared, so a later load overwrites only the keys its own file
 * contains and leaves the rest as they were.
 */
package com.calvolia.device;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.RecordStore;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.settings.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 设备：国际化
 */
public class LanguageManager implements RecordStore {
	/**
	 * 主界面
	 */
	public static String msc1 = "MSC3.0";
	/**
	 * msc2 is replaced by section COMMON key MSC2; msc1 and company take keys MSC1 and COMPANY in
	 * the same section.
	 */
	public static String msc2 = "MSC手机智能客户端";
	public static String company = "Power by Digital Heaven";

	/**
	 * 界面脚本：底部
	 */
	public static String menu = "菜单";
	/**
	 * Section FOOT keys CLOSE, BACK, CANCEL, SELECT and MORE replace this field and the four after
	 * it, and key MENU replaces menu.
	 */
	public static String closeMenu = "返回";
	public static String backMenu = "返回";
	public static String cancelMenu = "取消";
	public static String selectMenu = "选择";
	public static String moreMenu = "更多";
	/**
	 * From here down to backgroundKey, no section or key handled by write assigns any field, so
	 * these keep their literal values whichever language file is loaded.
	 */
	public static String nativeTypeKey = "nativeType";
	public static String systemConfigKey = "systemConfig";
	public static String uiConfigKey = "uiConfig";
	public static String downloadManagerKey = "downloadManager";
	public static String messageCenterKey = "messageCenter";
	public static String patch3Key = "3patch";
	public static String patch9Key = "9patch";
	public static String repeatKey = "repeat";
	public static String tileKey = "tile";
	public static String centerKey = "center";
	public static String stretchingKey = "stretching";
	public static String stretchKey = "stretch";
	public static String leftTopKey = "left-top";
	public static String widthTopKey = "width-top";
	public static String widthMiddleKey = "width-middle";
	public static String widthBottomKey = "width-bottom";
	public static String heightLeftKey = "height-left";
	public static String heightCenterKey = "height-center";
	public static String heightRightKey = "height-right";
	public static String showAllKey = "showall";
	public static String moveBackgroundKey = "movebackground";
	public static String foregroundKey = "foreground";
	public static String backgroundKey = "background";
	/**
	 * 文本域
	 */
	public static String quickInput = "快捷短语";

	/**
	 * 表格：菜单
	 */
	public static String menuTitle = "菜单";
	/**
	 * Section TABLE keys MENU, MENU_TOP, MENU_BOTTOM and MENU_CLOSE map to menuTitle and to these
	 * three fields.
	 */
	public static String menuTop = "顶部";
	public static String menuBottom = "底部";
	public static String menuClose = "关闭";
	/**
	 * 登录
	 */
	public static String userNameLabel = "用户名:";
	/**
	 * The gap inside this default is a full-width space (U+3000), not an ASCII space, which gives
	 * it the same character count as userNameLabel.
	 */
	public static String passwordLabel = "密　码:";
	public static String loginButton = "登　录";
	public static String rememberPassword = "记住密码";
	public static String autoLogin = "自动登录";
	public static String errorUsername = "请输入用户名";
	public static String errorPassword = "请输入密码";
	public static String resetButton = "重置";

	/**
	 * 文件选择对话框
	 */
	public static String okButton = "确定";
	public static String cancelButton = "取消";
	/**
	 * FILESELECTER key PARENTDIR replaces this field; the default is the literal two-dot directory
	 * name, not translated text.
	 */
	public static String parentDir = "..";
	public static String goButton = "进入";
	public static String searchButton = "搜索";
	public static String cancelSearch = "取消搜索";
	public static String deleteButton = "删除";
	public static String newFolderButton = "新建";
	/**
	 * Both prompt defaults here begin with a space. A value from a language file replaces the
	 * whole string, leading space included.
	 */
	public static String promptText = " 请输入您要搜索的文件名";
	public static String newFolderName = " 请输入新建文件名称";

	/**
	 * 文件集合
	 */
	public static String previewButton = "预览";
	public static String downloadButton = "下载";
	public static String deleteFileLabel = "删除";
	public static String openLocal = "打开";
	public static String fileLabel = "文件";
	public static String photographLabel = "拍照";
	public static String audioLabel = "录音";
	public static String pauseLabel = "暂停";
	public static String videoLabel = "录像";
	public static String recordingLabel = "正在录音";
	public static String recordTime = "已录制时间";
	public static String doneLabel = "完成";
	public static String addLabel = "添加附件";
	public static String addedLabel = "已添加";
	public static String attachmentLabel = "个附件";

	/**
	 * 日期
	 */
	public static String datePrompt = "请选择日期";
	/**
	 * datePrompt and timePrompt have no key in setDateTimeStrings, so they keep their Chinese
	 * defaults after any language file loads.
	 */
	public static String timePrompt = "请选择时间";
	public static String dateTitle = "日期";
	public static String timeTitle = "时间";
	public static String yearLabel = "年";
	public static String monthLabel = "月";
	public static String dateLabel = "日";
	public static String hourLabel = "时";
	public static String minuteLabel = "分";
	public static String secondLabel = "秒";
	public static String setTimeLabel = "设置时间";
	/**
	 * dateTimeFormatKey and the three format tokens after it cannot be reached from write, so
	 * changing language never alters them.
	 */
	public static String dateTimeFormatKey = "dtformat";
	public static String formatYmdKey = "YMD";
	public static String formatDmyKey = "DMY";
	public static String formatMdyKey = "MDY";
	public static String todayLabel = "今天";
	public static String yesterdayLabel = "昨天";
	/**
	 * The fields ending in 2 are set from section TIME, while yearLabel and its neighbours above
	 * are set from DATETIME. Both sections use keys YEAR, MONTH, HOUR and MINUTE, so the field a
	 * key changes depends on the section the key sits under.
	 */
	public static String yearLabel2 = "年";
	public static String monthLabel2 = "月";
	public static String dayLabel = "日";
	public static String hourLabel2 = "时";
	public static String minuteLabel2 = "分";
	public static String minBeforeLabel = "分钟前";
	public static String secBeforeLabel = "秒前";

	/**
	 * 输入框
	 */
	public static String selectAllLabel = "全部选择";
	public static String copyLabel = "复制";
	public static String cutLabel = "剪切";
	public static String pasteLabel = "粘贴";
	public static String okEdit = "确定";
	public static String cancelEdit = "取消";
	public static String inputHint = "请输入";
	/**
	 * noBorderKey, borderKey and roundKey are not assigned anywhere in write, so they stay fixed
	 * across languages.
	 */
	public static String noBorderKey = "noborder";
	public static String borderKey = "border";
	public static String roundKey = "round";
	/**
	 * 消息对话框
	 */
	public static String yesLabel = "是";
	public static String noLabel = "否";
	public static String retryLabel = "重试";
	public static String ignoreLabel = "忽略";
	public static String okDialog = "确定";
	public static String cancelDialog = "取消";
	public static String exitDialog = "退出";
	public static String abortLabel = "放弃";
	public static String hideLabel = "隐藏";
	public static String waitingLabel = "请稍候…";
	/**
	 * MSGBOX key DOWNLOAD sets this field, while key DOWN sets downLabel; the two keys differ only
	 * by their suffix.
	 */
	public static String downloadStatus = "正在下载，已下载";
	public static String viewLabel = "预览";
	public static String downLabel = "下载";
	public static String applyLabel = "应用";
	public static String backLabel = "返回";
	public static String deleteDialogButton = "删除";
	public static String continueDialog = "继续";

	/**
	 * 应用管理
	 */
	public static String appTitle = "应用";
	public static String appListTitle = "应用列表";
	public static String runMenu = "运行";
	public static String appInfoMenu = "应用信息";
	public static String appManagerMenu = "应用管理";
	public static String sortMenu = "排序";
	public static String exitMenu = "返回";
	public static String sortNameMenu = "名称";
	public static String sortInstallTimeMenu = "安装时间";
	public static String sortUseTimeMenu = "使用次数";
	public static String builderVersionMenu = "版本号";
	public static String appManagerTitle = "应用管理";
	public static String installAppMenu = "安装应用";
	public static String recommendMenu = "推荐好友";
	public static String shareMenu = "分享";
	public static String deleteAppMenu = "删除应用";
	/**
	 * Set from APP_MANAGER key DEL_APP.
	 */
	public static String deleteAppConfirm = "确定删除所选应用？";
	public static String vendorLabel = "应用提供商：";
	public static String isSignedLabel = "是否签名：";
	public static String signedYesLabel = "是";
	public static String signedNoLabel = "否";
	public static String installTimeLabel = "安装时间：";
	public static String frequencyLabel = "频繁";
	public static String oftenLabel = "经常";
	public static String sometimesLabel = "偶尔";
	/**
	 * No FREQUENCY_ key in setAppInfoStrings reaches rarelyLabel, so it keeps this default in
	 * every language.
	 */
	public static String rarelyLabel = "几乎不";
	public static String unknownFrequencyLabel = "不知道";
	public static String frequencyValueLabel = "使用频率";
	public static String versionLabel = "版本：";
	public static String supportLabel = "技术支持信息：";
	public static String descriptionLabel = "简介：";
	public static String appInfoTitle = "应用信息";
	public static String signedNoneLabel = "未知";
	public static String signedNormalLabel = "通过认证";
	public static String signedRestrictLabel = "认证失败";
	public static String signedWarnLabel = "未认证";
	public static String signedNotFoundLabel = "未安装";
	/**
	 * Set from APP_INFO key INSTALL_SIGNED_STATE; the SIGNED_ keys above map to the signed labels,
	 * with SIGNED_NOFOUND spelled that way for signedNotFoundLabel.
	 */
	public static String installSignedState = "应用程序当前的安装/认证情况";

	/**
	 * 控制面板
	 */
	public static String moreTitle = "更多";
	public static String systemSettingTitle = "系统设置";
	public static String screenSettingTitle = "界面设置";
	public static String serviceUrlLabel = "网络链接地址：";
	public static String dialTypeLabel = "拨号方式：";
	public static String savePasswordLabel = "是否保存密码";
	/**
	 * Like passwordLabel, the padding here is made of full-width spaces.
	 */
	public static String languageLabel = "语　　言";
	public static String themeLabel = "界面风格";
	public static String fontSizeLabel = "字体大小";
	public static String fontLarge = "大";
	public static String fontNormal = "中";
	public static String fontSmall = "小";
	public static String saveSetting = "确定";
	public static String cancelSetting = "取消";
	/**
	 * This field also serves as the fallback language name. parseLanguageXml returns it, and
	 * initLanguage stores it in currentLanguage and AppSettings.sourceId, when no usable language
	 * is found. CONTROLPANEL key CN overwrites it, so once a file that sets CN has loaded, later
	 * fallbacks report the translated name instead of 中文.
	 */
	public static String chineseName = "中文";
	/**
	 * No key in write assigns englishName. initLanguage matches the system locale against its own
	 * literal English, not against this field.
	 */
	public static String englishName = "English";
	public static String businessBlueName = "商务蓝";

	public static String downloadSavePathLabel = "下载保存地址：";
	public static String browseLabel = "浏览";
	public static String downloadThreadsLabel = "下载的线程数：";
	public static String reconnectTimesLabel = "断线重拨次数：";
	public static String reconnectDelayLabel = "第一次重拨时间：";
	/**
	 * Set from CONTROLPANEL key TIP_TIME.
	 */
	public static String tipTimeUnit = "次";
	public static String saveSettingSuccess = "保存成功，需要重新登录应用，以使设置生效！";
	public static String wrongPathMessage1 = "下载文件保存路径不合法，请重新设置！";
	public static String wrongPathMessage2 = "下载文件保存路径不能为MSC系统路径，请重新设置！";
	public static String screenSaveSuccess = "保存成功，需要重新启动程序，已使设置生效！";
	public static String exitLabel = "退　出";
	/**
	 * The default holds one %s marker. A replacement from APPOINT_NETWORK is stored as given, with
	 * no check on its markers.
	 */
	public static String appointNetworkLabel = "%s专网";

	/**
	 * 消息中心
	 */
	public static String messageCatalog = "消息分类";
	public static String messageTitle = "消息中心";
	/**
	 * messageTitle and messageTitle2 start equal but are set separately, by MESSAGECENTER keys
	 * TITLE and TITLE2.
	 */
	public static String messageTitle2 = "消息中心";
	public static String deleteMessageLabel = "删除";
	public static String detailLabel = "查看详情";
	public static String alertText = "点击或按5查看";
	public static String setReadLabel = "标记为已读";
	public static String setUnreadLabel = "标记为未读";
	public static String uncatalogLabel = "其他";
	public static String sureDeleteFileText = "确定要删除?";
	public static String groupTitle = "消息中心分组";
	public static String groupTitle2 = "消息中心分组";

	/**
	 * 网络
	 */
	public static String errorTimeout = "网络信号暂时不稳定，请稍后重试！";
	/**
	 * NETWORK key ERROR_READTIMEOUT sets this field, and ERROR_FAILED sets errorNetFailed below.
	 */
	public static String errorReadTimeout = "连接超时，信号不稳定，请稍后重试！";
	public static String errorDial = "与服务器连接出错。";
	public static String errorNetFailed = "网络信号暂时不稳定，请稍后重试！";
	public static String errorResponse = "服务器响应错误";
	public static String dialingText = "正在拨号...";
	public static String connectingText = "连接中，请稍候...";
	public static String transferText = "正在传送数据...";
	public static String parsingText = "正在解析数据...";
	public static String switchToWlanText = "检测到WLAN连接，切换到WLAN吗？";
	public static String serverTrustText = "该网站的安全证书不受信任！";

	/**
	 * 异常提示
	 */
	public static String xmlErrorText = "数据解析错误";
	public static String loadPicErrorText = "载入失败";
	public static String fileNotFoundText = "该文件不存在!";
	public static String fileNotSupportText = "该文件无法打开!";
	public static String fileOpenFailedText = "文件打开失败!";
	public static String fileInvalidText = "该文件非法,请与系统管理员联系";

	/**
	 * 文件异常提示
	 */
	public static String filenameValidateText = "文件名不能包含下列任何字符：/\\:*?\"<>,|";
	/**
	 * Set from PROMPT key ENTERFILENAME; filenameValidateText above comes from FILENAMEVALIDATE.
	 */
	public static String enterFilenameText = "请输入文件名.";
	public static String overwriteFileText = "文件已存在，是否需要覆盖?";
	public static String viewOrDownloadText = "查看还是下载?";

	/**
	 * 用户操作提示
	 */
	public static String ifLogoutText = "是否注销应用";
	public static String changeUserText = "更换用户将永久删除原有的用户信息，确定更换?";
	public static String saveSuccessMessage = "保存成功.需要重新登陆应用，以使设置生效";
	public static String quitMscText = "您是否要退出?";
	public static String giveUpEffectText = "是否放弃所做的修改?";
	public static String quitAppText = "您确定要退出?";
	public static String takeEffectText = "是否需要重启系统，以使设置生效。";

	/**
	 * 数字签名验证异常
	 */
	public static String verifyWarnText = "签名验证错误，程序将在1分钟后退出.";
	public static String verifyWarnImmediateText = "签名验证错误，无法进入应用.";
	public static String verifyRestrictText = "本应用程序未认证，部分功能受限，请与系统供应商联系。";
	public static String verifyOverdueText = "本应用程序已过期，部分功能受限，请与系统供应商联系。";
	public static String verifyResErrorText = "本程序已损坏，无法继续运行，请与系统供应商联系。";
	public static String verifyLawlessText = "本应用程序认证错误！";
	public static String verifyOvertimesText = "已经超出了使用次数.";

	/**
	 * 短信异常提示
	 */
	public static String emptyPhoneText = "发送错误，号码为空.";
	public static String emptyContentText = "发送错误，内容为空.";
	public static String sendSuccessText = "发送成功.";
	public static String sendFailText = "发送失败.";
	/**
	 * The default is the same text as sendFailText. PROMPT key SEND_PART_SUCCESS gives it its own
	 * wording.
	 */
	public static String sendPartSuccessText = "发送失败.";
	public static String sendCancelText = "您取消了消息发送";

	/**
	 * 文件浏览器异常提示
	 */
	public static String downloadClearText = "确定清空所有下载项?";
	public static String cancelChangeText = "是否放弃修改?";
	public static String filenameReadonlyText = "文件夹不可用，请重新选择。";

	/**
	 * 应用程序安装
	 */
	public static String installDecompressText = "正在解压安装包，请稍候！";
	/**
	 * The default holds two %s markers in order, installed version first and new version second.
	 * installRunningText has the same pair, and installInstalledText2 has one.
	 */
	public static String installInstalledText = "本应用程序已安装,版本为%s,新应用程序版本为%s，是否继续安装";
	public static String installInstalledText2 = "新应用程序版本为%s，是否继续安装";
	public static String installRunningText = "该应用程序已安装且正在运行，版本为 %s，新安装应用程序版本为 %s，是否要继续？";
	public static String installInstallingText = "正在安装应用程序。";
	public static String installCerErrorText = "安装一个或多个根证书错误！";
	public static String installFinishedText1 = "应用程序安装成功，是否立即启动。";
	public static String installFinishedText2 = "应用程序安装成功，即将重新启动到新的版本。";
	public static String installFinishedText3 = "应用程序安装失败，请重试或与程序提供商联系。";
	public static String downloadStopAllText = "所有下载任务将停止，是否继续?";
	public static String decompressFailedText = "解压安装包失败！";
	public static String installCompleteText = "应用程序安装成功。";
	public static String outOfMemoryText = "内存不足，请下载后观看";
	public static String illegalFileText = "不合法的应用程序安装文件";
	public static String appInstallTitle = "MSC应用安装";
	public static String appInstallFailedText = "安装失败";
	public static String installWrongText = "安装错误程序";
	public static String loadNoCompleteText = "下载未完成";
	public static String spaceNotEnoughText = "剩余空间不足";
	public static String downingText = "正在载入";
	public static String menuInfoText = "请长按屏幕或点击菜单键打开菜单";
	public static String queryGpsText = "检测发现没有开启GPS功能，为了更快、更精确定位，是否立即开启？";

	/**
	 * 下载器设置
	 */
	public static String downloaderSettingsTitle = "下载器设置";
	public static String stateFinish = "完成";
	public static String downloadManagerTitle = "下载管理";
	public static String clearLabel = "清空";
	public static String promptDownloading = "正在下载，已完成";
	public static String promptDownloading2 = "，剩余";
	public static String promptWait = "等待，已完成";
	public static String promptPause = "暂停,已完成";
	public static String promptFailed = "失败，已完成";
	public static String promptTypeError = "服务器返回的下载内容类型不匹配";
	public static String promptDown = "任务完成于";
	public static String optionUndone = "未完成";
	public static String optionDone = "已完成";
	/**
	 * DOWNLOAD keys spelled exactly PROMPT_T0TLE1 (with a digit zero) and PROMPT_TOTLE2 set
	 * promptTitle1 and promptTitle2, so a language file must use those spellings.
	 */
	public static String promptTitle1 = "共";
	public static String promptTitle2 = "个";
	public static String openDownload = "打开";
	public static String deleteDownload = "删除";
	public static String continueDownload = "继续";
	public static String stopDownload = "暂停";
	public static String closeDownload = "关闭";
	public static String stateDownloading = "下载状态";
	public static String statePause = "暂停状态";
	public static String stateWait = "等待状态";
	public static String stateDone = "任务完成";
	public static String stateFailed = "任务失败";
	public static String unknownSize = "大小未知";
	public static String doneMessage1 = "您下载的文件:";
	/**
	 * Set from DOWNLOAD keys PROMPT_DONEMESSAGE1 and PROMPT_DONEMESSAGE2 respectively.
	 */
	public static String doneMessage2 = "，已经下载完成。请到下载管理器查看。";
	public static String promptUnsupport = "暂不支持";
	public static String promptNewVersion = "新";
	public static String promptCurVersion = "当前";
	public static String promptDuplicate = "您选择下载的文件已在下载任务列表中";
	public static String promptTaskExist = "下载任务已存在，是否重新下载?";
	public static String downloadingText = "正在下载...";
	public static String downloadErrorText = "下载失败";

	/**
	 * Reached from section TREE by any key that ends in SELECT, not only by an exact match.
	 */
	public static String pleaseSelectText = "请选择";

	/**
	 * 签名
	 */
	public static String wipeLabel = "擦除";
	/**
	 * Set from PICBOX key PROMT, and signPrompt from key ALT.
	 */
	public static String promptSaveSign = "是否保存当前签名?";
	public static String signPrompt = "请在此签名";

	/**
	 * 数字签名
	 */
	public static String colorLabel = "颜色";
	public static String penLabel = "钢笔";
	/**
	 * Set from PICEDIT key NWPEN.
	 */
	public static String highlighterLabel = "荧光笔";
	public static String eraserLabel = "橡皮擦";
	public static String dragLabel = "拖动";
	public static String strokeWidthLabel = "画笔粗细";
	/**
	 * PICEDIT key CLEAN sets this field, while the same key CLEAN under PICBOX sets wipeLabel
	 * instead.
	 */
	public static String clearScreenLabel = "清屏";
	public static String exitPaintLabel = "退出";
	public static String saveSignLabel = "保存";
	public static String selectStrokeWidth = "选择画笔宽度";

	/**
	 * 应用添加
	 */
	public static String addAppTitle1 = "添加应用";
	/**
	 * APP_ADD keys TITLE1 and TITLE2 set addAppTitle1 and addAppTitle2 separately, though both
	 * default to the same text.
	 */
	public static String addAppTitle2 = "添加应用";
	public static String promptAddUrl = "请输入新应用的服务器地址:";
	public static String addSubmit = "添加";

	/**
	 * 应用更新
	 */
	public static String downloadText1 = "准备更新...";
	public static String downloadText2 = "正在下载";
	public static String installCompleteMessage = "应用程序安装成功。";
	public static String installRunningMessage = "正在安装...";
	public static String errorMessage = "文件格式错误.";

	/**
	 * 短信发送
	 */
	public static String wlanAlert = "检测到WLAN连接，切换到WLAN吗?";
	/**
	 * SMS keys SEND_SMS, NUMBER, CONTENT and SEND set this field and the three after it.
	 */
	public static String sendSmsTitle = "发送短信";
	public static String numberLabel = "手机号";
	public static String contentLabel = "短信内容";
	public static String sendLabel = "发送";

	/**
	 * SD卡操作
	 */
	public static String unloadedText = "存储卡未装载";
	/**
	 * 文件浏览器
	 */
	public static String maxSpaceText = "文字最大区域";
	/**
	 * Set from section List, the one section name written in mixed case; write compares names
	 * exactly, so LIST does not match.
	 */
	public static String deleteListLabel = "删 除";
	public static String selectTitle = "请选择";
	/**
	 * Set from FILEBROWSER key TITLE, while selectTitle above comes from SELECT key TITLE.
	 */
	public static String newFolderTitle = "新建文件夹";
	/**
	 * 图片查看器
	 */
	public static String loadedFailedText = "加载失败...";
	public static String leftRotateLabel = "左旋转";
	public static String rightRotateLabel = "右旋转";
	public static String thumbLabel = "缩略图显示";
	public static String saveLocalLabel = "保存到本地";

	/**
	 * 邮件
	 */
	public static String attachmentPicLabel = "图片";
	/**
	 * 支付
	 */
	public static String payingText = "正在支付";
	public static String payPrompt = "提示";
	public static String payPromptInfo = "提示信息";
	public static String payWaitText = "请稍等正在获取订单交易信息!";
	public static String payErrorPrompt = "异常提示";
	public static String netErrorText = "网络异常，获取订单失败！";
	public static String okPay = "确定";
	public static String retryPay = "银联安全支付控件未被正确安装，检查并重新安装？";
	public static String cancelPay = "取消";
	public static String paySuccess = "支付成功";

	/**
	 * Set from PAY key SYSTEMERORR, spelled that way; the other PAY keys, such as PAYUSCCESS and
	 * PAYFAILL, must also be matched as written.
	 */
	public static String systemErrorText = "系统异常";
	public static String wrongFormatText = "数据格式不正确";
	public static String blockingText = "该用户绑定的支付宝账户被冻结或不允许支付";
	public static String relieveText = "该用户已解除绑定";
	public static String noBindingText = "绑定失败或没有绑定";
	public static String payOrderFailText = "订单支付失败";
	public static String upgradeText = "支付服务正在进行升级操作";
	public static String cancelPaying = "用户中途取消支付操作";
	public static String netConnectErrorText = "网络连接异常";
	public static String payFailText = "支付失败";
	public static String detectVersionsText = "正在检测安全支付服务版本";
	public static String installPromptText = "安装提示";
	public static String makeSureText = "为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。";
	public static String promptDistortText = "您的订单信息已被非法篡改。";
	public static String paySuccessText = "支付成功";
	public static String payingFailText = "支付失败";
	public static String payCancelText = "支付取消";
	public static String payingOkText = "确定";
	/**
	 * 网络接入
	 */
	public static String dedicatedApnLabel = "专网";
	/**
	 * Set from APNMANAGER key WRITEDOWN. Key NAME sets apnNameLabel, while key APNNAME sets
	 * apnNameTitle.
	 */
	public static String writeDownLabel = "为了程序正常使用，请记录下列信息，手动新增或切换APN接入点";
	public static String apnNameLabel = "名称";
	public static String apnLabel = "APN";
	public static String apnUserLabel = "用户名";
	public static String apnPasswordLabel = "密码";
	public static String apnAgencyLabel = "代理";
	public static String apnPortLabel = "端口";
	public static String pleaseSetApnText = "请设置程序专用网络";
	public static String apnNameTitle = "APN接入点名称";
	public static String okApn = "确定";
	public static String callSysApnText = "是否要设置APN ?";
	/**
	 * Though declared with the network-access fields, pleaseExitText, pleaseDiyExitText and okExit
	 * are set from PLATFORMINFO keys PLEASEEXIT, PLEASEDIYEXIT and OK.
	 */
	public static String pleaseExitText = "请退出程序专网";
	public static String pleaseDiyExitText = "您将退出本程序，为了确保其它程序正常运行，请手动退出";
	public static String okExit = "确定";
	/**
	 * 平台信息
	 */
	public static String noStorageText = "存储空间不足";
	/**
	 * Set from COMPONENT_FORM key IMG, not from PLATFORMINFO like noStorageText above.
	 */
	public static String imgLabel = "图片";
	/**
	 * 防火墙
	 */
	public static String waitFirewallText = "请稍后...";
	public static String readingAppText = "正在读取应用程序...";
	public static String runningFirewallText = "进行中...";
	public static String applyRulesText = "应用规则";
	public static String applyRulesSuccessText = "规则应用成功";
	public static String deleteRulesText = "防火墙禁用中...";
	/**
	 * Set from FIREWALL key DELETERULLESSUCCESS, spelled that way.
	 */
	public static String deleteRulesSuccessText = "防火墙禁用成功";
	public static String toastInstalledText = "安装成功:配置文件已生成";
	public static String systemErrorFirewallText = "应用错误，请检查系统是否支持NETFILTER";
	public static String errorFirewallText = "错误：";
	public static String needRootText = "只有获得操作系统最高权限(ROOT权限)的手机才能使用";
	public static String configErrorText = "配置文件安装失败:";
	public static String firewallTitle = "防火墙";
	public static String trafficTopTitle = "流量排行";
	public static String trafficDetailTitle = "点击列表查看流量详情";
	/**
	 * APP后台运行提示
	 */
	public static String coverAlarmText = "%s已处于后台运行状态，请注意应用安全";

	/**
	 * Picks the active language and loads its file, falling back to chineseName when no file is
	 * mapped. Example: the XML default is 中文 and the app ships .ini files named 中文 and English.
	 * Called with null while resourceLoaded is set and the system language is en, 中文 is in the app
	 * list, k becomes English, and English is also listed. So English's path, already replaced by
	 * the app's own file, is loaded, and sourceId becomes English. Called with a name that is
	 * mapped nowhere, it loads nothing and reports chineseName.
	 */
	public static void initLanguage(String languageName) {
		String filename = null;
		String k = null;
		// The XML has to be parsed first, because it clears and refills languageFileMap, and
		// loadLanguageList below accepts only names already in the map. The XML's default
		// attribute becomes the starting choice.
		currentLanguage = parseLanguageXml(PlatformUtil2.getResourceStream("/res/languages/language_list.xml"));
		// Rewrites the map entries for names the current app supplies its own .ini file for, and
		// returns those names, or null when no NAME line was read or reading failed.
		List<String> languageNames = loadLanguageList(MainApplication.lastAppName);
		// An explicit non-empty name overrides the XML default even if the app list lacks it. An
		// empty string is ignored here like null, but unlike null it does not turn on the locale
		// check below.
		if (languageName != null && !languageName.equals("")) {
			currentLanguage = languageName;
		}
		// System-locale detection runs only when the name chosen so far is one the app itself
		// supplies, so an app without matching .ini files always keeps the XML default or the
		// argument.
		if (!StringUtil.isEmpty((Object) currentLanguage) && languageNames != null
				&& languageNames.contains(currentLanguage)) {
			if (languageName == null && PlatformUtil2.resourceLoaded) { // 根据系统语言取应用语言
				k = null;
				// Maps the platform language and country codes to display names. zh with a country
				// other than TW or CN, or any language not listed, leaves k null.
				if (PlatformInfo.sysLanguage.equals("zh")) {
					if (PlatformInfo.sysLanguageCountry.equals("TW")) {
						k = "繁体中文";
					} else if (PlatformInfo.sysLanguageCountry.equals("CN")) {
						k = "中文";
					}
				} else if (PlatformInfo.sysLanguage.equals("en")) {
					k = "English";
				} else if (PlatformInfo.sysLanguage.equals("ar")) {
					k = "阿拉伯语";
				} else if (PlatformInfo.sysLanguage.equals("es")) {
					k = "西班牙语";
				}
				// The choice switches only when the app offers that name; a null k is not in the
				// list, because names read from files are never null.
				if (languageNames.contains(k)) {
					currentLanguage = k;
				}
			}
		}
		if (currentLanguage != null) {
			// The null check above keeps Hashtable.get from throwing on a null key. A name with no
			// mapped file falls back to chineseName without loading anything, so the fields keep
			// whatever values they currently hold.
			filename = languageFileMap.get(currentLanguage);
			if (filename != null) {
				loadLanguageFile(filename);
			} else {
				currentLanguage = chineseName;
			}
			// sourceId receives the final name after any locale switch or fallback, which may
			// differ from the argument.
			AppSettings.sourceId = currentLanguage;
		} else {
			currentLanguage = chineseName;
			AppSettings.sourceId = chineseName;
		}
	}

	/**
	 * Scans the app's res/languages directory for .ini files and reads each one's NAME entry.
	 * Known names are pointed at the app's file in languageFileMap and collected in the returned
	 * list, so languageFileMap must already hold the bundled names.
	 */
	public static List<String> loadLanguageList(String appName) {
		InputStream[] iss = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		String k = null;
		String v = null;
		int p = -1;
		int p1 = -1;
		int p2 = -1;
		File[] files = null;
		String line = null;
		List<String> filenameList = null;
		try {

			String[] filenames = null;
			// Both candidate directories come from the same app directory name: filePath1 sits
			// under the SD card root and filePath2 under the bundled apps assets.
			String appDir = AppManager.findApp(appName).getAppDirName();
			String filePath1 = Config.sdcardRoot + appDir + "res/languages/";
			String filePath2 = "apps/" + appDir + "res/languages/";
			// The branch depends on the mode of AppManager.currentApp, not on the app looked up by
			// appName.
			if (AppManager.currentApp != null && AppManager.currentApp.mode == 0) { // 内置
				filenames = PlatformUtil2.listAssets(filePath2);
				if (filenames != null && filenames.length > 0) {
					// iss and filenames stay index-aligned; the loop below reads filenames[i] to
					// decide whether to use iss[i].
					iss = new InputStream[filenames.length];
					for (int i = 0; i < filenames.length; i++) {
						iss[i] = PlatformUtil2.getResourceAsStream2(filePath2 + filenames[i], true);
					}
				}
			} else if (FileUtil.exists((Object) filePath1)) { // 动态加载
				files = FileUtil.listFiles(new File(filePath1));
				if (files != null && files.length > 0) {
					// Only this branch sets files, which is how the NAME handler below chooses an
					// absolute file path over an asset-relative path.
					iss = new FileInputStream[files.length];
					filenames = new String[files.length];
					for (int i = 0; i < files.length; i++) {
						iss[i] = new FileInputStream(files[i]);
						filenames[i] = files[i].getName();
					}
				}
			}

			if (iss != null && iss.length > 0) {
				for (int i = 0; i < iss.length; i++) {
					// Only names ending in .ini are read; the other entries still hold slots in
					// iss but are skipped.
					if (filenames[i].endsWith(".ini")) {
						isr = new InputStreamReader(iss[i]);
						reader = new BufferedReader(isr);
						// 跳过节名行，只读取第一个键值行
						while ((line = reader.readLine()) != null) {
							line = line.trim();
							p1 = line.indexOf('[');
							p2 = line.indexOf(']');
							// A line counts as a section header whenever it has a '[' before a ']'
							// anywhere in it, so a key=value line containing such brackets is
							// skipped too.
							if (p1 > -1 && p2 > -1 && p2 > p1) {
								continue;
							}
							p = line.indexOf('=');
							// Blank lines and any other line without '=' are passed over without
							// ending the scan.
							if (p < 0) {
								continue;
							}
							// The line is trimmed as a whole but not around '=', so "NAME =
							// English" yields the key "NAME " and is not recognised.
							k = line.substring(0, p);
							if (k.equals("NAME")) {
								// The list is created as soon as a NAME key is seen, before the
								// name is checked, so the result can be an empty list rather than
								// null when no name is known.
								if (filenameList == null) {
									filenameList = new ArrayList<String>();
								}
								// The value is everything after the first '=', untrimmed;
								// "NAME=English" gives English.
								k = line.substring(p + 1);
								// Names that language_list.xml did not declare are ignored. A
								// declared name has its path replaced by this app's file, so the
								// app's translation takes precedence over the bundled one.
								if (languageFileMap.containsKey(k)) {
									if (files != null && files[i] != null) {
										v = files[i].getAbsolutePath();
									} else {
										v = filePath2 + filenames[i];
									}
									languageFileMap.put(k, v);
									filenameList.add(k);
								}
							}
							// Any line with '=' ends the scan of this file, so NAME must be its
							// first key-value line; a file that starts with another key
							// contributes nothing.
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			// An IOException discards every name gathered so far, but map entries already
			// rewritten stay rewritten.
			e.printStackTrace();
			filenameList = null;
		}

		return filenameList;
	}

	/**
	 * 解析语言文件列表xml，获得默认语言类型和语言列表
	 * 
	 * @param in
	 */
	private static String parseLanguageXml(InputStream in) {
		// 默认中文
		if (in == null) {
			// A null stream leaves languageFileMap untouched, so mappings from an earlier call
			// remain.
			return chineseName;
		}
		String languageType = chineseName;

		try {
			Object xml = StringUtil.parseXml(in);
			in.close();

			// The map is cleared only after the XML has parsed, so an unreadable file keeps the
			// previous mapping.
			languageFileMap.clear();

			// The root element's default attribute names the starting language.
			languageType = StringUtil.toText(XmlHelper.getAttr(xml, "default"));

			// Only element children count. Each one maps its name attribute to /res/languages/
			// plus its value attribute; for example name English with value en.ini gives English
			// mapped to /res/languages/en.ini. A repeated name keeps the last path.
			int count = XmlHelper.getChildCount(xml);
			for (int i = 0; i < count; i++) {
				Object element = XmlHelper.getChildAt(xml, i);
				if (XmlHelper.isElement(element)) {
					languageFileMap.put(XmlHelper.getAttr(element, "name"),
							"/res/languages/" + XmlHelper.getAttr(element, "value"));
				}
			}
		} catch (Exception e) {
			// Any failure, including one thrown while filling the map, reports chineseName;
			// entries added before the failure stay in the map.
			languageType = chineseName;
		}

		return languageType;
	}

	/**
	 * Returns a new list of the map's keys in Hashtable iteration order, which is unspecified, so
	 * a caller that needs a stable order must sort it. The contents reflect whatever the last
	 * parseLanguageXml and loadLanguageList calls left in the map.
	 */
	public static List<String> getLanguageNames() {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, String> e : languageFileMap.entrySet()) {
			names.add(e.getKey());
		}
		return names;
	}

	/**
	 * 载入指定语言文件
	 * 
	 * @param filename
	 */
	public static void loadLanguageFile(String filename) {
		// The same path string is tried as a bundled resource first and as a file-system path
		// second. Paths from the XML start with /res/languages/, while app files are stored as an
		// absolute path or an apps/ asset path.
		InputStream is = PlatformUtil2.getResourceStream(filename); // 内置
		if (is == null) {
			// 动态加载
			File file = new File(filename);
			// If neither source opens, the stack trace is printed and the method returns with
			// every field unchanged.
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		InputStreamReader isr = null;
		if (is != null) {
			try {
				// The file is decoded as UTF-8 whatever the platform default is. Every Java
				// platform must support UTF-8, so the UnsupportedEncodingException branch is not
				// expected to run.
				isr = new InputStreamReader(is, "utf-8");
				// The instance serves only as the RecordStore callback target; write assigns
				// static fields, so nothing is kept on the object.
				LanguageManager lm = new LanguageManager();// 读取值到LanguageManager中
				lm.parseLanguageReader(isr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// A failure stops the load part-way. Values already passed to write before it stay
				// applied, and the remaining fields keep their previous values.
				Logger2.logMsc("initLanguage faild，path:" + filename + ";msg:" + e.getMessage());
			} finally {
				if (isr != null) {
					try {
						// Closing the reader also closes the underlying stream, whichever of the
						// two sources opened it.
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Hands the reader and this RecordStore to PlatformUtil2.parseIni. In this class, write is the
	 * only route by which file values reach the fields.
	 */
	private void parseLanguageReader(InputStreamReader reader) {
		PlatformUtil2.parseIni(this, reader);
	}

	/**
	 * Entries with a null or empty section or key, or a null value, are dropped. An empty value is
	 * accepted and blanks the label. Section names are compared exactly and case-sensitively, and
	 * an unknown section is ignored without notice. Each branch forwards to one setter that
	 * matches keys only within its section, so a key such as OK or TITLE sets different fields
	 * under different sections.
	 */
	@Override
	public void write(String section, String key, String value) {
		if (section == null || section.equals("") || key == null || key.equals("") || value == null) {
			return;
		}

		if (section.equals("COMMON")) { // 通用
			setCommonStrings(key, value);
		} else if (section.equals("FOOT")) { // 底部
			setFootStrings(key, value);
		} else if (section.equals("TEXTAREA")) {
			setTextAreaStrings(key, value);
		} else if (section.equals("TABLE")) {
			setTableStrings(key, value);
		} else if (section.equals("LOGIN")) {
			setLoginStrings(key, value);
		} else if (section.equals("FILESELECTER")) {
			setFileSelectorStrings(key, value);
		} else if (section.equals("FILESET")) {
			setFileSetStrings(key, value);
		} else if (section.equals("DATETIME")) {
			setDateTimeStrings(key, value);
		} else if (section.equals("TIME")) {
			setTimeStrings(key, value);
		} else if (section.equals("INPUT")) {
			setInputStrings(key, value);
		} else if (section.equals("MSGBOX")) {
			setMsgBoxStrings(key, value);
		} else if (section.equals("APP_LIST")) {
			setAppListStrings(key, value);
		} else if (section.equals("APP_MANAGER")) {
			setAppManagerStrings(key, value);
		} else if (section.equals("APP_INFO")) {
			setAppInfoStrings(key, value);
		} else if (section.equals("CONTROLPANEL")) {
			setControlPanelStrings(key, value);
		} else if (section.equals("MESSAGECENTER")) {
			setMessageCenterStrings(key, value);
		} else if (section.equals("NETWORK")) {
			setNetworkStrings(key, value);
		} else if (section.equals("ERROR")) {
			setErrorStrings(key, value);
		} else if (section.equals("PROMPT")) {
			setPromptStrings(key, value);
		} else if (section.equals("DOWNLOAD")) { // 下载器
			setDownloaderStrings(key, value);
		} else if (section.equals("TREE")) {
			setDownloadingStrings(key, value);
		} else if (section.equals("PICBOX")) { // 签名
			setSignStrings(key, value);
		} else if (section.equals("APP_ADD")) { // 添加应用
			setAppAddStrings(key, value);
		} else if (section.equals("UPDATE")) { // 应用更新
			setUpdateStrings(key, value);
		} else if (section.equals("SMS")) { // 短信
			setSmsStrings(key, value);
		} else if (section.equals("WIFI")) { // WLAN
			setWifiStrings(key, value);
		} else if (section.equals("SDCARD")) { // 存储卡
			setSdcardStrings(key, value);
		} else if (section.equals("PICEDIT")) { // 涂鸦
			setPicEditStrings(key, value);
		} else if (section.equals("NAVIGATION")) {
			setNavigationStrings(key, value);
		} else if (section.equals("List")) {
			setListStrings(key, value);
		} else if (section.equals("SELECT")) {
			setSelectStrings(key, value);
		} else if (section.equals("DATETIME")) {
			setDateTimeStrings(key, value);
		} else if (section.equals("FILEBROWSER")) {
			setFileBrowserStrings(key, value);
		} else if (section.equals("IMAGEVIEW")) { // 图片查看
			setImageViewStrings(key, value);
		} else if (section.equals("MAIL")) { // 邮件
			setMailStrings(key, value);
		} else if (section.equals("COMPONENT_FORM")) { // 组件支持
			setComponentFormStrings(key, value);
		} else if (section.equals("PAY")) { // 支付
			setPayStrings(key, value);
		} else if (section.equals("PLATFORMINFO")) { // 平台信息
			setPlatformInfoStrings(key, value);
		} else if (section.equals("APNMANAGER")) { // 网络接入
			setApnStrings(key, value);
		} else if (section.equals("RENEW")) { // 刷新
			setRenewStrings(key, value);
		} else if (section.equals("FIREWALL")) { // 防火墙
			setFirewallStrings(key, value);
		} else if (section.equals("ALARM")) { // 后台运行提示
			setAlarmStrings(key, value);
		} else if (section.equals("CONTACT")) { // 联系人
			setContactStrings(key, value);
		}
	}

	/**
	 * This setter and the next three are instance methods, unlike the rest, though they too assign
	 * only static fields. An unmatched key leaves every field unchanged here, as in every setter
	 * below.
	 */
	private void setSmsStrings(String key, String value) {
		if (key.equals("SEND_SMS")) { // 发送短信
			sendSmsTitle = value;
		} else if (key.equals("NUMBER")) {
			numberLabel = value;
		} else if (key.equals("CONTENT")) {
			contentLabel = value;
		} else if (key.equals("SEND")) {
			sendLabel = value;
		}
	}

	/**
	 * UPDATE key INSTALL_COMPLETE sets installCompleteMessage, while PROMPT key INSTALLCOMPLETE
	 * sets the separate installCompleteText.
	 */
	private void setUpdateStrings(String key, String value) {
		if (key.equals("DOWNLOAD_TEXT1")) {
			downloadText1 = value;
		} else if (key.equals("DOWNLOAD_TEXT2")) {
			downloadText2 = value;
		} else if (key.equals("INSTALL_COMPLETE")) {
			installCompleteMessage = value;
		} else if (key.equals("INSTALL_RUNNING")) {
			installRunningMessage = value;
		} else if (key.equals("ERROR")) {
			errorMessage = value;
		}
	}

	/**
	 * Only the four keys below are recognised; others under APP_ADD are dropped.
	 */
	private void setAppAddStrings(String key, String value) {
		if (key.equals("TITLE1")) { // 添加应用
			addAppTitle1 = value;
		} else if (key.equals("TITLE2")) {
			addAppTitle2 = value;
		} else if (key.equals("PROMPT_URL")) {
			promptAddUrl = value;
		} else if (key.equals("SUBMIT")) {
			addSubmit = value;
		}
	}

	/**
	 * Key CLEAN here sets wipeLabel, not clearScreenLabel, which PICEDIT's CLEAN sets.
	 */
	private void setSignStrings(String key, String value) {
		if (key.equals("CLEAN")) {
			wipeLabel = value;
		} else if (key.equals("PROMT")) {
			promptSaveSign = value;
		} else if (key.equals("ALT")) {
			signPrompt = value;
		}
	}

	/**
	 * The last branch tests endsWith, so both SELECT and PLEASE_SELECT set pleaseSelectText; it is
	 * checked last, after the two exact keys.
	 */
	private static void setDownloadingStrings(String key, String value) {
		if (key.equals("DOWNLOADING")) {
			downloadingText = value;
		} else if (key.equals("DOWNLOAD_ERROR")) {
			downloadErrorText = value;
		} else if (key.endsWith("SELECT")) {
			pleaseSelectText = value;
		}
	}

	/**
	 * Keys are matched exactly as spelled, including PROMPT_T0TLE1, UNKOWNSIZE and
	 * PROMPT_UNSURPORT. REMOVE, DOWNLOAD_FINISHED and PROMPT_INSTALL write fields declared near
	 * the end of the class.
	 */
	private static void setDownloaderStrings(String key, String value) {
		if (key.equals("MENU_SET")) { // 下载器设置
			downloaderSettingsTitle = value;
		} else if (key.equals("DOWNLOAD_MANAGER")) {
			downloadManagerTitle = value;
		} else if (key.equals("CLEAR")) {
			clearLabel = value;
		} else if (key.equals("PROMPT_DOWNLOADING")) {
			promptDownloading = value;
		} else if (key.equals("PROMPT_DOWNLOADING2")) {
			promptDownloading2 = value;
		} else if (key.equals("PROMPT_WAIT")) {
			promptWait = value;
		} else if (key.equals("PROMPT_PAUSE")) {
			promptPause = value;
		} else if (key.equals("PROMPT_FAILED")) {
			promptFailed = value;
		} else if (key.equals("PROMPT_TYPEERROR")) {
			promptTypeError = value;
		} else if (key.equals("PROMPT_DOWN")) {
			promptDown = value;
		} else if (key.equals("OPTION_DONE")) {
			optionDone = value;
		} else if (key.equals("OPTION_UNDONE")) {
			optionUndone = value;
		} else if (key.equals("PROMPT_T0TLE1")) {
			promptTitle1 = value;
		} else if (key.equals("PROMPT_TOTLE2")) {
			promptTitle2 = value;
		} else if (key.equals("STOP")) {
			stopDownload = value;
		} else if (key.equals("CLOSE")) {
			closeDownload = value;
		} else if (key.equals("CONTINUE")) {
			continueDownload = value;
		} else if (key.equals("OPEN")) {
			openDownload = value;
		} else if (key.equals("DELETE")) {
			deleteDownload = value;
		} else if (key.equals("STATE_DONE")) {
			stateDone = value;
		} else if (key.equals("STATE_FINISH")) {
			stateFinish = value;
		} else if (key.equals("STATE_PAUSE")) {
			statePause = value;
		} else if (key.equals("STATE_WAIT")) {
			stateWait = value;
		} else if (key.equals("STATE_DOWNLOADING")) {
			stateDownloading = value;
		} else if (key.equals("STATE_FAILED")) {
			stateFailed = value;
		} else if (key.equals("STATE_DONE")) {
			stateDone = value;
		} else if (key.equals("UNKOWNSIZE")) {
			unknownSize = value;
		} else if (key.equals("PROMPT_DONEMESSAGE1")) {
			doneMessage1 = value;
		} else if (key.equals("PROMPT_DONEMESSAGE2")) {
			doneMessage2 = value;
		} else if (key.equals("PROMPT_UNSURPORT")) {
			promptUnsupport = value;
		} else if (key.equals("PROMPT_NEWVER")) {
			promptNewVersion = value;
		} else if (key.equals("PROMPT_CURVER")) {
			promptCurVersion = value;
		} else if (key.equals("PROMPT_TASKEXIST")) {
			promptTaskExist = value;
		} else if (key.equals("PROMPT_DUPLICATE")) {
			promptDuplicate = value;
		} else if (key.equals("REMOVE")) {
			removeAction = value;
		} else if (key.equals("DOWNLOAD_FINISHED")) {
			downloadFinished = value;
		} else if (key.equals("PROMPT_INSTALL")) {
			installPrompt = value;
		}
	}

	/**
	 * Covers the six file and parsing error messages; any other ERROR key is dropped.
	 */
	private static void setErrorStrings(String key, String value) {
		if (key.equals("XMLERROR")) { // 异常提示
			xmlErrorText = value;
		} else if (key.equals("LOADPICERROR")) {
			loadPicErrorText = value;
		} else if (key.equals("FILENOTFOUND")) {
			fileNotFoundText = value;
		} else if (key.equals("FILENOTSUPPORT")) {
			fileNotSupportText = value;
		} else if (key.equals("FILEOPENFAILED")) {
			fileOpenFailedText = value;
		} else if (key.equals("FILEINVALID")) {
			fileInvalidText = value;
		}
	}

	/**
	 * Key ERROR_FAILED maps to errorNetFailed, and SERVER_TRUST to serverTrustText.
	 */
	private static void setNetworkStrings(String key, String value) {
		if (key.equals("ERROR_TIMEOUT")) {
			errorTimeout = value;
		} else if (key.equals("ERROR_READTIMEOUT")) {
			errorReadTimeout = value;
		} else if (key.equals("ERROR_DIAL")) {
			errorDial = value;
		} else if (key.equals("ERROR_FAILED")) {
			errorNetFailed = value;
		} else if (key.equals("ERROR_RESPONSE")) {
			errorResponse = value;
		} else if (key.equals("DIALING")) {
			dialingText = value;
		} else if (key.equals("CONNECTING")) {
			connectingText = value;
		} else if (key.equals("TRANSFER")) {
			transferText = value;
		} else if (key.equals("PARSING")) {
			parsingText = value;
		} else if (key.equals("SWITCHTOWLAN")) {
			switchToWlanText = value;
		} else if (key.equals("SERVER_TRUST")) {
			serverTrustText = value;
		}
	}

	/**
	 * Key UNCATLOG sets uncatalogLabel, and key PUSH sets pushLabel, whose default is an empty
	 * string.
	 */
	private static void setMessageCenterStrings(String key, String value) {
		if (key.equals("CATALOG")) { // 消息分类
			messageCatalog = value;
		} else if (key.equals("TITLE")) {
			messageTitle = value;
		} else if (key.equals("TITLE2")) {
			messageTitle2 = value;
		} else if (key.equals("DELETE")) {
			deleteMessageLabel = value;
		} else if (key.equals("DETAIL")) {
			detailLabel = value;
		} else if (key.equals("ALERT")) {
			alertText = value;
		} else if (key.equals("SETREAD")) {
			setReadLabel = value;
		} else if (key.equals("SETUNREAD")) {
			setUnreadLabel = value;
		} else if (key.equals("UNCATLOG")) {
			uncatalogLabel = value;
		} else if (key.equals("GROUPTITLE")) {
			groupTitle = value;
		} else if (key.equals("GROUPTITLE2")) {
			groupTitle2 = value;
		} else if (key.equals("SUREDELETEFILE")) {
			sureDeleteFileText = value;
		} else if (key.equals("PUSH")) {
			pushLabel = value;
		}
	}

	/**
	 * Key CN renames chineseName, the fallback language name that initLanguage and
	 * parseLanguageXml report. Key CANCLE, spelled that way, sets cancelSetting.
	 */
	private static void setControlPanelStrings(String key, String value) {
		if (key.equals("TITLE")) { // 更多
			moreTitle = value;
		} else if (key.equals("SYSTEM")) {
			systemSettingTitle = value;
		} else if (key.equals("SCREEN")) {
			screenSettingTitle = value;
		} else if (key.equals("SYSTEM_SERVICEURL")) {
			serviceUrlLabel = value;
		} else if (key.equals("SYSTEM_DIALTYPE")) {
			dialTypeLabel = value;
		} else if (key.equals("SYSTEM_SAVEPASSWORD")) {
			savePasswordLabel = value;
		} else if (key.equals("SYSTEM_LANGUAGE")) {
			languageLabel = value;
		} else if (key.equals("SCREEN_THEME")) {
			themeLabel = value;
		} else if (key.equals("SCREEN_FONTSIZE")) {
			fontSizeLabel = value;
		} else if (key.equals("FONT_LARGE")) {
			fontLarge = value;
		} else if (key.equals("FONT_NORMAL")) {
			fontNormal = value;
		} else if (key.equals("FONT_SMALL")) {
			fontSmall = value;
		} else if (key.equals("SAVE")) {
			saveSetting = value;
		} else if (key.equals("CANCLE")) {
			cancelSetting = value;
		} else if (key.equals("CN")) {
			// Changing chineseName here also changes what later fallbacks store in currentLanguage
			// and AppSettings.sourceId.
			chineseName = value;
		} else if (key.equals("SCREEN_BUSINESSBLUE")) {
			businessBlueName = value;
		} else if (key.equals("DOWNLOAD_SAVEPATH")) {
			downloadSavePathLabel = value;
		} else if (key.equals("BROWSE")) {
			browseLabel = value;
		} else if (key.equals("THREADS")) {
			downloadThreadsLabel = value;
		} else if (key.equals("RECONNECT_TIMES")) {
			reconnectTimesLabel = value;
		} else if (key.equals("RECONNECT_DELAY")) {
			reconnectDelayLabel = value;
		} else if (key.equals("TIP_TIME")) {
			tipTimeUnit = value;
		} else if (key.equals("SYSTEM_SAVESUCCESS")) {
			saveSettingSuccess = value;
		} else if (key.equals("SYSTEM_WRONGPATH1")) {
			wrongPathMessage1 = value;
		} else if (key.equals("SYSTEM_WRONGPATH2")) {
			wrongPathMessage2 = value;
		} else if (key.equals("SCREEN_SAVESUCCESS")) {
			screenSaveSuccess = value;
		} else if (key.equals("EXIT")) {
			exitLabel = value;
		} else if (key.equals("APPOINT_NETWORK")) {
			appointNetworkLabel = value;
		} else if (key.equals("SERVER_CENTER")) {
			// serverCenterText is declared near the end of the class.
			serverCenterText = value;
		}
	}

	/**
	 * Key TITLE2 sets appInfoTitle. The FREQUENCY_ keys cover four of the five frequency labels;
	 * none sets rarelyLabel.
	 */
	private static void setAppInfoStrings(String key, String value) {
		if (key.equals("VENDOR")) { // 应用信息
			vendorLabel = value;
		} else if (key.equals("ISSIGNED")) {
			isSignedLabel = value;
		} else if (key.equals("ISSIGNED_YES")) {
			signedYesLabel = value;
		} else if (key.equals("ISSIGNED_NO")) {
			signedNoLabel = value;
		} else if (key.equals("INSTALLTIME")) {
			installTimeLabel = value;
		} else if (key.equals("FREQUENCY_FREQUENCY")) {
			frequencyLabel = value;
		} else if (key.equals("FREQUENCY_OFTEN")) {
			oftenLabel = value;
		} else if (key.equals("FREQUENCY_SOMETIME")) {
			sometimesLabel = value;
		} else if (key.equals("FREQUENCY_UNKOWN")) {
			unknownFrequencyLabel = value;
		} else if (key.equals("FREQUENCY")) {
			frequencyValueLabel = value;
		} else if (key.equals("VERSION")) {
			versionLabel = value;
		} else if (key.equals("SUPPORT")) {
			supportLabel = value;
		} else if (key.equals("DESCRIPTION")) {
			descriptionLabel = value;
		} else if (key.equals("TITLE2")) {
			appInfoTitle = value;
		} else if (key.equals("SIGNED_NONE")) {
			signedNoneLabel = value;
		} else if (key.equals("SIGNED_NORMAL")) {
			signedNormalLabel = value;
		} else if (key.equals("SIGNED_WARN")) {
			signedWarnLabel = value;
		} else if (key.equals("SIGNED_NOFOUND")) {
			signedNotFoundLabel = value;
		} else if (key.equals("SIGNED_RESTRICT")) {
			signedRestrictLabel = value;
		} else if (key.equals("INSTALL_SIGNED_STATE")) {
			installSignedState = value;
		}
	}

	/**
	 * Key TITLE2 here sets appManagerTitle, while TITLE2 under APP_LIST sets appListTitle.
	 */
	private static void setAppManagerStrings(String key, String value) {
		if (key.equals("TITLE2")) { // 应用管理
			appManagerTitle = value;
		} else if (key.equals("MENU_INSTALL")) {
			installAppMenu = value;
		} else if (key.equals("MENU_COMMENDTO")) {
			recommendMenu = value;
		} else if (key.equals("MENU_SHARE")) {
			shareMenu = value;
		} else if (key.equals("MENU_DELETE")) {
			deleteAppMenu = value;
		} else if (key.equals("DEL_APP")) {
			deleteAppConfirm = value;
		}
	}

	/**
	 * Key APP_ENTRY sets appEntryText, whose default carries a %s marker.
	 */
	private static void setAppListStrings(String key, String value) {
		if (key.equals("TITLE")) { // 应用管理
			appTitle = value;
		} else if (key.equals("TITLE2")) {
			appListTitle = value;
		} else if (key.equals("MENU_RUN")) {
			runMenu = value;
		} else if (key.equals("MENU_APPINFO")) {
			appInfoMenu = value;
		} else if (key.equals("MENU_APPMANAGER")) {
			appManagerMenu = value;
		} else if (key.equals("MENU_SORT")) { // 排序
			sortMenu = value;
		} else if (key.equals("MENU_EXIT")) {
			exitMenu = value;
		} else if (key.equals("MENU_SORT_NAME")) {
			sortNameMenu = value;
		} else if (key.equals("MENU_SORT_INSTALLTIME")) {
			sortInstallTimeMenu = value;
		} else if (key.equals("MENU_SORT_USETIME")) {
			sortUseTimeMenu = value;
		} else if (key.equals("MENU_BUILDERVERSION")) {
			builderVersionMenu = value;
		} else if (key.equals("APP_ENTRY")) {
			appEntryText = value;
		}
	}

	/**
	 * The keys use button names, so OK here sets okDialog, while OK under FILESELECTER, INPUT or
	 * PAY sets other fields.
	 */
	private static void setMsgBoxStrings(String key, String value) {
		if (key.equals("OK")) { // 消息对话框
			okDialog = value;
		} else if (key.equals("CANCEL")) {
			cancelDialog = value;
		} else if (key.equals("EXIT")) {
			exitDialog = value;
		} else if (key.equals("RETRY")) {
			retryLabel = value;
		} else if (key.equals("IGNORE")) {
			ignoreLabel = value;
		} else if (key.equals("ABORT")) {
			abortLabel = value;
		} else if (key.equals("HIDE")) {
			hideLabel = value;
		} else if (key.equals("YES")) {
			yesLabel = value;
		} else if (key.equals("NO")) {
			noLabel = value;
		} else if (key.equals("WAITING")) {
			waitingLabel = value;
		} else if (key.equals("VIEW")) {
			viewLabel = value;
		} else if (key.equals("DOWN")) {
			downLabel = value;
		} else if (key.equals("DOWNLOAD")) {
			downloadStatus = value;
		} else if (key.equals("APPLY")) {
			applyLabel = value;
		} else if (key.equals("BACK")) {
			backLabel = value;
		} else if (key.equals("DELETE")) {
			deleteDialogButton = value;
		} else if (key.equals("CONTINUE")) {
			continueDialog = value;
		}
	}

	/**
	 * Key ALT sets inputHint.
	 */
	private static void setInputStrings(String key, String value) {
		if (key.equals("SELECTALL")) { // 文本框
			selectAllLabel = value;
		} else if (key.equals("COPY")) {
			copyLabel = value;
		} else if (key.equals("CUT")) {
			cutLabel = value;
		} else if (key.equals("PASTE")) {
			pasteLabel = value;
		} else if (key.equals("OK")) {
			okEdit = value;
		} else if (key.equals("CANCEL")) {
			cancelEdit = value;
		} else if (key.equals("ALT")) {
			inputHint = value;
		}
	}

	/**
	 * This section uses key DATE for dateLabel, while TIME uses DAY for dayLabel; it has no keys
	 * for datePrompt or timePrompt.
	 */
	private static void setDateTimeStrings(String key, String value) { // 日期时间框
		if (key.equals("DATE_TITLE")) {
			dateTitle = value;
		} else if (key.equals("TIME_TITLE")) {
			timeTitle = value;
		} else if (key.equals("YEAR")) {
			yearLabel = value;
		} else if (key.equals("MONTH")) {
			monthLabel = value;
		} else if (key.equals("DATE")) {
			dateLabel = value;
		} else if (key.equals("HOUR")) {
			hourLabel = value;
		} else if (key.equals("MINUTE")) {
			minuteLabel = value;
		} else if (key.equals("SECOND")) {
			secondLabel = value;
		} else if (key.equals("SET_TIME")) {
			setTimeLabel = value;
		}
	}

	/**
	 * Sets the relative-time labels and the fields ending in 2, separately from DATETIME.
	 */
	private static void setTimeStrings(String key, String value) { // 时间
		if (key.equals("TODAY")) {
			todayLabel = value;
		} else if (key.equals("YESTERDAY")) {
			yesterdayLabel = value;
		} else if (key.equals("YEAR")) {
			yearLabel2 = value;
		} else if (key.equals("MONTH")) {
			monthLabel2 = value;
		} else if (key.equals("DAY")) {
			dayLabel = value;
		} else if (key.equals("HOUR")) {
			hourLabel2 = value;
		} else if (key.equals("MINUTE")) {
			minuteLabel2 = value;
		} else if (key.equals("MINBEFORE")) {
			minBeforeLabel = value;
		} else if (key.equals("SECBEFORE")) {
			secBeforeLabel = value;
		}
	}

	/**
	 * Key PHOTOGRAPHY sets photographLabel, and LOCALOPEN sets openLocal.
	 */
	private static void setFileSetStrings(String key, String value) { // 文件集合
		if (key.equals("PREVIEW")) {
			previewButton = value;
		} else if (key.equals("DOWNLOAD")) {
			downloadButton = value;
		} else if (key.equals("DELETE")) {
			deleteFileLabel = value;
		} else if (key.equals("LOCALOPEN")) {
			openLocal = value;
		} else if (key.equals("PHOTOGRAPHY")) {
			photographLabel = value;
		} else if (key.equals("AUDIO")) {
			audioLabel = value;
		} else if (key.equals("VIDEO")) {
			videoLabel = value;
		} else if (key.equals("RECORDING")) {
			recordingLabel = value;
		} else if (key.equals("FILE")) {
			fileLabel = value;
		} else if (key.equals("PAUSE")) {
			pauseLabel = value;
		} else if (key.equals("RECORDTIME")) {
			recordTime = value;
		} else if (key.equals("ADD")) {
			addLabel = value;
		} else if (key.equals("DONE")) {
			doneLabel = value;
		} else if (key.equals("ADDED")) {
			addedLabel = value;
		} else if (key.equals("ATTACHMENT")) {
			attachmentLabel = value;
		}
	}

	/**
	 * Key NEWFOLDERNAME sets newFolderName, the prompt, and NEWFOLDER sets the button label.
	 */
	private static void setFileSelectorStrings(String key, String value) {
		if (key.equals("OK")) { // 文件选择对话框
			okButton = value;
		} else if (key.equals("CANCEL")) {
			cancelButton = value;
		} else if (key.equals("PARENTDIR")) {
			parentDir = value;
		} else if (key.equals("GO")) {
			goButton = value;
		} else if (key.equals("SEARCH")) {
			searchButton = value;
		} else if (key.equals("CANCELSEARCH")) {
			cancelSearch = value;
		} else if (key.equals("DELETE")) {
			deleteButton = value;
		} else if (key.equals("NEWFOLDER")) {
			newFolderButton = value;
		} else if (key.equals("PROMPT_TEXT")) {
			promptText = value;
		} else if (key.equals("NEWFOLDERNAME")) {
			newFolderName = value;
		}
	}

	/**
	 * Key AUTOLOGIN, with no underscore, sets autoLogin, while REMEMBER_PASSWORD keeps its
	 * underscore.
	 */
	private static void setLoginStrings(String key, String value) {
		if (key.equals("USERNAME")) { // 登录
			userNameLabel = value;
		} else if (key.equals("PASSWORD")) {
			passwordLabel = value;
		} else if (key.equals("LOGIN")) {
			loginButton = value;
		} else if (key.equals("REMEMBER_PASSWORD")) {
			rememberPassword = value;
		} else if (key.equals("ERROR_USERNAME")) {
			errorUsername = value;
		} else if (key.equals("RESET")) {
			resetButton = value;
		} else if (key.equals("AUTOLOGIN")) {
			autoLogin = value;
		} else if (key.equals("ERROR_PASSWORD")) {
			errorPassword = value;
		} else if (key.equals("ERROR_PASSWORD")) {
			errorPassword = value;
		}
	}

	/**
	 * Uses separate if statements rather than else-if; each compares against a different literal,
	 * so at most one matches and the effect is the same.
	 */
	private static void setTableStrings(String key, String value) {
		if (key.equals("MENU")) { // 表格：菜单
			menuTitle = value;
		}
		if (key.equals("MENU_TOP")) {
			menuTop = value;
		}
		if (key.equals("MENU_BOTTOM")) {
			menuBottom = value;
		}
		if (key.equals("MENU_CLOSE")) {
			menuClose = value;
		}
	}

	/**
	 * QUICKINPUT is the only key this section recognises.
	 */
	private static void setTextAreaStrings(String key, String value) {
		if (key.equals("QUICKINPUT")) { // 快捷短语
			quickInput = value;
		}
	}

	/**
	 * Key CANCEL sets cancelMenu and BACK sets backMenu; both back and close default to the same
	 * text but are set separately.
	 */
	private static void setFootStrings(String key, String value) { // 底部
		if (key.equals("MENU")) {
			menu = value;
		} else if (key.equals("CLOSE")) {
			closeMenu = value;
		} else if (key.equals("CANCEL")) {
			cancelMenu = value;
		} else if (key.equals("BACK")) {
			backMenu = value;
		} else if (key.equals("SELECT")) {
			selectMenu = value;
		} else if (key.equals("MORE")) {
			moreMenu = value;
		}
	}

	/**
	 * Only the three header strings are recognised.
	 */
	private static void setCommonStrings(String key, String value) { // 通用文本
		if (key.equals("MSC1")) {
			msc1 = value;
		} else if (key.equals("MSC2")) {
			msc2 = value;
		} else if (key.equals("COMPANY")) {
			company = value;
		}
	}

	/**
	 * The largest section, covering file prompts, signature checks, SMS results, installation and
	 * general messages. Keys are matched exactly, for example CANCEL_CHANGER and OUTOF_MEMORY.
	 * VALUE_MISSING and KEY_MISSING write fields declared near the end of the class.
	 */
	private static void setPromptStrings(String key, String value) { // 提示信息
		if (key.equals("FILENAMEVALIDATE")) { // 文件名验证
			filenameValidateText = value;
		} else if (key.equals("ENTERFILENAME")) {
			enterFilenameText = value;
		} else if (key.equals("OVERWRITEFILE")) {
			overwriteFileText = value;
		} else if (key.equals("VIEWORDOWNLOAD")) {
			viewOrDownloadText = value;
		} else if (key.equals("IFLOGOUT")) { // 注销应用
			ifLogoutText = value;
		} else if (key.equals("CHANGEUSER")) { // 更换用户
			changeUserText = value;
		} else if (key.equals("SAVESUCCESS")) {
			saveSuccessMessage = value;
		} else if (key.equals("QUIT_MSC")) {
			quitMscText = value;
		} else if (key.equals("GIVEUP_EFFECT")) {
			giveUpEffectText = value;
		} else if (key.equals("QUIT_APP")) {
			quitAppText = value;
		} else if (key.equals("TAKE_EFFECT")) {
			takeEffectText = value;
		} else if (key.equals("VERIFY_WARN")) { // 签名验证
			verifyWarnText = value;
		} else if (key.equals("VERIFY_WARN_IMMEDIATE")) {
			verifyWarnImmediateText = value;
		} else if (key.equals("VERIFY_RESTRICT")) {
			verifyRestrictText = value;
		} else if (key.equals("VERIFY_OVERDUE")) {
			verifyOverdueText = value;
		} else if (key.equals("VERIFY_RES_ERROR")) {
			verifyResErrorText = value;
		} else if (key.equals("VERIFY_LAWLESS")) {
			verifyLawlessText = value;
		} else if (key.equals("VERIFY_OVERTIMES")) {
			verifyOvertimesText = value;
		} else if (key.equals("EMPTY_CONTENT")) { // 短信
			emptyContentText = value;
		} else if (key.equals("EMPTY_PHONENUM")) {
			emptyPhoneText = value;
		} else if (key.equals("SEND_SUCCESS")) {
			sendSuccessText = value;
		} else if (key.equals("SEND_FAIL")) {
			sendFailText = value;
		} else if (key.equals("SEND_PART_SUCCESS")) {
			sendPartSuccessText = value;
		} else if (key.equals("SEND_CANCEL")) {
			sendCancelText = value;
		} else if (key.equals("DOWNLOAD_CLEAR")) { // 文件浏览器
			downloadClearText = value;
		} else if (key.equals("CANCEL_CHANGER")) {
			cancelChangeText = value;
		} else if (key.equals("FILENAMEREADONLY")) {
			filenameReadonlyText = value;
		} else if (key.equals("INSTALL_DECOMPRESS")) { // 应用安装
			installDecompressText = value;
		} else if (key.equals("INSTALL_INSTALLED")) {
			installInstalledText = value;
		} else if (key.equals("INSTALL_INSTALLED2")) {
			installInstalledText2 = value;
		} else if (key.equals("INSTALL_RUNNING")) {
			installRunningText = value;
		} else if (key.equals("INSTALL_INSTALLING")) {
			installInstallingText = value;
		} else if (key.equals("INSTALL_CERERROR")) {
			installCerErrorText = value;
		} else if (key.equals("INSTALL_FINISHED1")) {
			installFinishedText1 = value;
		} else if (key.equals("INSTALL_FINISHED2")) {
			installFinishedText2 = value;
		} else if (key.equals("INSTALL_FINISHED3")) {
			installFinishedText3 = value;
		} else if (key.equals("DOWNLOAD_STOPALL")) {
			downloadStopAllText = value;
		} else if (key.equals("DECOMPRESSFAILED")) {
			decompressFailedText = value;
		} else if (key.equals("INSTALLCOMPLETE")) {
			installCompleteText = value;
		} else if (key.equals("OUTOF_MEMORY")) {
			outOfMemoryText = value;
		} else if (key.equals("ILLEGAL_FILE")) {
			illegalFileText = value;
		} else if (key.equals("APP_INSTALL")) {
			appInstallTitle = value;
		} else if (key.equals("APP_INSTALL_FAILED")) {
			appInstallFailedText = value;
		} else if (key.equals("INSTALL_WRONG")) {
			installWrongText = value;
		} else if (key.equals("LOAD_NO_COMPLETE")) {
			loadNoCompleteText = value;
		} else if (key.equals("SPACE_NOT_ENOUGH")) {
			spaceNotEnoughText = value;
		} else if (key.equals("DOWNING")) {
			downingText = value;
		} else if (key.equals("MENUINFO")) {
			menuInfoText = value;
		} else if (key.equals("QUERYGPS")) {
			queryGpsText = value;
		} else if (key.equals("VALUE_MISSING")) {
			valueMissingText = value;
		} else if (key.equals("KEY_MISSING")) {
			keyMissingText = value;
		}
	}

	/**
	 * The only recognised key is ALERT, which sets wlanAlert, not switchToWlanText from NETWORK.
	 */
	private static void setWifiStrings(String key, String value) {
		if (key.equals("ALERT")) {
			wlanAlert = value;
		}
	}

	/**
	 * UNLOADED is the only key.
	 */
	private static void setSdcardStrings(String key, String value) {
		if (key.equals("UNLOADED")) {
			unloadedText = value;
		}
	}

	/**
	 * MAXSPACE is the only key.
	 */
	private static void setNavigationStrings(String key, String value) {
		if (key.equals("MAXSPACE")) {
			maxSpaceText = value;
		}
	}

	/**
	 * DELETE sets deleteListLabel; the section name must be written List.
	 */
	private static void setListStrings(String key, String value) {
		if (key.equals("DELETE")) {
			deleteListLabel = value;
		}
	}

	/**
	 * TITLE sets selectTitle.
	 */
	private static void setSelectStrings(String key, String value) {
		if (key.equals("TITLE")) { // 请选择
			selectTitle = value;
		}
	}

	/**
	 * TITLE sets newFolderTitle, the only field this section changes.
	 */
	private static void setFileBrowserStrings(String key, String value) {
		if (key.equals("TITLE")) {
			newFolderTitle = value;
		}
	}

	/**
	 * Key EMPTY sets imagePlaceholderText, declared near the end of the class.
	 */
	private static void setImageViewStrings(String key, String value) {
		if (key.equals("LOADED_FAILED")) {
			loadedFailedText = value;
		} else if (key.equals("LEFT_ROTATE")) {
			leftRotateLabel = value;
		} else if (key.equals("RIGHT_ROTATE")) {
			rightRotateLabel = value;
		} else if (key.equals("THUMB")) {
			thumbLabel = value;
		} else if (key.equals("SAVE")) {
			saveLocalLabel = value;
		} else if (key.equals("EMPTY")) {
			imagePlaceholderText = value;
		}
	}

	/**
	 * Key NWPEN sets highlighterLabel, SUBMIT sets saveSignLabel and SELECT_STROKE sets
	 * selectStrokeWidth.
	 */
	private static void setPicEditStrings(String key, String value) {
		if (key.equals("COLOR")) {
			colorLabel = value;
		} else if (key.equals("PEN")) {
			penLabel = value;
		} else if (key.equals("NWPEN")) {
			highlighterLabel = value;
		} else if (key.equals("ERASER")) {
			eraserLabel = value;
		} else if (key.equals("DRAG")) {
			dragLabel = value;
		} else if (key.equals("STROKE")) {
			strokeWidthLabel = value;
		} else if (key.equals("CLEAN")) {
			clearScreenLabel = value;
		} else if (key.equals("EXIT")) {
			exitPaintLabel = value;
		} else if (key.equals("SUBMIT")) {
			saveSignLabel = value;
		} else if (key.equals("SELECT_STROKE")) {
			selectStrokeWidth = value;
		}
	}

	/**
	 * ATTACHMENT_PIC is the only key.
	 */
	private static void setMailStrings(String key, String value) {
		if (key.equals("ATTACHMENT_PIC")) {
			attachmentPicLabel = value;
		}
	}

	/**
	 * IMG is the only key.
	 */
	private static void setComponentFormStrings(String key, String value) {
		if (key.equals("IMG")) {
			imgLabel = value;
		}
	}

	/**
	 * Several keys carry their own spellings, such as WAITE, SYSTEMERORR, PAYORDERFAILL,
	 * NETCONECTERROR and PAYUSCCESS, and must appear in the file exactly so.
	 */
	private static void setPayStrings(String key, String value) {
		if (key.equals("PAYING")) {
			payingText = value;
		} else if (key.equals("PROMPT")) {
			payPrompt = value;
		} else if (key.equals("PROMPTINFO")) {
			payPromptInfo = value;
		} else if (key.equals("WAITE")) {
			payWaitText = value;
		} else if (key.equals("ERRORPROMPT")) {
			payErrorPrompt = value;
		} else if (key.equals("NETERROR")) {
			netErrorText = value;
		} else if (key.equals("OK")) {
			okPay = value;
		} else if (key.equals("RETRY")) {
			retryPay = value;
		} else if (key.equals("CANCEL")) {
			cancelPay = value;
		} else if (key.equals("SUCCESS")) {
			paySuccess = value;
		} else if (key.equals("SYSTEMERORR")) {
			systemErrorText = value;
		} else if (key.equals("WRONGFORMAT")) {
			wrongFormatText = value;
		} else if (key.equals("BLOCKING")) {
			blockingText = value;
		} else if (key.equals("RELIEVE")) {
			relieveText = value;
		} else if (key.equals("NOBINDING")) {
			noBindingText = value;
		} else if (key.equals("PAYORDERFAILL")) {
			payOrderFailText = value;
		} else if (key.equals("UPGRADE")) {
			upgradeText = value;
		} else if (key.equals("CANCELPAYING")) {
			cancelPaying = value;
		} else if (key.equals("NETCONECTERROR")) {
			netConnectErrorText = value;
		} else if (key.equals("PAYFAILL")) {
			payFailText = value;
		} else if (key.equals("DETECTIONVERSIONS")) {
			detectVersionsText = value;
		} else if (key.equals("INSTALLPROMPT")) {
			installPromptText = value;
		} else if (key.equals("MAKESURE")) {
			makeSureText = value;
		} else if (key.equals("PROMPTDISTORT")) {
			promptDistortText = value;
		} else if (key.equals("PAYUSCCESS")) {
			paySuccessText = value;
		} else if (key.equals("PAYINGFAILL")) {
			payingFailText = value;
		} else if (key.equals("PAYCANCEL")) {
			payCancelText = value;
		} else if (key.equals("PAYINGOK")) {
			payingOkText = value;
		}
	}

	/**
	 * Sets the exit prompts and okExit together with noStorageText.
	 */
	private static void setPlatformInfoStrings(String key, String value) {
		if (key.equals("PLEASEEXIT")) {
			pleaseExitText = value;
		} else if (key.equals("PLEASEDIYEXIT")) {
			pleaseDiyExitText = value;
		} else if (key.equals("OK")) {
			okExit = value;
		} else if (key.equals("NOSTORAGE")) {
			noStorageText = value;
		}
	}

	/**
	 * Key names do not follow the field names: UP sets releaseRefreshLabel, PUSHDOWN sets
	 * releaseLoadLabel and PUSHRESH sets loadingLabel, so match on keys here, not on fields.
	 */
	private static void setRenewStrings(String key, String value) {
		if (key.equals("DOWN")) {
			pullDownLabel = value;
		} else if (key.equals("UP")) {
			releaseRefreshLabel = value;
		} else if (key.equals("REFRESH")) {
			refreshingLabel = value;
		} else if (key.equals("PUSHUP")) {
			pullUpLabel = value;
		} else if (key.equals("PUSHDOWN")) {
			releaseLoadLabel = value;
		} else if (key.equals("PUSHRESH")) {
			loadingLabel = value;
		} else if (key.equals("TITLE")) {
			refreshTitle = value;
		}
	}

	/**
	 * Key NAME sets apnNameLabel, while APNNAME sets apnNameTitle.
	 */
	private static void setApnStrings(String key, String value) {
		if (key.equals("DEDICATED")) {
			dedicatedApnLabel = value;
		} else if (key.equals("WRITEDOWN")) {
			writeDownLabel = value;
		} else if (key.equals("NAME")) {
			apnNameLabel = value;
		} else if (key.equals("APN")) {
			apnLabel = value;
		} else if (key.equals("USER")) {
			apnUserLabel = value;
		} else if (key.equals("PASSWORD")) {
			apnPasswordLabel = value;
		} else if (key.equals("AGENCY")) {
			apnAgencyLabel = value;
		} else if (key.equals("PORT")) {
			apnPortLabel = value;
		} else if (key.equals("PLEASESET")) {
			pleaseSetApnText = value;
		} else if (key.equals("APNNAME")) {
			apnNameTitle = value;
		} else if (key.equals("OK")) {
			okApn = value;
		} else if (key.equals("CALLSYSAPN")) {
			callSysApnText = value;
		}
	}

	/**
	 * Key FIREWALL sets firewallTitle, and ERROR sets errorFirewallText, the short prefix text.
	 */
	private static void setFirewallStrings(String key, String value) {
		if (key.equals("WAIT")) {
			waitFirewallText = value;
		} else if (key.equals("READINGAPP")) {
			readingAppText = value;
		} else if (key.equals("RUNNING")) {
			runningFirewallText = value;
		} else if (key.equals("APPLYRULES")) {
			applyRulesText = value;
		} else if (key.equals("APPLYRULESSUCCESS")) {
			applyRulesSuccessText = value;
		} else if (key.equals("DELETERULES")) {
			deleteRulesText = value;
		} else if (key.equals("DELETERULLESSUCCESS")) {
			deleteRulesSuccessText = value;
		} else if (key.equals("TOASTINSTALLED")) {
			toastInstalledText = value;
		} else if (key.equals("SYSTEMERROR")) {
			systemErrorFirewallText = value;
		} else if (key.equals("ERROR")) {
			errorFirewallText = value;
		} else if (key.equals("NEEDROOT")) {
			needRootText = value;
		} else if (key.equals("CONFIGERROR")) {
			configErrorText = value;
		} else if (key.equals("FIREWALL")) {
			firewallTitle = value;
		} else if (key.equals("TRAFFICTOP")) {
			trafficTopTitle = value;
		} else if (key.equals("TRAFFICDETAIL")) {
			trafficDetailTitle = value;
		}
	}

	/**
	 * Key COMP sets contactCompText, and HEADER sets contactHeaderText.
	 */
	private static void setContactStrings(String key, String value) {
		if (key.equals("TITLE")) {
			contactTitle = value;
		} else if (key.equals("HEADER")) {
			contactHeaderText = value;
		} else if (key.equals("PHONENUMBER")) {
			phoneNumberLabel = value;
		} else if (key.equals("COMP")) {
			contactCompText = value;
		}
	}

	/**
	 * COVERALARM sets coverAlarmText, whose default carries one %s marker.
	 */
	private static void setAlarmStrings(String key, String value) {
		if (key.equals("COVERALARM")) {
			coverAlarmText = value;
		}
	}

	/**
	 * Answers false for any section, key and value.
	 */
	@Override
	public boolean exists(String section, String key, String value) {
		return false;
	}

	/**
	 * 需要动态加载的字符串初始化
	 * 
	 */
	public static String currentLanguage = null;
	/**
	 * Maps a display name to a language file path. parseLanguageXml fills it, loadLanguageList
	 * rewrites it, and initLanguage and getLanguageNames read it. As a Hashtable it rejects null
	 * keys and values.
	 */
	public static Hashtable<String, String> languageFileMap = new Hashtable<String, String>();
	public static Hashtable<String, String> languageNameCache = new Hashtable<String, String>();

	/**
	 * Although declared after the methods, these initialisers run at class initialisation in
	 * textual order, before any static method of the class can execute. RENEW keys replace them.
	 */
	public static String pullDownLabel = "下拉可刷新";
	public static String releaseRefreshLabel = "释放后刷新";
	public static String refreshingLabel = "正在刷新";
	public static String pullUpLabel = "上拉可载入更多";
	public static String releaseLoadLabel = "松开后载入";
	public static String loadingLabel = "正在载入";
	public static String refreshTitle = "刷新";

	/**
	 * PROMPT keys VALUE_MISSING and KEY_MISSING replace these two fields.
	 */
	public static String valueMissingText = "值不能为空";
	public static String keyMissingText = "键不能为空";
	/**
	 * The default holds one %s marker; APP_LIST key APP_ENTRY replaces it as given.
	 */
	public static String appEntryText = "已安装%s";
	public static String serverCenterText = "服务中心";
	public static String imagePlaceholderText = "暂无图片";
	/**
	 * The default is empty; MESSAGECENTER key PUSH supplies text.
	 */
	public static String pushLabel = "";
	/**
	 * No key in write assigns maxLabelSample, so it keeps this value in every language.
	 */
	public static String maxLabelSample = "返回返回";
	/**
	 * DOWNLOAD keys REMOVE, DOWNLOAD_FINISHED and PROMPT_INSTALL replace this field and the two
	 * after it.
	 */
	public static String removeAction = "移除";
	public static String downloadFinished = "下载完成";
	public static String installPrompt = "下载完成，是否安装？";
	/**
	 * 联系人页面
	 */
	public static String contactTitle = "联系人";
	/**
	 * CONTACT keys TITLE, HEADER, PHONENUMBER and COMP replace contactTitle and the three fields
	 * from here down.
	 */
	public static String contactHeaderText = "请填写联系人信息";
	public static String phoneNumberLabel = "电话号码";
	public static String contactCompText = "单位";
}
