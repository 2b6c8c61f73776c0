/*
 * DataParser reads classes that directly implement this as XML, via parse.
 */
package kr.co.branetor.kplayer.dto;

import org.xmlpull.v1.XmlPullParser;

public interface XMLData {

    public void parse(XmlPullParser xmlPullParser);
}
