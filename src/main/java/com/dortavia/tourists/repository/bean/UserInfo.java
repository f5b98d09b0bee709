/*
 * Holds the logged-in user's profile as mutable fields, with the two gender checks as its only
 * logic. UserInfo itself is not Parcelable; only its TagsBean is, so tags can travel inside
 * parcelled objects such as KeeperInfo, while OpenUserBean stays a plain holder. Lists are stored
 * and returned by reference and stay null until set.
 */
package com.dortavia.tourists.repository.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The logged-in user (api/visitor/common/memberDetail). gender is "1" male, "2" female; a
 * non-empty idCard means the user is authenticated; hidePhone is the masked phone; photoList is
 * the photo wall; openUserList holds the linked third-party accounts.
 */
public class UserInfo {

    private String id;
    private String phone;
    /**
     * The masked number is kept apart from phone and nothing here derives one from the other, so
     * each must be set on its own.
     */
    private String hidePhone;
    private String nickName;
    private String headUrl;
    private String gender;
    private String age;
    private String birth;
    private String province;
    private String city;
    private String district;
    private String autograph;
    private String idCard;
    /**
     * One entry per photo, unlike KeeperInfo's photo_wall, which packs the URLs into one
     * comma-joined string.
     */
    private List<String> photoList;
    private List<TagsBean> tags;
    /**
     * Stays null until set, so code looking for linked accounts must handle null as well as an
     * empty list.
     */
    private List<OpenUserBean> openUserList;

    /**
     * Compares the literal first, so a null gender returns false instead of throwing; any value
     * other than "1" or "2" makes both this and isFemale false.
     */
    public boolean isMale() {
        return "1".equals(gender);
    }

    public boolean isFemale() {
        return "2".equals(gender);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHidePhone() {
        return hidePhone;
    }

    public void setHidePhone(String hidePhone) {
        this.hidePhone = hidePhone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    public List<OpenUserBean> getOpenUserList() {
        return openUserList;
    }

    public void setOpenUserList(List<OpenUserBean> openUserList) {
        this.openUserList = openUserList;
    }

    /**
     * A personal tag.
     */
    public static class TagsBean implements Parcelable {

        /**
         * KeeperInfo's createTypedArrayList uses this CREATOR to rebuild each tag from the Parcel.
         */
        public static final Creator<TagsBean> CREATOR = new Creator<TagsBean>() {
            @Override
            public TagsBean createFromParcel(Parcel in) {
                return new TagsBean(in);
            }

            @Override
            public TagsBean[] newArray(int size) {
                return new TagsBean[size];
            }
        };

        private String id;
        private String tagName;

        /**
         * Leaves both fields null, for code that fills the tag through setters.
         */
        public TagsBean() {
        }

        /**
         * Reads id and then tagName, the order writeToParcel writes them; changing one side
         * without the other swaps or corrupts the two values.
         */
        protected TagsBean(Parcel in) {
            id = in.readString();
            tagName = in.readString();
        }

        @Override
        public int describeContents() {
            // Returns 0 because neither field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the contract with the Parcel constructor above and, through
            // KeeperInfo's tag list, with every parcelled keeper that carries tags.
            dest.writeString(id);
            dest.writeString(tagName);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }

    /**
     * A linked third-party account, e.g. openType "wechat".
     */
    public static class OpenUserBean {

        /**
         * openType names the provider and openId the account there; both are plain text and
         * nothing here checks them.
         */
        private String openId;
        private String openType;

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getOpenType() {
            return openType;
        }

        public void setOpenType(String openType) {
            this.openType = openType;
        }
    }
}
