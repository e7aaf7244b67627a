/*
 * Plain non-entity holder pairing a list of CoTraveller rows with a list of CarDetails rows; both
 * fields stay null until set, and the getters return the stored lists themselves.
 */
package welrator.models;

import java.util.ArrayList;

public class CoTravellerandCarDetails {

	public ArrayList<CarDetails> getCarDetails() {
		return carDetails;
	}

	public ArrayList<CoTraveller> getCotravellerNearby() {
		return cotravellerNearby;
	}

	public void setCarDetails(ArrayList<CarDetails> pCarDetails) {
		this.carDetails = pCarDetails;
	}

	public void setCotravellerNearby(ArrayList<CoTraveller> pCotravellerNearby) {
		this.cotravellerNearby = pCotravellerNearby;
	}

	ArrayList<CoTraveller> cotravellerNearby;
	ArrayList<CarDetails> carDetails;
}
