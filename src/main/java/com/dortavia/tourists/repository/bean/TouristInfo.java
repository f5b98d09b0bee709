/*
 * Wraps a list of traveller records. Each record is an Info that can pass through an Android
 * Parcel and can render a masked ID number and a gender-and-expiry label. Info writes and reads
 * its seven strings in one fixed order, so writeToParcel and the Parcel constructor must change
 * together. The label takes the gender from the ID number's 17th character and needs a Context for
 * the localized words.
 */
package com.dortavia.tourists.repository.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dortavia.tourists.R;

import java.util.List;

public class TouristInfo  {

    private List<Info> personList;

    public List<Info> getPersonList() {
        return personList;
    }

    public void setPersonList(List<Info> personList) {
        this.personList = personList;
    }

    public static class Info implements Parcelable {

        /**
         * Rebuilds Info objects from a Parcel, as Parcelable requires.
         */
        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };

        private String id;
        private String idCard;
        private String mid;
        private String name;
        private String phone;
        private String validDateEnd;
        private String validDateStart;

        /**
         * Reads the fields in exactly the order writeToParcel writes them; any mismatch would
         * shift every later value into the wrong field.
         */
        protected Info(Parcel in) {
            id = in.readString();
            idCard = in.readString();
            mid = in.readString();
            name = in.readString();
            phone = in.readString();
            validDateEnd = in.readString();
            validDateStart = in.readString();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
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

        public String getValidDateEnd() {
            return validDateEnd;
        }

        public void setValidDateEnd(String validDateEnd) {
            this.validDateEnd = validDateEnd;
        }

        public String getValidDateStart() {
            return validDateStart;
        }

        public void setValidDateStart(String validDateStart) {
            this.validDateStart = validDateStart;
        }

        /**
         * Shows the first three and last four characters with ten asterisks between them, whatever
         * the real length. An 18-character number becomes 3 + 10 + 4 = 17 characters.
         */
        public String getFormatIdCard() {
            if (TextUtils.isEmpty(idCard)) {
                return "";
            }

            // Strings of one to five characters are too short to mask and are returned as they
            // are. From six characters on, the kept ends may overlap, as "ABCDEF" becomes
            // "ABC**********CDEF".
            if (idCard.length() < 6) {
                return idCard;
            }

            String prefix = idCard.substring(0, 3);

            return prefix + "**********" + idCard.substring(idCard.length() - 4);
        }

        public String getSexAndExpireLabel(Context context) {
            StringBuilder builder = new StringBuilder();

            // Only an 18-character number is checked. Its character at index 16 gives male when
            // odd and female when even.
            if (idCard != null && idCard.length() == 18) {
                char sex = idCard.charAt(16);

                // A non-digit in that position throws NumberFormatException, which is printed and
                // skipped, so no gender is added.
                try {
                    if (Integer.parseInt(String.valueOf(sex)) % 2 == 0) {
                        builder.append(context.getString(R.string.female));
                    } else {
                        builder.append(context.getString(R.string.male));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            // The separator is added only when a gender was added. Results look like "male | end
            // date", just the date, or an empty string.
            if (!TextUtils.isEmpty(validDateEnd)) {
                if (builder.length() > 0) {
                    builder.append(" | ");
                }
                builder.append(validDateEnd);
            }

            return builder.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order must match the Parcel constructor's read order.
            dest.writeString(id);
            dest.writeString(idCard);
            dest.writeString(mid);
            dest.writeString(name);
            dest.writeString(phone);
            dest.writeString(validDateEnd);
            dest.writeString(validDateStart);
        }
    }
}
