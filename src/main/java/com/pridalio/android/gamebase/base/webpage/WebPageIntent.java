/*
 * Carries web page display options between components as Intent extras: each setter puts a value
 * under one of the key constants, and the matching getter reads it back. The sender builds it with
 * the Context and class constructor and fills it through setters, and the receiver wraps the
 * incoming Intent with the copy constructor to read the same keys. Where no value was put, a
 * getter falls back either to a fixed default written in the code or to the defaultValue its
 * caller passes in.
 */
package com.pridalio.android.gamebase.base.webpage;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.webprotocol.CustomSchemeHandler;

public class WebPageIntent extends Intent {
	/**
	 * These are the popup sizing keys: when unset, the ratios read as 1.0f and the dp sizes read
	 * as -1 through the getters below.
	 */
	public final static String POPUP_CALC_RULE = "popupCalcRule";
	public final static String POPUP_WIDTH_RATIO = "popupWidthRatio";
	public final static String POPUP_HEIGHT_RATIO = "popupHeightRatio";
	public final static String POPUP_WIDTH_DP = "popupWidthDp";
	public final static String POPUP_HEIGHT_DP = "popupHeightDp";
	/**
	 * Every key must match between writer and reader, so renaming a string leaves extras stored
	 * under the old name unread, and the getters then return their defaults.
	 */
	public final static String AUTO_CLOSE_BY_CUSTOM_SCHEME = "autoCloseByCustomScheme";
	
	public final static String IS_GAMEBASE_DEBUG_MODE = "isGamebaseDebugMode";
	
	public final static String LAYOUT_RESOURCE_ID = "layout_resource_id";
	public final static String URL = "url";
	public final static String TITLE_TEXT = "title_text";
	@Deprecated
	public final static String WEB_PROTOCOLS = "web_protocols";
	public final static String FIXED_FONT_SIZE = "fixed_font_size";
	public final static String SCREEN_ORIENTATION = "screen_orientation";
	public final static String NAVIGATION_BAR_COLOR = "navigation_bar_color";
	public final static String NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
	public final static String NAVIGATION_BAR_VISIBLE = "navigation_bar_visible";
	public final static String BACK_BUTTON_VISIBLE = "back_button_visible";
	public final static String BACK_BUTTON_IMAGE_RESOURCE = "back_button_image_resource";
	public final static String CLOSE_BUTTON_IMAGE_RESOURCE = "close_button_image_resource";

	//HTML문자열로 WebView page를 열기 위한 Intent 
	public final static String HTML_STRING = "html_string";

	public final static String PAGE_TYPE_CODE = "page_type_code";
	public final static String DEFAULT_PAGE_TYPE_CODE = "DEFAULT";

	public WebPageIntent() {
		super();
	}

	public WebPageIntent(Context packageContext, Class<?> cls) {
		super(packageContext, cls);
	}

	/**
	 * Copies the action, data and extras of a received Intent, so a started activity can read them
	 * through these typed getters.
	 */
	public WebPageIntent(Intent original) {
		super(original);
	}

	/**
	 * Getters that take a defaultValue leave the fallback to the caller, and they also return it
	 * when the key holds an extra of another type, as Bundle does.
	 */
	public int getBackButtonImageResource(int defaultValue) {
		return getIntExtra(BACK_BUTTON_IMAGE_RESOURCE, defaultValue);
	}

	public String getHtmlString() {
		return getStringExtra(HTML_STRING);
	}

	public float getPopupHeightRatio() {
		return getFloatExtra(POPUP_HEIGHT_RATIO, 1.0f);
	}

	@Deprecated
	public CustomSchemeHandler getWebProtocols() {
		// getParcelableExtra infers CustomSchemeHandler from the return type, so a stored
		// parcelable of another class would throw ClassCastException at this line.
		return getParcelableExtra(WEB_PROTOCOLS);
	}

	public void setHtmlString(String htmlString) {
		putExtra(HTML_STRING, htmlString);
	}

	public boolean isAutoCloseByCustomScheme() {
		// Auto-close defaults to true, so only an explicit false turns it off.
		return getBooleanExtra(AUTO_CLOSE_BY_CUSTOM_SCHEME, true);
	}

	public int getCloseButtonImageResource(int defaultValue) {
		return getIntExtra(CLOSE_BUTTON_IMAGE_RESOURCE, defaultValue);
	}

	public void setAutoCloseByCustomScheme(boolean autoCloseByCustomScheme) {
		putExtra(AUTO_CLOSE_BY_CUSTOM_SCHEME, autoCloseByCustomScheme);
	}

	public void setPopupWidthRatio(float popupWidthRatio) {
		putExtra(POPUP_WIDTH_RATIO, popupWidthRatio);
	}

	public void setPageTypeCode(String pageTypeCode) {
		putExtra(PAGE_TYPE_CODE, pageTypeCode);
	}

