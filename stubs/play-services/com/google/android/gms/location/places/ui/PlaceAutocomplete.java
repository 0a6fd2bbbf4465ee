// Stand-in for Google Play services' place search: the Intent for the plain search screen
// (PlaceAutocompleteActivity), and the reading of its answer.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    /** Result code of the search screen when it fails (never, here). */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    private PlaceAutocomplete() {
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class).putExtra("mode", mode);
        }
    }

    /** The place in the search screen's result Intent, or null if it holds none. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(PlaceAutocompleteActivity.EXTRA_NAME)) {
            return null;
        }
        return new Place(data.getStringExtra(PlaceAutocompleteActivity.EXTRA_NAME),
                new LatLng(data.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LATITUDE, 0),
                        data.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatus(Context context, Intent data) {
        int code = data == null ? ConnectionResult.SUCCESS
                : data.getIntExtra(PlaceAutocompleteActivity.EXTRA_STATUS, ConnectionResult.SUCCESS);
        return new Status(code);
    }
}
