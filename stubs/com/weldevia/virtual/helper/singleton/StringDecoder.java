// Stand-in for the app-virtualisation engine's string helper, not a rebuild and not a decoder: it
// decodes nothing and hands the text back as it is given.
package com.weldevia.virtual.helper.singleton;

public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
