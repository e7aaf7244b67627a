/*
 * Persists one REQUEST row through JPA, holding from and to user ids, a ride id, a co-traveller id
 * and a request type with accepted and rejected flags. Field and column names differ in places, so
 * JPQL must use the field names: amount is column fare, accepted is is_accepted and rejected is
 * is_rejected.
 */
package welrator.models;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "REQUEST")
public class Request {

	@Column(name = "fare")
	Double amount;
	@Column(name = "co_traveller_id")
	Long co_traveller_id;
	@Column(name = "distance")
	Double distance;
	@Column(name = "from_address")
	String from_address;
	@Column(name = "from_user_id")
	Long from_user_id;
	/**
	 * Kept as a raw Long with no conversion; its unit is whatever the code that sets it uses.
	 */
	@Column(name = "last_sent_time")
	Long last_sent_time;
	/**
	 * Both this flag and rejected start false on new instances; nothing here keeps them exclusive,
	 * and each is set independently.
	 */
	@Column(name = "is_accepted")
	Boolean accepted = false;

	public Boolean getAccepted() {
		return accepted;
	}

	public Double getAmount() {
		return amount;
	}

	public Long getCo_traveller_id() {
		return co_traveller_id;
	}

	public Double getDistance() {
		return distance;
	}

	public String getFrom_address() {
		return from_address;
	}

	public Long getFrom_user_id() {
		return from_user_id;
	}

	public Long getLast_sent_time() {
		return last_sent_time;
	}

	public Boolean getRejected() {
		return rejected;
	}

	public Long getRequest_id() {
		return request_id;
	}

	public String getRequest_type() {
		return request_type;
	}

	public Long getRide_id() {
		return ride_id;
	}

	public String getTo_address() {
		return to_address;
	}

	public Long getTo_user_id() {
		return to_user_id;
	}

	public void setAccepted(Boolean pAccepted) {
		this.accepted = pAccepted;
	}

	public void setAmount(Double pAmount) {
		this.amount = pAmount;
	}

	public void setCo_traveller_id(Long pCo_traveller_id) {
		this.co_traveller_id = pCo_traveller_id;
	}

	public void setDistance(Double pDistance) {
		this.distance = pDistance;
	}

	public void setFrom_address(String pFrom_address) {
		this.from_address = pFrom_address;
	}

	public void setFrom_user_id(Long pFrom_user_id) {
		this.from_user_id = pFrom_user_id;
	}

	public void setLast_sent_time(Long pLast_sent_time) {
		this.last_sent_time = pLast_sent_time;
	}

	public void setRejected(Boolean pRejected) {
		this.rejected = pRejected;
	}

	public void setRequest_id(Long pRequest_id) {
		this.request_id = pRequest_id;
	}

	public void setRequest_type(String pRequest_type) {
		this.request_type = pRequest_type;
	}

	public void setRide_id(Long pRide_id) {
		this.ride_id = pRide_id;
	}

	public void setTo_address(String pTo_address) {
		this.to_address = pTo_address;
	}

	public void setTo_user_id(Long pTo_user_id) {
		this.to_user_id = pTo_user_id;
	}

	@Column(name = "to_address")
	String to_address;
	@Column(name = "to_user_id")
	Long to_user_id;
	@Column(name = "is_rejected")
	Boolean rejected = false;

	/**
	 * Generated by the provider; it stays null on a new instance until the entity is persisted.
	 */
	@Id
	@GeneratedValue
	@Column(name = "request_id")
	Long request_id;
	/**
	 * Stored as free text; RequestType.getRequestType maps it back to a constant
	 * case-insensitively, giving null for text that names none.
	 */
	@Column(name = "request_type")
	String request_type;

	@Column(name = "ride_id")
	Long ride_id;

}
