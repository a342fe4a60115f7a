/*
 * Maps readable names to Android resource id integers for drawables, layouts, view ids, a string,
 * colors and platform attributes. Each field is a public static int without final, so callers read
 * ids by name and a stored value can be replaced at runtime. Several names hold the same number
 * and so point at one resource. The group labels are not in type order, so a value's numeric
 * block, not its position, shows its kind.
 */
package com.calvolia.mscapp;

public class ResourceIds {
	//drawable
	public static int iconConfirmedW = 2130837536;
	/**
	 * App drawable ids fall in the 0x7f02 block of Android's package, type and entry layout:
	 * 2130837504 is 0x7f020000, so 2130837551 is entry 0x2f.
	 */
	public static int iconQualifiedW = 2130837551;
	public static int navMenu = 2130837574;
	public static int pauseSelector = 2130837577;
	public static int phonebookDialiconLineDrawable = 2130837581;
	public static int taskRowTag = 2130837611;
	/**
	 * prograss, prograssBg and prograssBgOver are the consecutive values 2130837593 to 2130837595.
	 */
	public static int prograssBgOver = 2130837595;
	public static int bubbleBackground = 2130837520;
	public static int frame = 2130837531;
	public static int leftCutImage = 2130837561;
	public static int menuBgFocus = 2130837569;
	public static int menuLine = 2130837570;
	/**
	 * phone reappears below as callIcon, with the same value.
	 */
	public static int phone = 2130837578;
	public static int phonebookDialicon = 2130837579;
	public static int phonebookDialiconDown = 2130837580;
	/**
	 * point reappears below as mapMarker.
	 */
	public static int point = 2130837592;
	public static int prograss = 2130837593;
	public static int prograssBg = 2130837594;
	public static int stripGreen = 2130837609;
	public static int barcodeScanBg = 2130837511;
	public static int barcodeScanFocus = 2130837512;
	public static int barcodeCancelBg = 2130837507;
	public static int barcodeCancelFocus = 2130837508;
	public static int barcodeInputBg = 2130837509;
	public static int barcodeInputFocus = 2130837510;
	//layout
	public static int arcgismainLayout = 2130903040;
	/**
	 * Layout ids start at 2130903040, which is 0x7f030000, and do not overlap the drawable block.
	 */
	public static int layersLayout = 2130903048;
	public static int layersItemLayout = 2130903049;
	public static int searchLayerLayout = 2130903063;
	public static int searchLayerRowLayout = 2130903064;
	//drawable
	public static int cutoffIcon = 2130837523;
	public static int cutonIcon = 2130837524;
	public static int mediaPlayerProgressButton = 2130837568;
	
	public static int iconConfirmedG = 2130837535;
	/**
	 * icon and contentIcon below both hold 2130837534.
	 */
	public static int icon = 2130837534;
	public static int seekbarImg = 2130837606;
	public static int lightoffIcon = 2130837562;
	//id
	public static int arcgisMapId = 2131165189;	
	/**
	 * View ids sit in the 0x7f07 block from 2131165184; the order here is not numeric, arcgisMapId
	 * being entry 5.
	 */
	public static int simpleFragmentId = 2131165184;
	public static int imgBtnEntireimageId = 2131165185;
	public static int imgBtnSearchId = 2131165186;
	public static int imgBtnGpsId = 2131165187;
	public static int imgBtnLayersId = 2131165188;
	public static int phonebookItemRightId =2131165250;
	public static int phonebookEmailId =2131165249;
			
	public static int phonebookNameId =2131165246;
	public static int phonebookOrganizationId =2131165247;
	public static int phonebookMobileId =2131165253;
	public static int phonebookDialiconLineId =2131165254;
	public static int phonebookDialtimeId =2131165255;
	public static int cutOnOffTextId =2131165311;
	public static int topRightId =2131165313;
	public static int leftCutViewId =2131165316;
	public static int topLeftId =2131165312; 
	
	public static int bottomLeftId =2131165314;
	public static int bottomRightId =2131165315;
	
