// Stand-in for Google Play services' maps API: a marker on the map. Equality is identity, so it can be a map key.
// GoogleMap shows it as a plain label (a TextView whose tag is this Marker).
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        MarkerOptions copy = new MarkerOptions();
        copy.position = options.position;
        copy.title = options.title;
        copy.snippet = options.snippet;
        copy.visible = options.visible;
        copy.icon = options.icon;
        this.options = copy;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public boolean isVisible() {
        return options.visible;
    }

    /** The icon's drawable resource id, or 0. */
    public int getIconResourceId() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }

    @Override
    public String toString() {
        return "Marker{" + options.title + " at " + options.position + "}";
    }
}
