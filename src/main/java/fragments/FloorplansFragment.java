/*
 * Shows the names of a given list of floorplan items as a single-choice list, with one row
 * checked. The items and the selected index travel in the fragment's arguments, so the same list
 * and check come back after recreation.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import floorplans.FloorplanItem;

import java.util.ArrayList;

/**
 * Lists floorplan items by name, the selected one checked.
 */
public class FloorplansFragment extends ListFragment {
    public static FloorplansFragment newInstance(ArrayList<FloorplanItem> items, int selectedIndex, Activity activity) {
        FloorplansFragment fragment = new FloorplansFragment();
        Bundle args = new Bundle();
        // Both ArrayList and FloorplanItem are Serializable, so the list can be stored in the
        // Bundle and read back in onViewCreated.
        args.putSerializable("items", items);
        args.putInt("selectedIndex", selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        for (FloorplanItem item : (ArrayList<FloorplanItem>) getArguments().getSerializable("items")) {
            names.add(item.getName());
        }
        // The single-choice row layout draws the check mark, which marks a row only once the list
        // is in single choice mode.
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Set after the adapter, so the list has rows to mark.
        getListView().setItemChecked(getArguments().getInt("selectedIndex"), true);
    }
}
