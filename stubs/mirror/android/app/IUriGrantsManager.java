// Stand-in for the app-virtualisation engine's mirror of android.app.IUriGrantsManager, not a rebuild.
package mirror.android.app;

import android.os.IBinder;
import android.os.IInterface;

import mirror.RefMethod;

public class IUriGrantsManager {

    public static class Stub {
        public static RefMethod<IInterface> asInterface = new RefMethod<>("android.app.IUriGrantsManager$Stub", "asInterface", IBinder.class);
    }
}