	public void setFixedFontSize(boolean isFixedFontSize) {
		putExtra(FIXED_FONT_SIZE, isFixedFontSize);
	}

	public boolean isGamebaseDebugMode() {
		return getBooleanExtra(IS_GAMEBASE_DEBUG_MODE, false);
	}

	public int getLayoutResourceId(int defaultValue) {
		return getIntExtra(LAYOUT_RESOURCE_ID, defaultValue);	}

	public String getPageTypeCode() {
		String pageTypeCode = getStringExtra(PAGE_TYPE_CODE);
		// A missing page type code gives DEFAULT_PAGE_TYPE_CODE, so this never returns null.
		return pageTypeCode == null ? DEFAULT_PAGE_TYPE_CODE : pageTypeCode;
	}

	public void setTitleText(String titleText) {
		putExtra(TITLE_TEXT, titleText);
	}

	public boolean getBackButtonVisible(boolean defaultValue) {
		return getBooleanExtra(BACK_BUTTON_VISIBLE, defaultValue);
	}

	public int getPopupCalcRule() {
		// The calc rule reads 0 when unset.
		return getIntExtra(POPUP_CALC_RULE, 0);
	}

	public int getNavigationBarColor(int defaultValue) {
		return getIntExtra(NAVIGATION_BAR_COLOR, defaultValue);
	}

	public void setUrl(String url) {
		putExtra(URL, url);
	}

	public void setBackButtonVisible(boolean backButtonVisible) {
		putExtra(BACK_BUTTON_VISIBLE, backButtonVisible);
	}

	public int getPopupHeightDp() {
		// A value of -1 marks an unset dp height, so callers must treat it as no value rather than
		// as a size; the same holds for the dp width.
		return getIntExtra(POPUP_HEIGHT_DP, -1);
	}

	public int getNavigationBarHeight(int defaultValue) {
		return getIntExtra(NAVIGATION_BAR_HEIGHT, defaultValue);
	}

	public void setGamebaseDebugMode(boolean isDebugMode) {
		putExtra(IS_GAMEBASE_DEBUG_MODE, isDebugMode);
	}

	public int getScreenOrientation(int defaultValue) {
		return getIntExtra(SCREEN_ORIENTATION, defaultValue);
	}

	public void setNavigationBarVisible(boolean navigationBarVisible) {
		putExtra(NAVIGATION_BAR_VISIBLE, navigationBarVisible);
	}

	public int getPopupWidthDp() {
		return getIntExtra(POPUP_WIDTH_DP, -1);
	}

	public void setBackButtonImageResource(int resource) {
		putExtra(BACK_BUTTON_IMAGE_RESOURCE, resource);
	}

	public float getPopupWidthRatio() {
		return getFloatExtra(POPUP_WIDTH_RATIO, 1.0f);
	}

	public void setCloseButtonImageResource(int resourceId) {
		putExtra(CLOSE_BUTTON_IMAGE_RESOURCE, resourceId);
	}

	public void setPopupHeightRatio(float popupHeightRatio) {
		putExtra(POPUP_HEIGHT_RATIO, popupHeightRatio);
	}

	public String getTitleText() {
		return getStringExtra(TITLE_TEXT);
	}

	@Deprecated
	public void setWebProtocols(CustomSchemeHandler customSchemeHandler) {
		putExtra(WEB_PROTOCOLS, customSchemeHandler);
	}

	public void setLayoutResourceId(int layoutResourceId) {
		putExtra(LAYOUT_RESOURCE_ID, layoutResourceId);
	}

	public String getUrl() {
		return getStringExtra(URL);
	}

	public boolean isFixedFontSize() {
		return getBooleanExtra(FIXED_FONT_SIZE, false);
	}

	public boolean isNavigationBarVisible() {
		// The navigation bar is visible by default (true), while fixed font size and debug mode
		// default to false.
		return getBooleanExtra(NAVIGATION_BAR_VISIBLE, true);
	}

	public void setNavigationBarColor(int navigationBarColor) {
		putExtra(NAVIGATION_BAR_COLOR, navigationBarColor);
	}

	public void setNavigationBarHeight(int navigationBarHeight) {
		putExtra(NAVIGATION_BAR_HEIGHT, navigationBarHeight);
	}

	public void setScreenOrientation(int orientation) {
		putExtra(SCREEN_ORIENTATION, orientation);
	}

	public void setPopupHeightDp(int popupHeightDp) {
		putExtra(POPUP_HEIGHT_DP, popupHeightDp);
	}

	public void setPopupWidthDp(int popupWidthDp) {
		putExtra(POPUP_WIDTH_DP, popupWidthDp);
	}

	public void setPopupCalcRule(int popupCalcRule) {
		putExtra(POPUP_CALC_RULE, popupCalcRule);
	}

}
