/*
 * Keeps the user's profile as one process-wide object that is saved to and loaded from a private
 * file by Java serialization. getsInstance loads it from the file the first time it is asked for,
 * or starts an empty one when loading fails, and each later call returns that same object. Callers
 * change fields with the setters, which only touch memory, and must call commit to write the whole
 * object back. The Context is kept outside the saved form and reattached after loading.
 */
package co.beltefen.data;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class UserInfo implements Serializable {

    /**
     * Null until the first getsInstance call; after that it is shared by all callers and keeps the
     * Context from that first call.
     */
    private static UserInfo sInstance;
    private final static String STORAGE_NAME = "user_info.bin";

    /**
     * Transient, so serialization skips it; a loaded copy has it null until readObject sets it
     * again.
     */
    private transient Context context;

    /**
     * All profile values, including age, are kept as strings and are null until set.
     */
    private String mCountry;
    private String mCountryCode;
    private String mEmailAddress;
    private String mEmailId;
    private String mEmergencyNumber;
    private String mGender;
    private String mPhoneNumber;
    private String mUserAge;
    private String mUserName;
    private String mUserProfilePicUrl;

    private UserInfo(Context context) {
        this.context = context;
    }

    /**
     * Replaces the stored file with the current state, and MODE_PRIVATE keeps it to this app. IO
     * errors are printed, and commit answers false.
     */
    public boolean commit() {
        try {
            FileOutputStream stream = context.openFileOutput(STORAGE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream userInfo = new ObjectOutputStream(stream);
            userInfo.writeObject(this);
            userInfo.close();
            stream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getEmailId() {
        return mEmailId;
    }

    public String getEmergencyNumber() {
        return mEmergencyNumber;
    }

    public String getGender() {
        return mGender;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getUserAge() {
        return mUserAge;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserProfilePicUrl() {
        return mUserProfilePicUrl;
    }

    public static UserInfo getsInstance(Context context) {
        if (sInstance == null) {
            // A short-lived instance is made only to supply the Context for reading the file.
            sInstance = new UserInfo(context).readObject();
            // Null here means there is no file yet or the read failed, so an empty profile is used
            // instead.
            if (sInstance == null) {
                sInstance = new UserInfo(context);
            }
        }

        return sInstance;
    }

    /**
     * Reads one serialized UserInfo from the file and returns it as a new object, leaving this one
     * unchanged; each listed failure is printed and gives null.
     */
    public UserInfo readObject() {
        UserInfo userInfo = null;
        try {
            FileInputStream stream = context.openFileInput(STORAGE_NAME);
            ObjectInputStream inputObject = new ObjectInputStream(stream);
            userInfo = (UserInfo) inputObject.readObject();
            inputObject.close();
            // Without this, the loaded copy's commit would throw, since its Context came back
            // null.
            userInfo.context = context;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }

    public void setEmailId(String emailId) {
        this.mEmailId = emailId;
    }

    public void setEmergencyNumber(String emergencyNumber) {
        this.mEmergencyNumber = emergencyNumber;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public void setUserAge(String age) {
        this.mUserAge = age;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public void setUserProfilePicUrl(String userProfilePicUrl) {
        this.mUserProfilePicUrl = userProfilePicUrl;
    }
}