	public static int searchBackId =2131165291;
	public static int searchContentNameId =2131165292;
	
	public static int videoViewId =2131165294;
	public static int backImageViewId =2131165298;
	public static int trafficMapViewId =2131165293;
	public static int idcardRightLayoutId =2131165296;
	public static int searchButtonId =2131165288;
	public static int searchSureId =2131165290;
	public static int topId =2131165233;
	public static int listViewId =2131165234;
	public static int bottomId  =2131165232;
	public static int centerId  =2131165235;
	public static int searchListId =2131165289;
	public static int listExtraId = 2131165322;
	/**
	 * phonebookLetterListViewId is repeated below as phonebookLetterListId.
	 */
	public static int phonebookLetterListViewId = 2131165261;
	public static int phonebookOverlayTextviewId =2131165263;
	public static int phonebookOverlayId = 2131165262;	
	public static int backAndResetTextId =2131165302;	
	public static int lightoffId =2131165307;	
	public static int backbtnId =2131165301;	
	public static int takeAndConfirmTextId =2131165305;	
	public static int confirmBtnId =2131165304;	
	
	public static int lightOnOffTextId =2131165308;	
	public static int lightonId =2131165306;	
	public static int resetBtnId =2131165300;	
	public static int takepicBtnId =2131165303;	
	public static int cutonId =2131165309;
	
	public static int cameraFirstExtraId = 2131165318;
	public static int cameraSecondExtraId = 2131165319;
	public static int cameraThirdExtraId = 2131165320;
	
	public static int datePickerId = 2131165200;	
	
	/**
	 * Barcode screen ids run consecutively from 2131165190 to 2131165196 across the preview,
	 * viewfinder, info, buttons and input row.
	 */
	public static int viewfinderViewId =2131165191;	
	public static int infoId=2131165192;	
	public static int previewViewId =2131165190;
	
	public static int llInputId =2131165195;
	public static int btnCancelId =2131165193;
	public static int btnScanId =2131165194;
	public static int btnInputId =2131165196;
	
	//layout
	public static int picviewLayout = 2130903060;
	/**
	 * playvideoLayout's value reappears below as videoViewLayout, while videoviewLayout here is a
	 * different layout; the names differ only in case.
	 */
	public static int videoviewLayout = 2130903066;
	public static int gridviewItemLayout = 2130903046;
	/**
	 * overlayPopLayout is the same layout as mapPopup below.
	 */
	public static int overlayPopLayout = 2130903053;
	public static int progressLayout = 2130903062;
	public static int datetimeLayout = 2130903043;
	public static int playvideoLayout = 2130903061;
	public static int barcodeLayout = 2130903041;
	
	
	//string
	public static int appNameString = 2131034112;
	//color
	public static int zrbgColor = 2131099652;
	/**
	 * Colors are in the 0x7f06 block; redColor and zrbgColor are the adjacent entries 3 and 4.
	 */
	public static int redColor = 2131099651;
	//attrs
	public static int frameworkAttr1 = 16842871; 
	/**
	 * These lie in package 0x01, the Android platform's own attributes rather than this app's:
	 * 16842871 is 0x01010077.
	 */
	public static int frameworkAttr2 = 16842872;
	public static int frameworkAttr3 = 16843399;
	public static int frameworkAttr4 = 16842874;	
	public static int frameworkAttr5 = 16843401;
	public static int frameworkAttr6 = 16842873;
	public static int frameworkAttr7 = 16843400;
	public static int frameworkAttr8 = 16843279;
	
	/**
	 * The unlabeled fields that follow mix drawables, layouts and view ids; the value's block
	 * tells which.
	 */
	public static int resetIcon = 2130837600;
	public static int recognitionIcon = 2130837599;
	public static int trafficLayout = 2130903065;
	public static int trafficExtraId = 2131165321;
	public static int layerIcon = 2130837560;
	public static int isPlayingIcon =2130837559; 
	public static int phonebookLayout = 2130903059;
	public static int imageButtonsId = 2131165283;
	public static int playButtonId = 2131165284;
	public static int progressBarId = 2131165285;
	public static int homeId = 2131165286;
	public static int searchEditId = 2131165287;
	
