/*
 * Lists stream names in id order. A tap asks the activity, which must implement FragmentNavigator,
 * to show that stream's details in containerTwo with no bread crumb titles.
 */
package fragments;

import android.view.View;
import android.widget.ListView;

import common.BaseFragment;

import navigation.FragmentNavigator;

import pl.bramevex.myconf.R;

/**
 * Lists the streams; a tap shows that stream's details in the second pane.
 */
public class StreamsFragment extends BaseFragment {
    public StreamsFragment() {
        super("SELECT name FROM streams ORDER BY id", "name");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((FragmentNavigator) getActivity()).showFragment(R.id.containerTwo,
                StreamDetailsFragment.newInstance(rows.get(position).get("name"), R.drawable.stream_permium_show), null, null);
    }
}
