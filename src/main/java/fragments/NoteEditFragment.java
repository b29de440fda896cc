/*
 * Shows an editor holding the stored note for the type and id in its arguments, and writes the
 * editor's text back when saveNote is called. Notes are keyed by type and id together, so reading
 * finds at most one row and saving again replaces it. Example: saving "a" and then "b" leaves one
 * row with "b".
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import base.SessionProvider;

import common.BaseFragment;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edits the text of the note of a type and id.
 */
public class NoteEditFragment extends Fragment {
    private EditText text;

    public static NoteEditFragment newInstance(String type, int id) {
        NoteEditFragment fragment = new NoteEditFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new EditText(getActivity());
        // With an id, a recreated screen gives the editor back its unsaved text.
        text.setId(android.R.id.edit);
        // The id is passed as text, since query binds every argument as a string.
        ArrayList<HashMap<String, String>> note = BaseFragment.query(getActivity(), "SELECT text FROM notes WHERE type = ? AND id = ?",
                getArguments().getString("type"), String.valueOf(getArguments().getInt("id")));
        // With no stored note, or no congress, the editor starts empty.
        if (!note.isEmpty()) {
            text.setText(note.get(0).get("text"));
        }
        return text;
    }

    /**
     * Inserts the note, or replaces it, under the database's write lock.
     */
    public void saveNote() {
        // Reads the editor's text, so it must be called only after onCreateView has built it.
        DatabaseHelper.withDatabase(getActivity(), ((SessionProvider) getActivity()).getSession().getCongress(), true, db -> {
            db.execSQL("INSERT OR REPLACE INTO notes (type, id, text) VALUES (?, ?, ?)",
                    new Object[]{getArguments().getString("type"), getArguments().getInt("id"), text.getText().toString()});
            return null;
        });
    }
}
