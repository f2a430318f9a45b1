// Stand-in for Google Maps' MapFragment (play-services-maps): a plain fragment whose view is an empty
// FrameLayout and whose GoogleMap keeps the map's state in memory. It draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /** The map of this fragment's view, null before the view is made (as the real getMap could be). */
    public GoogleMap getMap() {
        return map;
    }
}
