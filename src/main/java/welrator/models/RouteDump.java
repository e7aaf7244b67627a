/*
 * A JPA entity mapped to ROUTE_DUMP that stores one timestamped latitude and longitude for a ride
 * and user, with a flag marking drop points. Its natural ordering is by dump time ascending, so
 * sorting a list of these puts the oldest point first.
 */
package welrator.models;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ROUTE_DUMP")
public class RouteDump implements Comparable<RouteDump> {
    @Column(name = "lat")
    Double lat;
    @Column(name = "lon")
    Double lon;
    @Column(name = "ride_id")
    Long ride_id;
    @GeneratedValue
    @Id
    @Column(name = "route_dump_id")
    Long route_dump_id;
    @Column(name = "dump_time")
    Long time;
    @Column(name = "user_id")
    Long user_id;
    /**
     * Defaults to false; it is read and written through getIs_dump_point and setIs_dump_point.
     */
    @Column(name = "is_drop_point")
    Boolean is_drop_point = false;

    /**
     * Compares by time alone: 100 against 200 gives -1, equal times give 0, and a null time on
     * either side throws NullPointerException.
     */
    public int compareTo(RouteDump dump)
    {
        // The > operator unboxes both Long values, so this is a numeric comparison rather than a
        // reference comparison.
        if (this.time > dump.time) {
            return 1;
        }
        if (this.time.longValue() == dump.time.longValue()) {
            return 0;
        }
        return -1;
    }

    public Boolean getIs_dump_point() {
        return is_drop_point;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Long getRide_id() {
        return ride_id;
    }

    public Long getRoute_dump_id() {
        return route_dump_id;
    }

    public Long getTime() {
        return time;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setIs_dump_point(Boolean is_drop_point) {
        this.is_drop_point = is_drop_point;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setRide_id(Long ride_id) {
        this.ride_id = ride_id;
    }

    public void setRoute_dump_id(Long route_dump_id) {
        this.route_dump_id = route_dump_id;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }
}
