/*
 * Lists the request kinds and turns their names back into constants.
 */
package welrator.models;

public enum RequestType {
	DROP_INITIATED_BY_DRIVER, DROP_INITIATED_BY_COTRAVELLER, PICKUP_BY_DRIVER, PICKUP_BY_COTRAVELLER, RIDE_INITIATE, ACCEPTED_DROP_INITIATED_BY_DRIVER, ACCEPTED_DROP_INITIATED_BY_COTRAVELLER, ACCEPTED_PICKUP_BY_DRIVER, ACCEPTED_PICKUP_BY_COTRAVELLER, ACCEPTED_RIDE_INITIATE, REJECTED_PICKUP, VERIFY_EMAIL, END_RIDE;

	public static RequestType getRequestType(String requestName) {
		for (RequestType request : RequestType.values()) {
			// Compares lowercased names, so "end_ride" yields END_RIDE; unknown text yields null,
			// and a null argument throws NullPointerException.
			if (request.toString().toLowerCase()
					.equals(requestName.toLowerCase())) {
				return request;
			}
		}
		return null;
	}

}
