/*
 * Carries per-field error messages that Gson maps from the JSON keys username, email, password and
 * third_party_identifier. Each getter returns the raw array, which stays null when its key is
 * absent. The object can be passed in a Parcel, where writeToParcel and the Parcel constructor
 * handle the four arrays in the same order, and a null array comes back as null.
 */
package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Errors implements Parcelable {
    @SerializedName("username")
    private String[] mUsernames;
    @SerializedName("email")
    private String[] mEmails;
    @SerializedName("password")
    private String[] mPasswords;
    @SerializedName("third_party_identifier")
    private String[] mThirdPartyIdentifiers;

    public String[] getUsernames() {
        return mUsernames;
    }

    public String[] getEmails() {
        return mEmails;
    }

    public String[] getPasswords() {
        return mPasswords;
    }

    public String[] getThirdPartyIdentifiers() {
        return mThirdPartyIdentifiers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.mUsernames);
        dest.writeStringArray(this.mEmails);
        dest.writeStringArray(this.mPasswords);
        dest.writeStringArray(this.mThirdPartyIdentifiers);
    }

    /**
     * Needed alongside the Parcel constructor so the object can also be created with no arguments.
     */
    public Errors() {
    }

    /**
     * The order here must match writeToParcel: usernames, emails, passwords, then third-party
     * identifiers.
     */
    protected Errors(Parcel in) {
        this.mUsernames = in.createStringArray();
        this.mEmails = in.createStringArray();
        this.mPasswords = in.createStringArray();
        this.mThirdPartyIdentifiers = in.createStringArray();
    }

    public static final Parcelable.Creator<Errors> CREATOR = new Parcelable.Creator<Errors>() {
        @Override
        public Errors createFromParcel(Parcel source) {
            return new Errors(source);
        }

        @Override
        public Errors[] newArray(int size) {
            return new Errors[size];
        }
    };
}
