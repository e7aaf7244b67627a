/*
 * Maps one row of CAR_DETAILS through JPA as plain fields with getters and setters and no other
 * logic. Because @Id sits on a field, the provider reads and writes the fields directly, so the
 * accessors serve only application code and can change without touching the mapping. Each column
 * name is given explicitly, so JPQL must use the field names while SQL uses the column names.
 */
package welrator.models;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "CAR_DETAILS")
public class CarDetails {
	/**
	 * Every field is a wrapper type, so each starts as null and a null persists as SQL NULL,
	 * except the three flags initialised to false.
	 */
	@Column(name = "age")
	Integer age;
	@Column(name = "amount")
	Double amount;
	/**
	 * Latitudes and longitudes are plain Double values with no range check; the current, from and
	 * to positions each take two columns.
	 */
	@Column(name = "current_lat")
	Double current_lat;
	@Column(name = "current_lon")
	Double current_lon;
	@Column(name = "distance")
	Double distance;
	/**
	 * end_time and start_time are raw Long values; nothing here converts them or checks their
	 * order, so their unit is whatever the setting code uses.
	 */
	@Column(name = "end_time")
	Long end_time;
	@Column(name = "from_address")
	String from_address;
	@Column(name = "from_lat")
	Double from_lat;
	@Column(name = "from_lon")
	Double from_lon;
	@Column(name = "gender")
	String gender;
	/**
	 * The false defaults mean a freshly built entity stores false, not NULL, for the three flags;
	 * the setters still accept null, which then persists as NULL.
	 */
	@Column(name = "is_driver")
	Boolean is_driver = false;
	@Column(name = "is_end")
	Boolean is_end = false;
	@Column(name = "is_initiated")
	Boolean is_initiated = false;
	@GeneratedValue
	@Column(name = "details_id")
	@Id
	Long passenger_id;
	@Column(name = "phone")
	String phone;
	@Column(name = "rating")
	Double rating;
	@Column(name = "ride_id")
	Long ride_id;
	@Column(name = "sac_service_fee")
	Double sac_service_fee;
	@Column(name = "service_tax")
	Double service_tax;
	@Column(name = "start_time")
	Long start_time;
	@Column(name = "to_address")
	String to_address;
	@Column(name = "to_lat")
	Double to_lat;
	@Column(name = "to_lon")
	Double to_lon;
	/**
	 * Field and column are spelled differently: code and JPQL use total_payabale_amount, while SQL
	 * uses total_payable_amount. It is a Long, so unlike amount it holds whole numbers only.
	 */
	@Column(name = "total_payable_amount")
	Long total_payabale_amount;
	@Column(name = "user_id")
	Long user_id;
	@Column(name = "user_name")
	String user_name;
	@Column(name = "user_pic_url")
	String user_pic_url;

	public Integer getAge() {
		return age;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getCurrent_lat() {
		return current_lat;
	}

	public Double getCurrent_lon() {
		return current_lon;
	}

	public Double getDistance() {
		return distance;
	}

	public Long getEnd_time() {
		return end_time;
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

	public Boolean getIs_driver() {
		return is_driver;
	}

	public Boolean getIs_end() {
		return is_end;
	}

	public Boolean getIs_initiated() {
		return is_initiated;
	}

	public Long getPassenger_id() {
		return passenger_id;
	}

	public String getPhone() {
		return phone;
	}

	public Double getRating() {
		return rating;
	}

	public Long getRide_id() {
		return ride_id;
	}

	public Double getSac_service_fee() {
		return sac_service_fee;
	}

	public Double getService_tax() {
		return service_tax;
	}

	public Long getStart_time() {
		return start_time;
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

	public Long getTotal_payabale_amount() {
		return total_payabale_amount;
	}

	public Long getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_pic_url() {
		return user_pic_url;
	}

	/**
	 * The setters store the argument as given, with no validation, range check or null check, and
	 * nothing else in the entity changes as a result.
	 */
	public void setAge(Integer pAge) {
		this.age = pAge;
	}

	public void setAmount(Double pAmount) {
		this.amount = pAmount;
	}

	public void setCurrent_lat(Double pCurrent_lat) {
		this.current_lat = pCurrent_lat;
	}

	public void setCurrent_lon(Double pCurrent_lon) {
		this.current_lon = pCurrent_lon;
	}

	public void setDistance(Double pDistance) {
		this.distance = pDistance;
	}

	public void setEnd_time(Long pEnd_time) {
		this.end_time = pEnd_time;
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

	public void setIs_driver(Boolean pIsDriver) {
		this.is_driver = pIsDriver;
	}

	public void setIs_end(Boolean pIsend) {
		this.is_end = pIsend;
	}

	public void setIs_initiated(Boolean pIsinitiated) {
		this.is_initiated = pIsinitiated;
	}

	public void setPassenger_id(Long pPassenger_id) {
		this.passenger_id = pPassenger_id;
	}

	public void setPhone(String pPhone) {
		this.phone = pPhone;
	}

	public void setRating(Double pRating) {
		this.rating = pRating;
	}

	public void setRide_id(Long pRide_id) {
		this.ride_id = pRide_id;
	}

	public void setSac_service_fee(Double pSac_service_fee) {
		this.sac_service_fee = pSac_service_fee;
	}

	public void setService_tax(Double pService_tax) {
		this.service_tax = pService_tax;
	}

	public void setStart_time(Long pStart_time) {
		this.start_time = pStart_time;
	}

	public void setTo_address(String pTo_address) {
		this.to_address = pTo_address;
	}

	public void setTo_lat(Double pTo_lat) {
		this.to_lat = pTo_lat;
	}

	public void setTo_lon(Double pTo_lon) {
		this.to_lon = pTo_lon;
	}

	public void setTotal_payabale_amount(Long pTotal_payabale_amount) {
		this.total_payabale_amount = pTotal_payabale_amount;
	}

	public void setUser_id(Long pUser_id) {
		this.user_id = pUser_id;
	}

	public void setUser_name(String pUser_name) {
		this.user_name = pUser_name;
	}

	public void setUser_pic_url(String pUser_pic_url) {
		this.user_pic_url = pUser_pic_url;
	}
}
