package co.beltefen.controller;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import co.beltefen.R;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.activity.GetARide;
import co.beltefen.activity.HomeActivity;
import co.beltefen.activity.InitiateActivity;
import co.beltefen.activity.ShareMyCar;
import co.beltefen.activity.SplashActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

import welrator.models.RequestType;

/**
 *
 * The class which deals with any message from the backend via GCM
 * */

@SuppressWarnings("deprecation")
public class GcmMessageHandler extends IntentService {

	//Bundle variable for holding the key-value pair sent from backend via GCM
	Bundle extras;

	//GCM variable
	GoogleCloudMessaging gcm;

	//ArrayList<bundle> used to hold a list of keys and corressponding values
	ArrayList<Bundle> bundleArrayList = new ArrayList<Bundle>();

	//String variable holding message to show in notification bar
	String message;

	//String variable holding title to show in notification bar
	String title;

	//Notification data member
	NotificationCompat.Builder mNotifyBuilder;
	NotificationManager mNotificationManager;

	//String variable holding the request type
	String request_type;


	/**
	 * The name labels the worker thread. IntentService handles queued intents one at a time on
	 * that thread, so extras and request_type hold the current message while its handler runs.
	 */
	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	//sharedpreference object
	SharedPreferences sharedPreferences;

	/**
	 * Lists of the cases received from GCM 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		gcm = GoogleCloudMessaging.getInstance(this.getApplicationContext());

		//key-value pairs sent from backend
		extras = intent.getExtras();
		bundleArrayList.add(extras);

		//message type will show the relevant messages from GCM
		String messageType = gcm.getMessageType(intent);
		Log.e("MESSAGE",bundleArrayList.get(0).getString("request_type")+" ");
		// The handlers copy this field, not extras, into the request_type extra.
		request_type = extras.getString("request_type");

		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
		}

		// activity_number chooses which message types are accepted. Set 1 holds the types routed
		// to GetARide, set 2 those routed to ShareMyCar, and set 3 those routed to
		// InitiateActivity. Any other number, or a type outside its set, is
		// dropped without notice. Without the key, only licence_verification and GENERAL_MESSAGE
		// are handled.
		sharedPreferences = this.getSharedPreferences("ACTIVITY_DETAILS", 0);
		if(sharedPreferences.contains("activity_number")){//similar to check for key in cookie in javascript
			if(sharedPreferences.getInt("activity_number", 0) == 1){
				// request_type must be present in this branch. getString returns null for a
				// missing key, and calling equals on null throws here, outside any catch.
				if(extras.getString("request_type").equals(RequestType.PICKUP_BY_DRIVER.toString())){
					request_pickup_by_driver();
				}
				else if(extras.getString("request_type").equals("ACCEPTED_PICKUP_BY_COTRAVELLER")){
					request_accepted_pickup_by_cotraveller();
				}
			}
			else if(sharedPreferences.getInt("activity_number", 0) == 2){
				if(extras.getString("request_type").equals(RequestType.PICKUP_BY_COTRAVELLER.toString())){//pick up by co traveller
					request_pickup_by_coTraveller();

				}
				else if(extras.getString("request_type").equals("ACCEPTED_PICKUP_BY_DRIVER")){
					request_accepted_pickup_by_driver();
				}
				else if(extras.getString("request_type").equals(RequestType.RIDE_INITIATE.toString())){
					request_ride_initiate();
				}
				else if(extras.getString("request_type").equals(RequestType.DROP_INITIATED_BY_COTRAVELLER.toString())){
					request_drop_initiated_by_cotraveller();
				}
				else if(extras.getString("request_type").equalsIgnoreCase(RequestType.ACCEPTED_DROP_INITIATED_BY_DRIVER.toString())){
					request_accepted_drop_initiated_by_driver();
				}

			}
			else if(sharedPreferences.getInt("activity_number", 0) == 3){
				if(extras.getString("request_type").equals("ACCEPTED_RIDE_INITIATE")){
					request_accepted_ride_initiate();
				}
				else if(extras.getString("request_type").equals(RequestType.DROP_INITIATED_BY_DRIVER.toString())){
					request_drop_initiated_by_driver();
				}
				else if(extras.getString("request_type").equals("ACCEPTED_DROP_INITIATED_BY_COTRAVELLER")){
					request_accepter_drop_initiated_by_coTraveller();
				}
				else if(extras.getString("request_type").equalsIgnoreCase(RequestType.END_RIDE.toString())){
					request_end_ride();
				}
			}
		}
		else{
			// Any exception here, such as a missing request_type or a null title, is only printed,
			// and the message is dropped.
			try {
				
				if(extras.getString("request_type").equalsIgnoreCase("licence_verification")){
					Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
					showNotification("Your car profile has been verified","Licence Verified",resultIntent);
				}
				else if(extras.getString("request_type").equalsIgnoreCase("GENERAL_MESSAGE")){
					// While ShareMyCar is showing, a general message is discarded, not shown.
					if(!ShareMyCar.SHARE_ACTIVITY_STATUS){
						Intent resultIntent = new Intent(getApplicationContext(),SplashActivity.class);
						showNotification(extras.getString("title"), extras.getString("subtitle"),resultIntent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each request_ handler follows one rule. If the target activity's static status flag says it
	 * is showing, the data goes to it as a local broadcast. Otherwise the data is put into an
	 * intent for that activity and shown as a notification that opens it.
	 */
	private void request_accepted_drop_initiated_by_driver() {//login driver accepting drop initiated by driver

		DisplayMessages.showLog(request_type,"ACCEPTED_DROP_INITIATED_BY_DRIVER");
		Intent resultIntent = new Intent(getApplicationContext(), ShareMyCar.class);

		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("ride_id", extras.getString("ride_id"));
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("age", extras.getString("age"));
		resultIntent.putExtra("gender", extras.getString("gender"));
		resultIntent.putExtra("rating", extras.getString("rating"));
		resultIntent.putExtra("pic_url", extras.getString("user_pic_url"));
		resultIntent.putExtra("driver_id", extras.getString("to_user_id"));//specific to login user
		resultIntent.putExtra("driver_id", extras.getString("from_user_id"));//driver who initiated drop request
		resultIntent.putExtra("fare", extras.getString("fare"));
		resultIntent.putExtra("no_of_seats", extras.getString("no_of_seats"));
		resultIntent.putExtra("car_type", extras.getString("car"));
		resultIntent.putExtra("start_in", extras.getString("time_to_start"));

		if(ShareMyCar.SHARE_ACTIVITY_STATUS){
			sendBroadcastMessage(RequestType.ACCEPTED_DROP_INITIATED_BY_DRIVER.toString());
		}
		else
			showNotification("Drop Request Accepted", "assad", resultIntent);
	}

