// Stand-in for Google Play services' Places AutocompletePrediction: a place found for the text
// typed, from a platform Geocoder address; its place id is "latitude,longitude".
package com.google.android.gms.location.places;

import android.location.Address;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String fullText;
    private final String placeId;
    private final String query;

    AutocompletePrediction(Address address, String query) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
        }
        this.fullText = text.length() > 0 ? text.toString() : String.valueOf(address.getFeatureName());
        this.placeId = address.getLatitude() + "," + address.getLongitude();
        this.query = query;
    }

    /** The place's text, with the style over the part that matches the typed text. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        int start = fullText.toLowerCase().indexOf(query.toLowerCase());
        if (matchStyle == null || start < 0 || query.isEmpty()) {
            return fullText;
        }
        SpannableString text = new SpannableString(fullText);
        text.setSpan(matchStyle, start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public String toString() {
        return fullText;
    }
}
