// Stand-in for the app-virtualisation engine's mirror of android.content.pm.ParceledListSlice, not a
// rebuild.
package mirror.android.content.pm;

import java.util.List;

import mirror.RefMethod;

public class ParceledListSlice {
    public static RefMethod<List> getList = new RefMethod<>("android.content.pm.ParceledListSlice", "getList");
}