	private void request_accepted_pickup_by_cotraveller() {

		DisplayMessages.showLog("Type",RequestType.ACCEPTED_PICKUP_BY_COTRAVELLER.toString());
		String ride_id = extras.getString("ride_id");//obtaining ride id
		String request_id = extras.getString("request_id");//obtaining request id

		Intent resultIntent = new Intent(getApplicationContext(), GetARide.class);

		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("ride_id", ride_id);
		resultIntent.putExtra("request_id", request_id);
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("age", extras.getString("age"));
		resultIntent.putExtra("gender", extras.getString("gender"));
		resultIntent.putExtra("rating", extras.getString("rating"));
		resultIntent.putExtra("pic_url", extras.getString("user_pic_url"));
		resultIntent.putExtra("driver_id", extras.getString("to_user_id"));//who accepted the pick up

		if(GetARide.MAIN_ACTIVITY_STATUS){
			sendBroadcastMessage(RequestType.ACCEPTED_PICKUP_BY_COTRAVELLER.toString());
		}
		else
			showNotification("Pick up request accepted", "assad", resultIntent);
	}

	/**
	 * This runs under activity_number 2. The opened ShareMyCar gets the accepting user's details,
	 * with driver_id taken from to_user_id.
	 */
	private void request_accepted_pickup_by_driver() {//when driver accepts redirect to shareMyCar activity

		DisplayMessages.showLog(request_type,"ACCEPTED_PICKUP_BY_DRIVER");
		Intent resultIntent = new Intent(getApplicationContext(), ShareMyCar.class);

		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("ride_id", extras.getString("ride_id"));
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("age", extras.getString("age"));
		resultIntent.putExtra("gender", extras.getString("gender"));
		resultIntent.putExtra("rating", extras.getString("rating"));
		resultIntent.putExtra("pic_url", extras.getString("user_pic_url"));
		resultIntent.putExtra("driver_id", extras.getString("to_user_id"));

		if(ShareMyCar.SHARE_ACTIVITY_STATUS){//if share my car activity is active, update it via broadcast
			sendBroadcastMessage(RequestType.ACCEPTED_PICKUP_BY_DRIVER.toString());
		}
		else
			showNotification("Pick up request accepted", "assad", resultIntent);
	}

