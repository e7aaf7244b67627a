// Stand-in for Google Play services' Places AutocompleteFilter: the kinds of place wanted; the
// stand-in filters by none.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
