/*
 * Holds an emergency contact's id, name and phone and makes it Parcelable. writeToParcel writes
 * the three strings in the order id, name, phone, and the Parcel constructor reads them back in
 * that same order, so the two must always change together.
 */
package com.dortavia.tourists.repository.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An emergency contact. Parcelable so it can travel as the "person" extra.
 */
public class ContactPerson implements Parcelable {

    public static final Creator<ContactPerson> CREATOR = new Creator<ContactPerson>() {
        @Override
        public ContactPerson createFromParcel(Parcel in) {
            return new ContactPerson(in);
        }

        @Override
        public ContactPerson[] newArray(int size) {
            return new ContactPerson[size];
        }
    };

    private String id;
    private String name;
    private String phone;

    public ContactPerson() {
    }

    /**
     * Called from CREATOR; a field added to one side but not the other would shift every later
     * read onto the wrong field.
     */
    protected ContactPerson(Parcel in) {
        id = in.readString();
        name = in.readString();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