	private void request_accepted_ride_initiate() {

		DisplayMessages.showLog("request_type",RequestType.ACCEPTED_RIDE_INITIATE.toString());
		String request_id = extras.getString("request_id");
		String ride_id = extras.getString("ride_id");

		Intent resultIntent = new Intent(getApplicationContext(), InitiateActivity.class);

		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("request_id", request_id);
		resultIntent.putExtra("ride_id", ride_id);
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("age", extras.getString("age"));
		resultIntent.putExtra("gender", extras.getString("gender"));
		resultIntent.putExtra("rating", extras.getString("rating"));
		resultIntent.putExtra("pic_url", extras.getString("user_pic_url"));
		resultIntent.putExtra("driver_id", extras.getString("to_user_id"));

		if(InitiateActivity.INITIATE_ACTIVITY_STATUS){
			sendBroadcastMessage(RequestType.ACCEPTED_RIDE_INITIATE.toString());
		}
		else
			showNotification("Ride Initiate Request Accepted", request_id, resultIntent);
	}

	private void request_accepter_drop_initiated_by_coTraveller() {//login driver accpeting drop by cotraveller

		DisplayMessages.showLog(request_type,RequestType.ACCEPTED_DROP_INITIATED_BY_COTRAVELLER.toString());

		String request_id = extras.getString("request_id");

		Intent resultIntent = new Intent(getApplicationContext(), InitiateActivity.class);

		resultIntent.putExtra("request_id", request_id);
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("distance", extras.getString("distance"));
		resultIntent.putExtra("amount", extras.getString("amount"));
		resultIntent.putExtra("request_type", request_type);

		if(InitiateActivity.INITIATE_ACTIVITY_STATUS){
			sendBroadcastMessage(RequestType.ACCEPTED_DROP_INITIATED_BY_COTRAVELLER.toString());//drop by cotraveller accepted
		}
		else
			showNotification("Drop request accepted", request_id, resultIntent);
	}

	private void request_drop_initiated_by_cotraveller() {//drop initiated by co traveller ,get into shareMyCar activity

		DisplayMessages.showLog(request_type,RequestType.DROP_INITIATED_BY_COTRAVELLER.toString());

		String request_id = extras.getString("request_id");

		Intent resultIntent = new Intent(getApplicationContext(), ShareMyCar.class);

		resultIntent.putExtra("request_id", request_id);
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("distance", extras.getString("distance"));
		resultIntent.putExtra("amount", extras.getString("amount"));
		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("from_user_id", extras.getString("from_user_id"));

		if(ShareMyCar.SHARE_ACTIVITY_STATUS){
			sendBroadcastMessage(RequestType.DROP_INITIATED_BY_COTRAVELLER.toString());
		}
		else
			showNotification("Drop Request", request_id, resultIntent);
	}

