// Stand-in for Google Play services' maps API: a support Fragment whose view is a plain FrameLayout showing its
// GoogleMap. The map exists from construction, so getMap() never returns null; it gets its view in onCreateView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map.attach(view);
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
