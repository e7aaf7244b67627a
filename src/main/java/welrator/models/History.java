/*
 * Plain value holder, not a JPA entity, with a comparator that sorts records by time, largest
 * first.
 */
package welrator.models;

import java.util.Comparator;

public class History {
	Long car_details_id;
	Double distance;
	Long fare;
	String name;
	/**
	 * Primitive long, so it defaults to 0 and never holds null, unlike the boxed ids here.
	 */
	long ride_id;
	String ride_type;
	Long time;
	/**
	 * Returns -1 when one's time is larger, so larger times sort first: times 5 and 3 compare as
	 * -1, placing 5 ahead. Both times must be non-null, since the comparison unboxes them and a
	 * null would throw NullPointerException.
	 */
	public static Comparator<History> compare_by_time = new Comparator<History>() {

		public int compare(History one, History other) {

			return one.getTime() > other.getTime() ? -1
					: one.getTime().longValue() == other.getTime().longValue() ? 0 : 1;
		}
	};

	public Long getCar_details_id() {
		return car_details_id;
	}

	public Double getDistance() {
		return distance;
	}

	public Long getFare() {
		return fare;
	}

	public String getName() {
		return name;
	}

	public long getRide_id() {
		return ride_id;
	}

	public String getRide_type() {
		return ride_type;
	}

	public Long getTime() {
		return time;
	}

	public Long getUser_id1() {
		return user_id1;
	}

	public Long getUser_id2() {
		return user_id2;
	}

	public void setCar_details_id(Long pCar_details_id) {
		this.car_details_id = pCar_details_id;
	}

	public void setDistance(Double pDistance) {
		this.distance = pDistance;
	}

	public void setFare(Long pFare) {
		this.fare = pFare;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	public void setRide_id(long pRide_id) {
		this.ride_id = pRide_id;
	}

	public void setRide_type(String pRide_type) {
		this.ride_type = pRide_type;
	}

	public void setTime(Long pTime) {
		this.time = pTime;
	}

	public void setUser_id1(Long pUser_id1) {
		this.user_id1 = pUser_id1;
	}

	public void setUser_id2(Long pUser_id2) {
		this.user_id2 = pUser_id2;
	}

	Long user_id1;
	Long user_id2;
}
