/*
 * Converts a value of type T to and from XML: read pulls it from a pull parser, write emits it
 * through a serializer.
 */
package com.weldevia.virtual.helper.singleton;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface XmlConverter<T> {
    T read(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException;

    void write(T t, XmlSerializer xmlSerializer) throws IOException;
}
