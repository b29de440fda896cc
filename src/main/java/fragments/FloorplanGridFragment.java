/*
 * Builds a grid of the current congress's floorplan items. It finds the floorplan by the congress
 * code, reads its items under the read lock, and shows either their names or their non-empty
 * attachments, as chosen by the argument flag. A missing congress or floorplan gives an empty
 * grid.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import base.SessionProvider;

import database.DatabaseHelper;

import entities.Floorplan;

import floorplans.FloorplanDao;
import floorplans.FloorplanItem;

import java.util.ArrayList;

import model.AgendaItem;

/**
 * A grid of the current congress's floorplan items by name, or of their attachments.
 */
public class FloorplanGridFragment extends Fragment {
    /**
     * The flag is kept in the arguments, so the choice survives the fragment being recreated.
     */
    public static FloorplanGridFragment newInstance(boolean attachments) {
        FloorplanGridFragment fragment = new FloorplanGridFragment();
        Bundle args = new Bundle();
        args.putBoolean("attachments", attachments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<FloorplanItem> items = new ArrayList<>();
        // Without a congress, no database is opened and the grid stays empty.
        AgendaItem congress = ((SessionProvider) getActivity()).getSession().getCongress();
        if (congress != null) {
            items = DatabaseHelper.withDatabase(getActivity(), congress, false, db -> {
                Floorplan floorplan = FloorplanDao.getFloorplan(getActivity(), congress.getCode(), db);
                // No floorplan for the congress code also gives an empty grid.
                return floorplan == null ? new ArrayList<>() : FloorplanDao.getFloorplanItems(getActivity(), floorplan.getId(), db);
            });
        }
        ArrayList<String> cells = new ArrayList<>();
        for (FloorplanItem item : items) {
            cells.add(item.getName());
        }
        // With the flag set, the names are replaced by the non-empty attachments, so the grid may
        // hold fewer cells than there are items.
        if (getArguments().getBoolean("attachments")) {
            cells = FloorplanDao.getAttachments(items);
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(GridView.AUTO_FIT);
        // AUTO_FIT fits as many columns of this width as the grid's width allows.
        grid.setColumnWidth(240);
        grid.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, cells));
        return grid;
    }
}
