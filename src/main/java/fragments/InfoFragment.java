/*
 * Shows each information page's title over its text, in id order.
 */
package fragments;

import common.BaseFragment;

/**
 * Lists the congress's information pages.
 */
public class InfoFragment extends BaseFragment {
    public InfoFragment() {
        super("SELECT title, text FROM info ORDER BY id", "title", "text");
    }
}
