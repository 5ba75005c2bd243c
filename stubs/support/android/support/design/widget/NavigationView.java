// Stand-in for the design library's NavigationView, which no registry reachable here serves: only
// the listener interface that MainActivity implements.
package android.support.design.widget;

import android.view.MenuItem;

/**
 * Unlike the real NavigationView, this class is no view.
 */
public class NavigationView {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
