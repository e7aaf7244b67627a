/*
 * A JPA entity mapped to the RIDE table that describes one offered ride: the driver and car, the
 * start and destination as address plus latitude and longitude, a current location, seats,
 * per-kilometre rate and timing. Every column is a plain field with a matching getter and setter,
 * so the persistence provider and callers read and write state directly with no validation. Two
 * fields marked @Transient, time_to_start and car_details, travel with the object but are never
 * stored, so after a load they are null and empty respectively.
 */
package welrator.models;

import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table( name = "RIDE")
public class Ride {
    @Column(name = "car_agency")
    String car_agency;
    @Column(name = "car_color")
    String car_color;
    @Column(name = "car_maker")
    String car_maker;
    @Column(name = "car_model")
    String car_model;
    @Column(name = "car_number")
    String car_number;
    @Column(name = "car_type")
    String car_type;
    /**
     * creation_time, start_time and last_seen_time are nullable Long columns that this class never
     * fills in, so each stays null until a caller or a loaded row assigns it.
     */
    @Column(name = "creation_time")
    Long creation_time;
    /**
     * current_address, current_lat and current_lon hold a third location kept separate from the
     * from_ and to_ endpoints, and all three may be null.
     */
    @Column(name = "current_address")
    String current_address;
    @Column(name = "current_lat")
    Double current_lat;
    @Column(name = "current_lon")
    Double current_lon;
    /**
     * Links the ride to a user row by id only; there is no mapped relation, so nothing here checks
     * that such a user exists.
     */
    @Column(name = "driver_id")
    Long driver_id;
    @Column(name = "from_address")
    String from_address;
    @Column(name = "from_lat")
    Double from_lat;
    @Column(name = "from_lon")
    Double from_lon;
    @Column(name = "last_seen_time")
    Long last_seen_time;
    @Column(name = "no_of_seats")
    Integer no_of_seats;
    /**
     * An Integer, so the rate holds only whole units per kilometre and a fractional rate cannot be
     * stored.
     */
    @Column(name = "rate_per_km")
    Integer rate_per_km;
    /**
     * Generated by the persistence provider when the ride is first persisted; it is null on a new
     * instance unless setRide_id assigns one.
     */
    @Id
    @GeneratedValue
    @Column(name = "ride_id")
    Long ride_id;
    @Column(name = "start_time")
    Long start_time;
    @Column(name = "to_address")
    String to_address;
    @Column(name = "to_lat")
    Double to_lat;
    @Column(name = "to_lon")
    Double to_lon;
    /**
     * New rides start as not a cab and active; a loaded row replaces these defaults with its
     * stored values, and setIs_cab or setIs_active can set them to null.
     */
    @Column(name = "is_cab")
    Boolean is_cab = false;
    @Column(name = "is_active")
    Boolean is_active = true;
    //not persistant fields
    @Transient
    Long time_to_start;
    /**
     * Created empty with each instance, so getCar_details returns a non-null list unless
     * setCar_details is passed null.
     */
    @Transient
    ArrayList<CarDetails> car_details = new ArrayList<>();

    public String getCar_agency() {
        return car_agency;
    }

    public String getCar_color() {
        return car_color;
    }

    /**
     * Returns the live list itself, so adding to it changes this ride's car details.
     */
    public ArrayList<CarDetails> getCar_details() {
        return car_details;
    }

    public String getCar_maker() {
        return car_maker;
    }

    public String getCar_model() {
        return car_model;
    }

    public String getCar_number() {
        return car_number;
    }

    public String getCar_type() {
        return car_type;
    }

    public Long getCreation_time() {
        return creation_time;
    }

    public String getCurrent_address() {
        return current_address;
    }

    public Double getCurrent_lat() {
        return current_lat;
    }

    public Double getCurrent_lon() {
        return current_lon;
    }

    public Long getDriver_id() {
        return driver_id;
    }

    public String getFrom_address() {
        return from_address;
    }

    public Double getFrom_lat() {
        return from_lat;
    }

    public Double getFrom_lon() {
        return from_lon;
    }

    public Boolean getIs_active() {
        return is_active;
    }

    public Boolean getIs_cab() {
        return is_cab;
    }

    public Long getLast_seen_time() {
        return last_seen_time;
    }

    public Integer getNo_of_seats() {
        return no_of_seats;
    }

    public Integer getRate_per_km() {
        return rate_per_km;
    }

    public Long getRide_id() {
        return ride_id;
    }

    public Long getStart_time() {
        return start_time;
    }

    public Long getTime_to_start() {
        return time_to_start;
    }

    public String getTo_address() {
        return to_address;
    }

    public Double getTo_lat() {
        return to_lat;
    }

    public Double getTo_lon() {
        return to_lon;
    }

    public void setCar_agency(String car_agency) {
        this.car_agency = car_agency;
    }

    public void setCar_color(String car_color) {
        this.car_color = car_color;
    }

    /**
     * Replaces the list reference, so later changes to the passed list show through this ride.
     */
    public void setCar_details(ArrayList<CarDetails> car_details) {
        this.car_details = car_details;
    }

    public void setCar_maker(String car_maker) {
        this.car_maker = car_maker;
    }

    public void setCar_model(String car_model) {
        this.car_model = car_model;
    }

    public void setCar_number(String car_number) {
        this.car_number = car_number;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public void setCreation_time(Long creation_time) {
        this.creation_time = creation_time;
    }

    public void setCurrent_address(String current_address) {
        this.current_address = current_address;
    }

    public void setCurrent_lat(Double current_lat) {
        this.current_lat = current_lat;
    }

    public void setCurrent_lon(Double current_lon) {
        this.current_lon = current_lon;
    }

    public void setDriver_id(Long driver_id) {
        this.driver_id = driver_id;
    }

    public void setFrom_address(String from_address) {
        this.from_address = from_address;
    }

    public void setFrom_lat(Double from_lat) {
        this.from_lat = from_lat;
    }

    public void setFrom_lon(Double from_lon) {
        this.from_lon = from_lon;
    }

    public void setIs_active(Boolean is_active) {
        this.is_active = is_active;
    }

    public void setIs_cab(Boolean is_cab) {
        this.is_cab = is_cab;
    }

    public void setLast_seen_time(Long last_seen_time) {
        this.last_seen_time = last_seen_time;
    }

    public void setNo_of_seats(Integer no_of_seats) {
        this.no_of_seats = no_of_seats;
    }

    public void setRate_per_km(Integer rate_per_km) {
        this.rate_per_km = rate_per_km;
    }

    public void setRide_id(Long ride_id) {
        this.ride_id = ride_id;
    }

    public void setStart_time(Long start_time) {
        this.start_time = start_time;
    }

    public void setTime_to_start(Long time_to_start) {
        this.time_to_start = time_to_start;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    public void setTo_lat(Double to_lat) {
        this.to_lat = to_lat;
    }

    public void setTo_lon(Double to_lon) {
        this.to_lon = to_lon;
    }
}
