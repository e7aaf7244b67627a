/*
 * Typed text reaches the filter, whose worker-thread performFiltering calls getAutocomplete;
 * publishResults then swaps in the new list on the UI thread. getCount and getItem read only
 * resultList, not ArrayAdapter's own storage, which the constructor leaves empty.
 */
package co.beltefen.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for an AutoCompleteTextView: the typed text is looked up with the Places API
 * within the bounds, and each item's toString() is the place's full address.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> implements Filterable {

    /**
     * The client, bounds and filter are passed unchanged to every prediction query.
     */
    private final GoogleApiClient googleApiClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    /**
     * Starts empty, so nothing shows before the first query, and publishResults replaces it as a
     * whole rather than editing it in place.
     */
    private ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current results.
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, but it holds no state, so every instance reads and
        // replaces the same resultList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint skips the query and leaves count at zero, which publishResults
                // treats as an empty result.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> predictions = getAutocomplete(constraint);
                    results.values = predictions;
                    results.count = predictions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero predictions, a failed or timed-out query, and a null constraint all take
                // the else branch, which gives an empty list and notifyDataSetInvalidated.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /** Runs on the filter's worker thread, so it may wait for the answer. */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> list = new ArrayList<>();
        PendingResult<AutocompletePredictionBuffer> pending = Places.GeoDataApi.getAutocompletePredictions(
                googleApiClient, constraint.toString(), bounds, placeFilter);
        // Blocks for up to 60 seconds; if time runs out, the status is not success and the branch
        // below returns an empty list.
        AutocompletePredictionBuffer buffer = pending.await(60, TimeUnit.SECONDS);
        if (!buffer.getStatus().isSuccess()) {
            Log.e("PlaceAutocomplete", "Error getting autocomplete predictions: " + buffer.getStatus());
            // The buffer is released before each return, because its data must be freed
            // explicitly.
            buffer.release();
            return list;
        }
        for (AutocompletePrediction prediction : buffer) {
            // getFullText(null) applies no character style, and only these PlaceAutocomplete
            // objects are returned, since the buffer is released next.
            list.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        buffer.release();
        return list;
    }

    /** One suggestion: the place's id and its full address. */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // The filter does not override convertResultToString, so this text is what the field
            // receives when a suggestion is picked.
            return description.toString();
        }
    }
}
