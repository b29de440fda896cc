/*
 * Shows each business card's name over its company, in id order.
 */
package fragments;

import common.BaseFragment;

/**
 * Lists the exchanged business cards.
 */
public class BcardsFragment extends BaseFragment {
    public BcardsFragment() {
        super("SELECT name, company FROM bcards ORDER BY id", "name", "company");
    }
}
