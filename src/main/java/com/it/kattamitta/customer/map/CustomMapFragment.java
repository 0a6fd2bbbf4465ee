package com.it.kattamitta.customer.map;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The home screen's map, declared in activity_map as R.id.map. Home_Fragment finds it both as a
 * SupportMapFragment and as this class, and takes its map with the inherited getMap().
 */
public class CustomMapFragment extends SupportMapFragment {
}
