package com.pridalio.android.gamebase.base.webprotocol;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Extends Parcelable so an instance can be stored as an Intent extra, as
 * WebPageIntent.setWebProtocols does.
 */
public interface CustomSchemeHandler extends Parcelable {
    /**
     * 등록한 customScheme을 처리한다.
     * WebPage에서 이동할 주소가 등록한 customScheme에 해당하는 schem인지 확인하고 해당 scheme에 대한 동작을 처리한다.
     * 
     * @param activity WebPage를 호출한 Activity
     * @param webView WebPage에 보여지고 있는 webView
     * @param url WebPage에서 이동할 주소
     * @return url을 처리했으면 true를 반환하고 처리하지 않았다면 false를 반환한다.
     */
    boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url);
}
