// Stand-in for Google Play services' Places: its Apis for GoogleApiClient and the GeoDataApi.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API", null);
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API", null);
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
