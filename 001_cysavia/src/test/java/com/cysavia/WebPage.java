package com.cysavia;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.lang.reflect.Proxy;

/** Plays a page towards a WebViewClient: the main-frame GET requests, errors and renderer loss it reports. */
public final class WebPage {
    /**
     * The proxy answers only getUrl, isForMainFrame (always true) and getMethod ("GET"). Every
     * other method returns null, so one that returns a primitive, such as hasGesture, throws when
     * the null is unboxed.
     */
    public static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebPage.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getUrl" -> Uri.parse(url);
                    case "isForMainFrame" -> true;
                    case "getMethod" -> "GET";
                    default -> null;
                });
    }

    /**
     * Returns the given code and description unchanged.
     */
    public static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        };
    }

    /**
     * Always reports a crash, with exit priority 0.
     */
    public static RenderProcessGoneDetail rendererCrash() {
        return new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        };
    }
}
