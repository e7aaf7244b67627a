/*
 * Maps one CO_TRAVELLER row through JPA while also carrying values that are never stored: the
 * @Transient fields age, gender, name, pic_url, rating and km_credits live only in memory and come
 * back from a load with their initial values. Because @Id sits on a field, the provider uses field
 * access, so the two differently named accessor pairs for is_accepted both reach the same column.
 */
package welrator.models;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "CO_TRAVELLER")
public class CoTraveller {

	@Transient
	Integer age;
	@Column(name = "creation_time")
	Long creation_time;
	@Column(name = "from_address")
	String from_address;

	public Integer getAge() {
		return age;
	}

	public Long getCreation_time() {
		return creation_time;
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

	public String getGender() {
		return gender;
	}

	/**
	 * Reads the same field as getIs_accepted below; either name gives the same value.
	 */
	public Boolean getIsaccepted() {
		return is_accepted;
	}

	public String getName() {
		return name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public Double getRating() {
		return rating;
	}

	public String getTo_address() {
		return to_address;
	}

	/**
	 * to_lat and to_lon are primitive double, so they are never null and default to 0.0, unlike
	 * the Double from coordinates, which default to null.
	 */
	public double getTo_lat() {
		return to_lat;
	}

	public double getTo_lon() {
		return to_lon;
	}

	public void setAge(Integer pAge) {
		this.age = pAge;
	}

	public void setCreation_time(Long pCreation_time) {
		this.creation_time = pCreation_time;
	}

	public void setFrom_address(String pFrom_address) {
		this.from_address = pFrom_address;
	}

	public void setFrom_lat(Double pFrom_lat) {
		this.from_lat = pFrom_lat;
	}

	public void setFrom_lon(Double pFrom_lon) {
		this.from_lon = pFrom_lon;
	}

	public void setGender(String pGender) {
		this.gender = pGender;
	}

	public void setIsaccepted(Boolean pIsaccepted) {
		this.is_accepted = pIsaccepted;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	public void setPic_url(String pPic_url) {
		this.pic_url = pPic_url;
	}

	public void setRating(Double pRating) {
		this.rating = pRating;
	}

	public void setTo_address(String pTo_address) {
		this.to_address = pTo_address;
	}

	public void setTo_lat(double pTo_lat) {
		this.to_lat = pTo_lat;
	}

	public void setTo_lon(double pTo_lon) {
		this.to_lon = pTo_lon;
	}

	public Long getCo_traveller() {
		return co_traveller;
	}

	public void setCo_traveller(Long pCo_traveller) {
		this.co_traveller = pCo_traveller;
	}

	@Transient
	String gender;

	@Transient
	String name;

	@Transient
	String pic_url;

	@Transient
	Double rating;

	@Column(name = "to_address")
	String to_address;

	@Column(name = "to_lat")
	double to_lat;

	@Column(name = "to_lon")
	double to_lon;

	@Column(name = "from_lon")
	Double from_lon;

	@Column(name = "from_lat")
	Double from_lat;

	@Column(name = "is_accepted")
	Boolean is_accepted = false;

	@Column(name = "is_cancelled")
	Boolean is_cancelled = false;

	public Boolean getIs_accepted() {
		return is_accepted;
	}

	public void setIs_accepted(Boolean pIs_accepted) {
		this.is_accepted = pIs_accepted;
	}

	public Boolean getIs_cancelled() {
		return is_cancelled;
	}

	public void setIs_cancelled(Boolean pIs_cancelled) {
		this.is_cancelled = pIs_cancelled;
	}

	/**
	 * The id field is named co_traveller but maps to column co_traveller_id; the provider
	 * generates it, and getCo_traveller and setCo_traveller expose it.
	 */
	@Id
	@GeneratedValue
	@Column(name = "co_traveller_id")
	Long co_traveller;

	public Long getRider_id() {
		return rider_id;
	}

	public void setRider_id(Long pRider_id) {
		this.rider_id = pRider_id;
	}

	@Column(name = "rider_id")
	Long rider_id;

	public Integer getKm_credits() {
		return km_credits;
	}

	public void setKm_credits(Integer pKm_credits) {
		this.km_credits = pKm_credits;
	}

	/**
	 * Defaults to 0 and, being transient, is 0 again on every loaded instance until code sets it.
	 */
	@Transient
	Integer km_credits = 0;

}