	public static int seekbarId = 2131165282;
	
	
	public static int phonebookItemLayout = 2130903054;
	/**
	 * The phonebook layouts take consecutive values: items 2130903054 to 2130903056, recent
	 * 2130903057, result 2130903058 and the main phonebook layout 2130903059.
	 */
	public static int phonebookItemContact03Layout = 2130903055;
	public static int phonebookItemContact0506Layout = 2130903056;
	
	
	public static int imageView02Id = 2131165270;
	public static int parentLayoutId = 2131165275;
	public static int gridViewId = 2131165266;
	public static int imageView03Id = 2131165274;
	public static int imageNextViewId = 2131165268;
	
	public static int playSelectorIcon = 2130837591;
	public static int playIcon = 2130837589;
	
	
	public static int rightLineId = 2131165271;
	public static int textViewId = 2131165272;
	public static int leftLineId = 2131165273;
	
	
	public static int passTimeId = 2131165280;
	public static int textsId = 2131165279;
	public static  int phonebookHuchuIcon  = 2130837582;
	public static  int phonebookHuruIcon   = 2130837583;
	/**
	 * surfaceViewId also appears below as videoSurfaceView.
	 */
	public static int surfaceViewId = 2131165276;
	public static  int phonebookManIcon = 2130837586;
	
	public static int phonebookItemLineIcon = 2130837585;
	public static int mainLayoutId = 2131165264;
	public static int snowId = 2131165265;
	public static int phonebookItemRecentLayout = 2130903057;
	
	public static int videoProgressBarId = 2131165277;
	public static int phonebookItemResultLayout = 2130903058;

	//drawable
	public static int notificationIcon = 2130837549;
	/**
	 * Many names from here repeat earlier values: contentIcon is icon, mapMarker is point,
	 * callIcon is phone and videoPlayIcon is playIcon. Because these are separate non-final
	 * fields, reassigning one leaves its twin unchanged.
	 */
	public static int contentIcon = 2130837534;
	public static int mapMarker = 2130837592;
	public static int callIcon = 2130837578;
	public static int smsIcon = 2130837608;
	public static int videoPlayIcon = 2130837589;
	public static int videoPauseIcon = 2130837575;
	//layout
	public static int mapPopup = 2130903053;
	/**
	 * mapPopup equals overlayPopLayout and videoViewLayout equals playvideoLayout.
	 */
	public static int videoViewLayout = 2130903061;
	//id
	public static int popupSnippet = 2131165239;
	public static int popupPhone = 2131165238;
	public static int loadingBarId = 2131165216;
	public static int phonebookLetterListId = 2131165261;
	/**
	 * Video ids alias earlier ones: videoSurfaceView is surfaceViewId, videoTopBar is topId,
	 * videoBottomBar is bottomId, videoSeekBar is seekbarId, videoPositionText is passTimeId,
	 * videoLoadingBar is videoProgressBarId and videoPlayButton is playButtonId; videoDurationText
	 * has no earlier twin.
	 */
	public static int videoSurfaceView = 2131165276;
	public static int videoTopBar = 2131165233;
	public static int videoBottomBar = 2131165232;
	public static int videoSeekBar = 2131165282;
	public static int videoPositionText = 2131165280;
	public static int videoDurationText = 2131165281;
	public static int videoLoadingBar = 2131165277;
	public static int videoPlayButton = 2131165284;
	public static int checkboxAllId = 2131165226;
	/**
	 * extraIdAF, extraIdAG and extraIdAH are the consecutive ids 2131165202 to 2131165204.
	 */
	public static int extraIdAF = 2131165202;
	public static int extraIdAG = 2131165203;
	public static int extraIdAH = 2131165204;
	/**
	 * extraIdAr equals videoViewId and extraIdBm equals trafficMapViewId.
	 */
	public static int extraIdAr = 2131165294;
	public static int extraIdBm = 2131165293;
}
