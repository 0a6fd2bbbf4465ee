// Stand-in for Google Play services' place search screen: a plain screen, built in code, where a place name, its
// latitude and its longitude are typed; OK returns them (RESULT_OK) in the result Intent, which
// PlaceAutocomplete.getPlace reads. Back returns RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Ignores the mode extra that IntentBuilder sets, and never sets EXTRA_STATUS or returns
 * RESULT_ERROR, so PlaceAutocomplete.getStatus always reads success here; Play services' screen
 * looks places up by text and can fail.
 */
public class PlaceAutocompleteActivity extends Activity {
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";
    public static final String EXTRA_STATUS = "place_status";

    private EditText nameField, latitudeField, longitudeField;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        nameField = field("Place name", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitudeField = field("Latitude", number);
        longitudeField = field("Longitude", number);
        okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(nameField);
        layout.addView(latitudeField);
        layout.addView(longitudeField);
        layout.addView(okButton);
        setContentView(layout);
    }

    private EditText field(String hint, int inputType) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setInputType(inputType);
        e.setSingleLine(true);
        return e;
    }

    private void submit() {
        String name = nameField.getText().toString().trim();
        Double lat = number(latitudeField, -90, 90);
        Double lng = number(longitudeField, -180, 180);
        if (name.isEmpty()) {
            nameField.setError("Type a name");
            return;
        }
        if (lat == null || lng == null) {
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_LATITUDE, lat.doubleValue())
                .putExtra(EXTRA_LONGITUDE, lng.doubleValue()));
        finish();
    }

    private static Double number(EditText field, double min, double max) {
        try {
            double v = Double.parseDouble(field.getText().toString().trim());
            if (v >= min && v <= max) {
                return v;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        field.setError("Type a number from " + (int) min + " to " + (int) max);
        return null;
    }

    public EditText getNameField() {
        return nameField;
    }

    public EditText getLatitudeField() {
        return latitudeField;
    }

    public EditText getLongitudeField() {
        return longitudeField;
    }

    public Button getOkButton() {
        return okButton;
    }
}
