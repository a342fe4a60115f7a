/*
 * Copies resource ids from R, plus a few platform attributes, into static fields of ResourceIds,
 * so shared code can reach this package's resources through those fields. Many field names do not
 * match the resource they receive; navMenu, for instance, gets nav_back. Find a field's resource
 * by its assignment here, not by its name.
 */
package com.calvolia.mscapp.JX9PXE;

import com.calvolia.mscapp.ResourceIds;

public class ResourceBinder{
	public static void bindResourceIds(){
		ResourceIds.iconConfirmedW = R.drawable.icon;
        ResourceIds.navMenu = R.drawable.nav_back;
        ResourceIds.pauseSelector = R.drawable.nav_menu;
        ResourceIds.phonebookDialiconLineDrawable = R.drawable.phone;
        // Several resources are assigned to more than one field. point, phone, sms, play, pause
        // and icon appear again in the notification and map block below, so changing one of these
        // resources affects every field that holds it.
        ResourceIds.taskRowTag = R.drawable.sms;
        ResourceIds.prograssBgOver = R.drawable.point;
        ResourceIds.bubbleBackground = R.drawable.bubble_background;
        ResourceIds.frame = R.drawable.fast_seek_progress;
        ResourceIds.leftCutImage = R.drawable.isplaying;
        ResourceIds.menuBgFocus = R.drawable.media_player_progress_bg;
        ResourceIds.menuLine = R.drawable.media_player_progress_button;
        ResourceIds.phone = R.drawable.pause;
        ResourceIds.phonebookDialicon = R.drawable.pause1;
        ResourceIds.phonebookDialiconDown = R.drawable.pause_selecor;
        ResourceIds.point = R.drawable.play;
        ResourceIds.prograss = R.drawable.play1;
        ResourceIds.prograssBg = R.drawable.play_selecor;
        ResourceIds.stripGreen = R.drawable.seekbar_img;
        ResourceIds.barcodeScanBg = R.drawable.barcode_scan_bg;
        ResourceIds.barcodeScanFocus = R.drawable.barcode_scan_focus;
        ResourceIds.barcodeCancelBg = R.drawable.barcode_cancel_bg;
        ResourceIds.barcodeCancelFocus = R.drawable.barcode_cancel_focus;
        ResourceIds.barcodeInputBg = R.drawable.barcode_input_bg;
        ResourceIds.barcodeInputFocus = R.drawable.barcode_input_focus;
        ResourceIds.cutoffIcon = R.drawable.checkbox;
        ResourceIds.cutonIcon = R.drawable.checkbox_checked;
        ResourceIds.mediaPlayerProgressButton = R.drawable.main_grid_selector;
        ResourceIds.iconConfirmedG = R.drawable.gps;
        ResourceIds.icon = R.drawable.full;
        ResourceIds.seekbarImg = R.drawable.search;
        ResourceIds.lightoffIcon = R.drawable.layer;
        // From here on, the fields take view ids rather than drawables; the layout ids begin
        // further down.
        ResourceIds.searchBackId = R.id.imageView;
        ResourceIds.searchContentNameId = R.id.imagenextView;
        ResourceIds.videoViewId = R.id.imageview02;
        ResourceIds.backImageViewId = R.id.imageview03;
        ResourceIds.trafficMapViewId = R.id.layout;
        ResourceIds.idcardRightLayoutId = R.id.textview;
        ResourceIds.searchButtonId = R.id.mainLayout;
        ResourceIds.searchSureId = R.id.gridview;
        ResourceIds.topId = R.id.itemImage;
        ResourceIds.listViewId = R.id.errorText;
        ResourceIds.bottomId = R.id.loadProgressBar;
        ResourceIds.centerId = R.id.itemText;
        ResourceIds.searchListId = R.id.snow;
        ResourceIds.extraIdAr = R.id.videoView;
        ResourceIds.phonebookLetterListViewId = R.id.MapView;
        ResourceIds.phonebookOverlayTextviewId = R.id.map_bubbleTitle;
        ResourceIds.phonebookOverlayId = R.id.map_bubbleText;
        ResourceIds.backAndResetTextId = R.id.all;
        ResourceIds.lightoffId = R.id.imageButtons;
        ResourceIds.backbtnId = R.id.video_progressbar;
        ResourceIds.takeAndConfirmTextId = R.id.overallTime;
        ResourceIds.confirmBtnId = R.id.passTime;
        ResourceIds.lightOnOffTextId = R.id.playbutton;
        ResourceIds.lightonId = R.id.seekbar;
        ResourceIds.resetBtnId = R.id.surfaceView;
        ResourceIds.takepicBtnId = R.id.texts;
        ResourceIds.cutonId = R.id.pb;
        ResourceIds.extraIdAF = R.id.leftbutton;
        ResourceIds.extraIdAG = R.id.webviewTitle;
        ResourceIds.extraIdAH = R.id.rightbutton;
        ResourceIds.datePickerId = R.id.datePicker;
        ResourceIds.viewfinderViewId = R.id.viewfinder_view;
        ResourceIds.infoId = R.id.info;
        ResourceIds.previewViewId = R.id.preview_view;
        ResourceIds.llInputId = R.id.ll_input;
        ResourceIds.btnCancelId = R.id.btn_cancel;
        ResourceIds.btnScanId = R.id.btn_scan;
        ResourceIds.btnInputId = R.id.btn_input;
        ResourceIds.arcgisMapId = R.id.arcgis_map;
        ResourceIds.simpleFragmentId = R.id.simple_fragment;
        ResourceIds.imgBtnEntireimageId = R.id.img_btn_entireimage;
        ResourceIds.imgBtnSearchId = R.id.img_btn_search;
        ResourceIds.imgBtnGpsId = R.id.img_btn_gps;
        ResourceIds.imgBtnLayersId = R.id.img_btn_layers;
        ResourceIds.checkboxAllId = R.id.checkbox_all;
        ResourceIds.phonebookEmailId = R.id.ListView01;
        ResourceIds.phonebookNameId = R.id.switchback;
        ResourceIds.phonebookOrganizationId = R.id.switchsure;
        ResourceIds.phonebookMobileId = R.id.mCheckBox;
        ResourceIds.phonebookDialiconLineId = R.id.mTextView1;
        ResourceIds.phonebookDialtimeId = R.id.mTextView2;
        ResourceIds.cutOnOffTextId = R.id.search_edit;
        ResourceIds.topRightId = R.id.search_list;
        ResourceIds.leftCutViewId = R.id.search_content_name;
        ResourceIds.topLeftId = R.id.search_button;
        ResourceIds.bottomLeftId = R.id.searchsure;
        ResourceIds.bottomRightId = R.id.searchback;
        // Layout ids follow; mapPopup and videoViewLayout below get the same overlay_pop and
        // playvideo layouts as overlayPopLayout and playvideoLayout.
        ResourceIds.picviewLayout = R.layout.picview;
        ResourceIds.videoviewLayout = R.layout.videoview;
        ResourceIds.gridviewItemLayout = R.layout.gridview_item;
        ResourceIds.overlayPopLayout = R.layout.overlay_pop;
        ResourceIds.progressLayout = R.layout.progress;
        ResourceIds.datetimeLayout = R.layout.datetime;
        ResourceIds.playvideoLayout = R.layout.playvideo;
        ResourceIds.barcodeLayout = R.layout.barcode;
        ResourceIds.arcgismainLayout = R.layout.arcgismain;
        ResourceIds.layersLayout = R.layout.layers;
        ResourceIds.layersItemLayout = R.layout.layers_item;
        ResourceIds.searchLayerLayout = R.layout.search_layer;
        ResourceIds.searchLayerRowLayout = R.layout.search_layer_row;
        ResourceIds.appNameString = R.string.app_name;
        ResourceIds.zrbgColor = R.color.zrbg;
        ResourceIds.redColor = R.color.red;
        // These eight fields hold platform progress-bar style attributes rather than ids from this
        // package.
        ResourceIds.frameworkAttr1 = android.R.attr.progressBarStyle;
        ResourceIds.frameworkAttr2 = android.R.attr.progressBarStyleHorizontal;
        ResourceIds.frameworkAttr3 = android.R.attr.progressBarStyleInverse;
        ResourceIds.frameworkAttr4 = android.R.attr.progressBarStyleLarge;
        ResourceIds.frameworkAttr5 = android.R.attr.progressBarStyleLargeInverse;
        ResourceIds.frameworkAttr6 = android.R.attr.progressBarStyleSmall;
        ResourceIds.frameworkAttr7 = android.R.attr.progressBarStyleSmallInverse;
        ResourceIds.frameworkAttr8 = android.R.attr.progressBarStyleSmallTitle;
        ResourceIds.resetIcon = R.drawable.prograss_close_down;
        ResourceIds.recognitionIcon = R.drawable.prograss_close;
        ResourceIds.trafficLayout = R.layout.traffic;
        ResourceIds.extraIdBm = R.id.traffic_mapView;
        ResourceIds.layerIcon = R.drawable.infoicon;
        ResourceIds.isPlayingIcon = R.drawable.info;
        ResourceIds.phonebookLayout = R.layout.phonebooklayout;
        ResourceIds.imageButtonsId = R.id.phonebook_top_title_layout;
        ResourceIds.playButtonId = R.id.phonebook_top_title;
        // R.id.phonebook_letterListView is assigned to both progressBarId and
        // phonebookLetterListId.
        ResourceIds.progressBarId = R.id.phonebook_letterListView;
        ResourceIds.homeId = R.id.phonebook_overlay;
        ResourceIds.searchEditId = R.id.phonebook_overlay_textview;
        ResourceIds.seekbarId = R.id.phonebook_list_view;
        ResourceIds.phonebookItemLayout = R.layout.phonebookitem;
        ResourceIds.phonebookItemContact03Layout = R.layout.phonebookitem_theme_contact03;
        ResourceIds.phonebookItemContact0506Layout = R.layout.phonebookitem_theme_contact0506;
        ResourceIds.imageView02Id = R.id.phonebook_name;
        ResourceIds.parentLayoutId = R.id.phonebook_ename;
        ResourceIds.gridViewId = R.id.phonebook_item_left;
        ResourceIds.imageView03Id = R.id.phonebook_item_right;
        ResourceIds.imageNextViewId = R.id.phonebook_photo;
        ResourceIds.playSelectorIcon = R.drawable.phonebook_woman;
        ResourceIds.playIcon = R.drawable.phonebook_man;
        ResourceIds.rightLineId = R.id.phonebook_organization;
        ResourceIds.textViewId = R.id.phonebook_level;
        ResourceIds.leftLineId = R.id.phonebook_email;
        ResourceIds.passTimeId = R.id.phonebook_dialtimes;
        ResourceIds.textsId = R.id.phonebook_dialtime;
        ResourceIds.phonebookHuchuIcon = R.drawable.phonebook_dialicon;
        ResourceIds.phonebookHuruIcon = R.drawable.phonebook_dialicon_down;
        ResourceIds.surfaceViewId = R.id.phonebook_dialmode_little_icon;
        ResourceIds.phonebookManIcon = R.drawable.phonebook_huru;
        ResourceIds.phonebookItemLineIcon = R.drawable.phonebook_huchu;
        ResourceIds.mainLayoutId = R.id.phonebook_sortkey_layout;
        ResourceIds.snowId = R.id.phonebook_sortkey_item;
        ResourceIds.phonebookItemRecentLayout = R.layout.phonebookitem_theme_recent01;
        ResourceIds.videoProgressBarId = R.id.phonebook_mobile;
        // phonebook_mobile is given to videoProgressBarId.
        ResourceIds.phonebookItemResultLayout = R.layout.phonebookitem_theme_result01;
        // Notification, map and video player resources.
        ResourceIds.notificationIcon = R.drawable.icon_push;
        ResourceIds.contentIcon = R.drawable.icon;
        ResourceIds.mapMarker = R.drawable.point;
        ResourceIds.callIcon = R.drawable.phone;
        ResourceIds.smsIcon = R.drawable.sms;
        ResourceIds.videoPlayIcon = R.drawable.play;
        ResourceIds.videoPauseIcon = R.drawable.pause;
        ResourceIds.mapPopup = R.layout.overlay_pop;
        ResourceIds.videoViewLayout = R.layout.playvideo;
        ResourceIds.popupSnippet = R.id.map_bubbleTitle;
        ResourceIds.popupPhone = R.id.map_bubbleText;
        // The later video fields reuse ids already held by other fields above: surfaceView,
        // seekbar, passTime, overallTime, video_progressbar and playbutton.
        ResourceIds.loadingBarId = R.id.progressBar;
        ResourceIds.phonebookLetterListId = R.id.phonebook_letterListView;
        ResourceIds.videoSurfaceView = R.id.surfaceView;
        ResourceIds.videoTopBar = R.id.top;
        ResourceIds.videoBottomBar = R.id.bottom;
        ResourceIds.videoSeekBar = R.id.seekbar;
        ResourceIds.videoPositionText = R.id.passTime;
        ResourceIds.videoDurationText = R.id.overallTime;
        ResourceIds.videoLoadingBar = R.id.video_progressbar;
        // Each field is plainly assigned, so calling this method more than once just writes the
        // same values again.
        ResourceIds.videoPlayButton = R.id.playbutton;
	}
}
