/*
 * Lets a fragment put another fragment into a pane of its activity by view id, with optional bread
 * crumb titles.
 */
package navigation;

import androidx.fragment.app.Fragment;

/**
 * A screen that fragments ask to show another fragment in one of its panes.
 */
public interface FragmentNavigator {
    void showFragment(int parentViewId, Fragment fragment, Integer breadCrumbTitleRes, String breadCrumbShortTitleRes);
}
