// Stand-in for Google Play services' Plus Person: the signed-in user as far as the device account
// tells. The display name is the account name's part before "@", with ".", "_" and "-" read as
// spaces; gender, profile and picture are not told (gender "other", empty profile URL, and a
// picture URL holding only the size parameter that real picture URLs end with).
package com.google.android.gms.plus.model.people;

import android.accounts.Account;

public class Person {
    private static final int GENDER_OTHER = 2;

    public static class Image {
        public String getUrl() {
            return "?sz=50";
        }
    }

    private final String displayName;

    public Person(Account account) {
        String name = account.name.contains("@") ? account.name.substring(0, account.name.indexOf('@')) : account.name;
        displayName = name.replaceAll("[._-]+", " ").trim();
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getGender() {
        return GENDER_OTHER;
    }

    public Image getImage() {
        return new Image();
    }

    public String getUrl() {
        return "";
    }
}