	/**
	 * DROP_INITIATED_BY_DRIVER is handled under activity_number 3. The sender is the driver, so
	 * driver_id is from_user_id.
	 */
	private void request_drop_initiated_by_driver() {

		DisplayMessages.showLog(request_type,RequestType.DROP_INITIATED_BY_DRIVER.toString());

		String request_id = extras.getString("request_id");
		String ride_id = extras.getString("ride_id");

		Intent resultIntent = new Intent(getApplicationContext(), InitiateActivity.class);

		resultIntent.putExtra("request_id", request_id);
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("distance", extras.getString("distance"));
		resultIntent.putExtra("amount", extras.getString("amount"));
		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("ride_id", ride_id);

		resultIntent.putExtra("from_user_id", extras.getString("to_user_id"));//who accepted drop
		resultIntent.putExtra("driver_id", extras.getString("from_user_id"));
		resultIntent.putExtra("fare", extras.getString("fare"));
		resultIntent.putExtra("no_of_seats", extras.getString("no_of_seats"));
		resultIntent.putExtra("car_type", extras.getString("car"));
		resultIntent.putExtra("start_in", extras.getString("time_to_start"));

		if(InitiateActivity.INITIATE_ACTIVITY_STATUS){
			sendBroadcastMessage(RequestType.DROP_INITIATED_BY_DRIVER.toString());
		}
		else
			showNotification("Drop Request", request_id, resultIntent);
	}

