package co.beltefen.data;

/**
 * One position fix of the device and its accuracy, as collected in BaseActivity.gps_array.
 */
public class MyCoordinate {

    private double lat;
    private double lon;
    private float accuracy;

    public Double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
