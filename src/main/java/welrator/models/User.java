/*
 * A JPA entity mapped to the USER table holding a person's profile, contact details, car and
 * licence data, wallet balance, redeem state and an overall rating. Persisted fields are read and
 * written through plain getters and setters, while three @Transient fields carry review data that
 * is never stored. setReviews is the one setter with logic: it stores the given reviews and, when
 * any exist, replaces rating with their mean, overwriting a rating set by setRating or loaded from
 * the database.
 */
package welrator.models;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "USER")
public class User {
    @Column(name = "age")
    Integer age;
    @Column(name = "car_maker")
    String car_maker;
    @Column(name = "car_model")
    String car_model;
    @Column(name = "car_number")
    String car_number;
    @Column(name = "country")
    String country;
    @Column(name = "driver_licence")
    String driver_licence;
    @Column(name = "email")
    String email;
    @Column(name = "emergency_phone")
    String emergency_phone;
    @Column(name = "gcm_id")
    String gcm_id;
    @Column(name = "gender")
    String gender;
    @Column(name = "licence_pic_url")
    String licence_pic_url;
    @Column(name = "name")
    String name;
    @Column(name = "number_of_seats")
    Integer number_of_seats;
    @Column(name = "primary_phone")
    String phone;
    @Column(name = "pic_url")
    String pic_url;
    /**
     * redeem_time and is_redeeming are separate columns that no method here updates together.
     */
    @Column(name = "redeem_time")
    Long redeem_time;
    @GeneratedValue
    @Id
    @Column(name = "user_id")
    Long user_id;
    /**
     * The boxed flags and rating start at false and 0.0 for a new user, but a loaded row or a
     * setter can still make them null.
     */
    @Column(name = "is_licence_verified")
    Boolean licence_verified = false;
    @Column(name = "rating")
    Double rating = 0.0;
    /**
     * A primitive double, so it is never null and starts at 0.0; as binary floating point, adding
     * 0.1 and 0.2 gives 0.30000000000000004 rather than 0.3.
     */
    @Column(name = "wallet_money")
    double wallet_money = 0.0;
    @Column(name = "is_redeeming")
    Boolean is_redeeming = false;

    //not persistent members
    @Transient
    long current_user_review_id;
    /**
     * Neither this flag nor current_user_review_id, a primitive long that starts at 0, is
     * persisted; both hold their defaults after every load and change only through their setters.
     */
    @Transient
    boolean has_current_user_rated = false;
    @Transient
    List<Review> reviews;

    public Integer getAge() {
        return age;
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

    public String getCountry() {
        return country;
    }

    public long getCurrent_user_review_id()
    {
        return this.current_user_review_id;
    }

    public String getDriver_licence() {
        return driver_licence;
    }

    public String getEmail() {
        return email;
    }

    public String getEmergency_phone() {
        return emergency_phone;
    }

    public String getGcm_id() {
        return gcm_id;
    }

    public String getGender() {
        return gender;
    }

    public Boolean getIs_redeeming() {
        return is_redeeming;
    }

    public String getLicence_pic_url() {
        return licence_pic_url;
    }

    public Boolean getLicence_verified() {
        return licence_verified;
    }

    public String getName() {
        return name;
    }

    public Integer getNumber_of_seats() {
        return number_of_seats;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic_url() {
        return pic_url;
    }

    public Double getRating() {
        return rating;
    }

    public Long getRedeem_time() {
        return redeem_time;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public Long getUser_id() {
        return user_id;
    }

    public double getWallet_money() {
        return wallet_money;
    }

    public boolean isHas_current_user_rated() {
        return has_current_user_rated;
    }

    public void setAge(Integer age) {
        this.age = age;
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

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrent_user_review_id(long val)
    {
        this.current_user_review_id = val;
    }

    public void setDriver_licence(String driver_licence) {
        this.driver_licence = driver_licence;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmergency_phone(String emergency_phone) {
        this.emergency_phone = emergency_phone;
    }

    public void setGcm_id(String gcm_id) {
        this.gcm_id = gcm_id;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHas_current_user_rated(boolean has_current_user_rated) {
        this.has_current_user_rated = has_current_user_rated;
    }

    public void setIs_redeeming(Boolean is_redeeming) {
        this.is_redeeming = is_redeeming;
    }

    public void setLicence_pic_url(String licence_pic_url) {
        this.licence_pic_url = licence_pic_url;
    }

    public void setLicence_verified(Boolean licence_verified) {
        this.licence_verified = licence_verified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber_of_seats(Integer number_of_seats) {
        this.number_of_seats = number_of_seats;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    /**
     * A value set here is replaced by the next setReviews call that is given a non-empty list.
     */
    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setRedeem_time(Long redeem_time) {
        this.redeem_time = redeem_time;
    }

    /**
     * The list reference is stored before summing, so a null list is kept in reviews and then
     * throws NullPointerException at the loop; an empty list leaves rating unchanged.
     */
    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
        double val = 0.0;
        for(Review single_review : reviews)
        {
            // Unboxes each Integer rating, so a review whose rating was set to null throws
            // NullPointerException here; summing into a double keeps the later division from
            // truncating.
            val+=(double)single_review.getRating();
        }
        // Skipping the empty case avoids dividing 0.0 by zero, which would give NaN; for ratings
        // 4, 5 and 3 the sum is 12.0 and rating becomes 4.0.
        if(reviews.size() > 0)
        {
            // the average of the reviews becomes the user's rating
            double average = val / reviews.size();
            this.rating = average;
        }
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public void setWallet_money(double wallet_money) {
        this.wallet_money = wallet_money;
    }
}
