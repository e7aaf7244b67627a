// Stand-in for Google Play services' MapFragment (a platform Fragment, inflatable from a layout):
// shows a plain placeholder view and hands over its in-memory GoogleMap once that view is made.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        return GoogleMap.newView(inflater.getContext());
    }

    /** The map, or null before the fragment's view is made. */
    public GoogleMap getMap() {
        return map;
    }
}
