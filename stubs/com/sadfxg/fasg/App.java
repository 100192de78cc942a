// Stand-in for the shell base class com.sadfxg.fasg.App, not a rebuild: a plain Application.
package com.sadfxg.fasg;

import android.app.Application;

public class App extends Application {

    public App(int flag) {
        super();
    }
}
