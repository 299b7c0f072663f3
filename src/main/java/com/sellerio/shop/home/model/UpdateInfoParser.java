/*
 * Reads an XML update description from a stream with Android's pull parser and copies the text of
 * four recognised elements into a new UpdateInfo.
 */
package com.sellerio.shop.home.model;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 更新信息 解析
 */
public class UpdateInfoParser {

    /**
     * Walks parser events until END_DOCUMENT. Unknown tags are ignored, a repeated tag overwrites
     * the earlier value, and a missing tag leaves its field null. Parse and IO errors propagate to
     * the caller, and the stream is not closed here.
     */
    public static UpdateInfo parseUpdateInfo(InputStream is) throws Exception {
        // 获得pull解析器实例
        XmlPullParser pullParser = Xml.newPullParser();
        // 指定解析文件和编码格式
        pullParser.setInput(is, "utf-8");
        // 获得事件类型
        int eventType = pullParser.getEventType();

        UpdateInfo info = new UpdateInfo();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = "";
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    nodeName = pullParser.getName();
                    // Element names end in 3 and must match exactly, including case.
                    if ("versionName3".equals(nodeName)) {
                        info.setVersionName(pullParser.nextText());
                    } else if ("versionCode3".equals(nodeName)) {
                        info.setVersionCode(pullParser.nextText());
                    } else if ("downloadUrl3".equals(nodeName)) {
                        info.setDownloadUrl(pullParser.nextText());
                    } else if ("updateLog3".equals(nodeName)) {
                        // Only the log text is trimmed; the other three values keep any
                        // surrounding whitespace.
                        info.setUpdateLog(pullParser.nextText().trim());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;

                default:
                    break;
            }
            // nextText leaves the parser on the element's END_TAG, so this call moves past it to
            // the next event.
            eventType = pullParser.next();
        }
        return info;
    }
}