	/**
	 * END_RIDE is handled under activity_number 3. Its notification opens InitiateActivity, whose
	 * END_RIDE branch reads these extras.
	 */
	private void request_end_ride() {

		DisplayMessages.showLog(request_type,RequestType.END_RIDE.toString());

		String request_id = extras.getString("request_id");

		Intent resultIntent = new Intent(getApplicationContext(), InitiateActivity.class);
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("age", extras.getString("age"));
		resultIntent.putExtra("gender", extras.getString("gender"));
		resultIntent.putExtra("pic_url", extras.getString("user_pic_url"));
		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("rating", extras.getString("rating"));
		resultIntent.putExtra("request_id", request_id);
		resultIntent.putExtra("ride_id", extras.getString("ride_id"));
		resultIntent.putExtra("from_address", extras.getString("from_address"));
		resultIntent.putExtra("to_address", extras.getString("to_address"));
		resultIntent.putExtra("driver_id", extras.getString("from_user_id"));
		resultIntent.putExtra("fare", extras.getString("fare"));
		resultIntent.putExtra("no_of_seats", extras.getString("no_of_seats"));
		resultIntent.putExtra("car_type", extras.getString("car"));
		resultIntent.putExtra("start_in", extras.getString("time_to_start"));
		// InitiateActivity's END_RIDE branch shows the driver's reason.
		resultIntent.putExtra("reason", extras.getString("reason"));

		// CLEAR_TOP finishes any activities above an existing InitiateActivity. NEW_TASK lets the
		// intent start outside an activity context. The flags matter only on the notification
		// path, because the broadcast path never uses this intent.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if(InitiateActivity.INITIATE_ACTIVITY_STATUS){
			sendBroadcastMessage(RequestType.END_RIDE.toString());
		}
		else
			showNotification("Ride End", request_id, resultIntent);
	}

	/**
	 * This runs under activity_number 2. ShareMyCar receives the co-traveller's pickup request
	 * with both addresses and km_credits.
	 */
	private void request_pickup_by_coTraveller() {//pick up by cotraveller ,get into shareMyCar activity

		DisplayMessages.showLog("Type",RequestType.PICKUP_BY_COTRAVELLER.toString());

		String request_id = extras.getString("request_id");
		String ride_id = extras.getString("ride_id");

		Intent resultIntent = new Intent(getApplicationContext(), ShareMyCar.class);

		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("request_id", request_id);
		resultIntent.putExtra("from_address", extras.getString("from_address"));
		resultIntent.putExtra("to_address", extras.getString("to_address"));
		resultIntent.putExtra("pic_url", extras.getString("user_pic_url"));
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("ride_id", ride_id);
		resultIntent.putExtra("age", extras.getString("age"));
		resultIntent.putExtra("gender", extras.getString("gender"));
		resultIntent.putExtra("rating", extras.getString("rating"));
		resultIntent.putExtra("from_user_id", extras.getString("from_user_id"));
		resultIntent.putExtra("km_credits", extras.getString("km_credits"));

		SharedPreferences ridePref = getSharedPreferences("ride", Context.MODE_PRIVATE);

		if(ridePref.contains("rideId")){
			String user_id = ridePref.getString("rideId", "");
			Log.e("user id", user_id);
		}

		if(ShareMyCar.SHARE_ACTIVITY_STATUS){//is already in my car activity, changes are reflected in the activity via broadcast
			sendBroadcastMessage(RequestType.PICKUP_BY_COTRAVELLER.toString());
		}
		else
			showNotification("Pick up request", request_id, resultIntent);
	}

	/**
	 * PICKUP_BY_DRIVER is handled under activity_number 1. The sender is the driver, so driver_id
	 * is from_user_id, and the ride's fare, seats, car and start time are passed on.
	 */
	private void request_pickup_by_driver() {

		DisplayMessages.showLog(request_type,"PICKUP_BY_DRIVER");

		//received request is pushed to intent
		String request_id = extras.getString("request_id");

		Intent resultIntent = new Intent(getApplicationContext(), GetARide.class);

		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("age", extras.getString("age"));
		resultIntent.putExtra("gender", extras.getString("gender"));
		resultIntent.putExtra("pic_url", extras.getString("user_pic_url"));
		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("rating", extras.getString("rating"));
		resultIntent.putExtra("request_id", request_id);
		resultIntent.putExtra("ride_id", extras.getString("ride_id"));
		resultIntent.putExtra("from_address", extras.getString("from_address"));
		resultIntent.putExtra("to_address", extras.getString("to_address"));
		resultIntent.putExtra("driver_id", extras.getString("from_user_id"));
		resultIntent.putExtra("fare", extras.getString("fare"));
		resultIntent.putExtra("no_of_seats", extras.getString("no_of_seats"));
		resultIntent.putExtra("car_type", extras.getString("car"));
		resultIntent.putExtra("start_in", extras.getString("time_to_start"));
		Log.e("Driver id", extras.getString("from_user_id"));

		if(GetARide.MAIN_ACTIVITY_STATUS){
			sendBroadcastMessage(RequestType.PICKUP_BY_DRIVER.toString());
		}
		else
			showNotification("Pick up request", "assad", resultIntent);

	}

	/**
	 * RIDE_INITIATE is handled under activity_number 2. ShareMyCar receives the request together
	 * with the sender's profile and both addresses.
	 */
	private void request_ride_initiate() {

		DisplayMessages.showLog("request_type",RequestType.RIDE_INITIATE.toString());
		String request_id = extras.getString("request_id");//obtaining key-value pair
		String ride_id = extras.getString("ride_id");

		Intent resultIntent = new Intent(getApplicationContext(), ShareMyCar.class);

		// for Request_type
		resultIntent.putExtra("request_type", request_type);
		resultIntent.putExtra("ride_id", ride_id);
		resultIntent.putExtra("request_id", request_id);

		// Bundle of request ride of Driver to ride of co traveller
		resultIntent.putExtra("name", extras.getString("name"));
		resultIntent.putExtra("age", extras.getString("age"));
		resultIntent.putExtra("gender", extras.getString("gender"));
		resultIntent.putExtra("rating", extras.getString("rating"));
		resultIntent.putExtra("pic_url", extras.getString("user_pic_url"));
		resultIntent.putExtra("from_address", extras.getString("from_address"));
		resultIntent.putExtra("to_address", extras.getString("to_address"));

		if(ShareMyCar.SHARE_ACTIVITY_STATUS){
			sendBroadcastMessage(RequestType.RIDE_INITIATE.toString());
		}
		else
			showNotification("Ride Initiate Request", request_id, resultIntent);
	}

	/**
	 * The channel string becomes the intent action. LocalBroadcastManager delivers it only to
	 * receivers in this process registered for that action. Keys missing from the GCM payload
	 * arrive as null extras.
	 */
	private void sendBroadcastMessage(String broadcastChannel){//handles the push through GCM to redirect activities for change to be reflected within the activity

		//This method is only applicable when one particular activity is already live and a change needs to be made to current a
		// activity
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent(broadcastChannel);

		// Request id for Ride request. Page Transition to ride details.
		intent.putExtra("request_type", request_type);
		intent.putExtra("request_id", extras.getString("request_id"));
		intent.putExtra("from_address", extras.getString("from_address"));
		intent.putExtra("to_address", extras.getString("to_address"));
		intent.putExtra("pic_url", extras.getString("user_pic_url"));
		intent.putExtra("name", extras.getString("name"));
		intent.putExtra("ride_id", extras.getString("ride_id"));
		intent.putExtra("age", extras.getString("age"));
		intent.putExtra("gender", extras.getString("gender"));
		intent.putExtra("rating", extras.getString("rating"));
		intent.putExtra("reason", extras.getString("reason"));
		intent.putExtra("distance", extras.getString("distance"));
		intent.putExtra("amount", extras.getString("amount"));

		// In these driver-sent types the sender is the driver, so driver_id comes from
		// from_user_id, and fare, seats, car and start time go with it. Every other channel takes
		// driver_id from to_user_id. Matching ignores case.
		if(broadcastChannel.equalsIgnoreCase(RequestType.PICKUP_BY_DRIVER.toString()) ||
				broadcastChannel.equalsIgnoreCase(RequestType.DROP_INITIATED_BY_DRIVER.toString()) ||
				broadcastChannel.equalsIgnoreCase(RequestType.END_RIDE.toString()) ||
				broadcastChannel.equalsIgnoreCase(RequestType.ACCEPTED_DROP_INITIATED_BY_DRIVER.toString()) ){
			intent.putExtra("driver_id", extras.getString("from_user_id"));
			intent.putExtra("fare", extras.getString("fare"));
			intent.putExtra("no_of_seats", extras.getString("no_of_seats"));
			intent.putExtra("car_type", extras.getString("car"));
			intent.putExtra("start_in", extras.getString("time_to_start"));
		}
		else {
			intent.putExtra("driver_id", extras.getString("to_user_id"));
		}
		// Co-traveller-sent types also carry the sender's id and km_credits.
		if(broadcastChannel.equalsIgnoreCase(RequestType.PICKUP_BY_COTRAVELLER.toString()) || broadcastChannel.equalsIgnoreCase(RequestType.DROP_INITIATED_BY_COTRAVELLER.toString())){
			intent.putExtra("from_user_id", extras.getString("from_user_id"));
			intent.putExtra("km_credits", extras.getString("km_credits"));
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * The visible title is always "BelteFen". The title argument becomes the body and expanded
	 * text, and it must be non-null because toString is called on it below.
	 */
	private void showNotification(String title, String request_id, Intent resultIntent) {//even when application is in background,

		// A latest notification is shown in the notification bar
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mNotifyBuilder = new NotificationCompat.Builder(this)
				.setContentTitle("BelteFen")
				.setContentText(title)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(
						BitmapFactory.decodeResource(
								GcmMessageHandler.this.getBaseContext()
										.getResources(),
								R.drawable.notification_image));
		// The request code is the clock, like the id below. With a shared code, intents that differ only in extras
		// resolve to the same PendingIntent, so an older notification for the same activity opens
		// with the newest message's extras.
		mNotifyBuilder.setContentIntent(resultPendingIntent);
		// This uses the device's default sound, vibration and light pattern.
		mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND |Notification.DEFAULT_VIBRATE |Notification.DEFAULT_LIGHTS);
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(title);
		// Set currentMessage Text bigTextStyle reference to our bigTextStyle.
		mNotifyBuilder.setStyle(bigTextStyle);
		mNotifyBuilder.setContentText(title.toString());
		// Tapping the notification dismisses it.
		mNotifyBuilder.setAutoCancel(true);
		// The id is the clock in milliseconds truncated to int, so each message normally adds its
		// own notification instead of replacing one. For example, 1,700,000,000,000 ms keeps its
		// low 32 bits and becomes -807,049,216. Two calls in the same millisecond share an id, and
		// the second replaces the first.
		int random = (int) System.currentTimeMillis();
		mNotificationManager.notify(random,mNotifyBuilder.build());
	}
}
