/*
 * Carries a keeper's detail between screens by flattening it into a Parcel. writeToParcel writes
 * each field in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. The tag list is parcelled with UserInfo.TagsBean's own CREATOR, so both
 * classes must agree on the tag format. Apart from the two gender checks, the rest is plain
 * accessors.
 */
package com.dortavia.tourists.repository.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A keeper's detail (api/visitor/order/buterDetail). Parcelable so it can travel as the "info"
 * extra. photo_wall is picture URLs joined with ","; gender is "1" male, "2" female; distance is
 * in metres; collect is true when the user has collected the keeper.
 */
public class KeeperInfo implements Parcelable {

    /**
     * Android rebuilds instances through CREATOR: createFromParcel hands the Parcel to the
     * protected constructor, and newArray sizes arrays for typed lists.
     */
    public static final Creator<KeeperInfo> CREATOR = new Creator<KeeperInfo>() {
        @Override
        public KeeperInfo createFromParcel(Parcel in) {
            return new KeeperInfo(in);
        }

        @Override
        public KeeperInfo[] newArray(int size) {
            return new KeeperInfo[size];
        }
    };

    private String id;
    private boolean collect;
    private String photo_wall;
    private String headUrl;
    private String realName;
    private String gender;
    private String age;
    private String distance;
    private String autograph;
    private List<UserInfo.TagsBean> tags;
    private String servePeopleCount;
    private String score;
    private String activeDays;

    /**
     * Leaves every field null or false, for code that fills the object through setters.
     */
    public KeeperInfo() {
    }

    /**
     * Reads must match writeToParcel one for one, in type and order; adding, dropping or moving a
     * field on one side only shifts every later read and corrupts the object.
     */
    protected KeeperInfo(Parcel in) {
        id = in.readString();
        // A boolean travels as one byte, and any non-zero byte reads back as true.
        collect = in.readByte() != 0;
        photo_wall = in.readString();
        headUrl = in.readString();
        realName = in.readString();
        gender = in.readString();
        age = in.readString();
        distance = in.readString();
        autograph = in.readString();
        // createTypedArrayList returns null when a null list was written, so tags can still be
        // null after unparcelling.
        tags = in.createTypedArrayList(UserInfo.TagsBean.CREATOR);
        servePeopleCount = in.readString();
        score = in.readString();
        activeDays = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // Written as 1 or 0 so the constructor's non-zero test restores the same value.
        dest.writeByte((byte) (collect ? 1 : 0));
        dest.writeString(photo_wall);
        dest.writeString(headUrl);
        dest.writeString(realName);
        dest.writeString(gender);
        dest.writeString(age);
        dest.writeString(distance);
        dest.writeString(autograph);
        // Calls each TagsBean's writeToParcel in turn, which is why TagsBean must stay Parcelable.
        dest.writeTypedList(tags);
        dest.writeString(servePeopleCount);
        dest.writeString(score);
        dest.writeString(activeDays);
    }

    /**
     * Compares against the literal, so a null gender returns false instead of throwing; a gender
     * that is neither "1" nor "2" makes both checks false.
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

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public String getPhoto_wall() {
        return photo_wall;
    }

    public void setPhoto_wall(String photo_wall) {
        this.photo_wall = photo_wall;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public List<UserInfo.TagsBean> getTags() {
        return tags;
    }

    public void setTags(List<UserInfo.TagsBean> tags) {
        this.tags = tags;
    }

    public String getServePeopleCount() {
        return servePeopleCount;
    }

    public void setServePeopleCount(String servePeopleCount) {
        this.servePeopleCount = servePeopleCount;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getActiveDays() {
        return activeDays;
    }

    public void setActiveDays(String activeDays) {
        this.activeDays = activeDays;
    }
}
