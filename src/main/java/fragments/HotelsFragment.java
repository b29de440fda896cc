/*
 * Shows each hotel's name over its address, in id order.
 */
package fragments;

import common.BaseFragment;

/**
 * Lists the congress's hotels.
 */
public class HotelsFragment extends BaseFragment {
    public HotelsFragment() {
        super("SELECT name, address FROM hotels ORDER BY id", "name", "address");
    }
}
