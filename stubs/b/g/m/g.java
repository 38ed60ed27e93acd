// Stand-in for the shrunk name b.g.m.g, which movubra calls once: it is
// androidx.core.view.MenuItemCompat, and a(MenuItem) is collapseActionView.
package b.g.m;

import android.view.MenuItem;

public class g {

    private g() {
    }

    public static boolean a(MenuItem item) {
        return item.collapseActionView();
    }
}
