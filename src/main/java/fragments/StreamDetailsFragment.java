/*
 * Builds its view in code: a vertical layout with the stream's title above its image. Both are
 * taken from the arguments.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A stream's title and image.
 */
public class StreamDetailsFragment extends Fragment {
    /**
     * The title and the drawable resource id go in the arguments rather than fields, so a
     * recreated fragment still has them.
     */
    public static StreamDetailsFragment newInstance(String title, int imageRes) {
        StreamDetailsFragment fragment = new StreamDetailsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("imageRes", imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(getArguments().getString("title"));
        ImageView image = new ImageView(getActivity());
        // imageRes must be a drawable resource id.
        image.setImageResource(getArguments().getInt("imageRes"));
        layout.addView(title);
        layout.addView(image);
        return layout;
    }
}
