/*
 * Models a player as parcelable state for passing between Android components. A Player is built
 * from a ServerPlayer by fromServerPlayer or rebuilt from a Parcel. The fluent setters return this
 * so calls can be chained. The parcel constructor and writeToParcel must keep the same field order
 * and types, because Parcel reads are positional.
 */
package com.lanmera.game.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 玩家模型类,可由 ServerPlayer 转换得到
 */
public class Player implements Parcelable {

    private long userId;
    /**
     * Only the parcel constructor assigns the token, so instances built by fromServerPlayer keep
     * it null.
     */
    private String mToken;
    private String mName;

    private String mAvatar;
    private int age;
    private int gender;
    private int score = 0;
    private String star;
    private String latitude;
    private String longitude;
    private boolean friend ;
    private String city;

    /**
     * Set only from a parcel here; isActive treats the value 1 as active and anything else,
     * including the default 0, as inactive.
     */
    private int status;

    public Player() {
    }

    public boolean isActive() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }

    public Player setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public String getToken() {
        return mToken;
    }

    public String getName() {
        return mName;
    }

    public Player setName(String name) {
        mName = name;
        return this;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public Player setAvatar(String avatar) {
        mAvatar = avatar;
        return this;
    }

    public int getAge() {
        return age;
    }

    public Player setAge(int age) {
        this.age = age;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public Player setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }


    /*
     * 将 ServerPlayer 属性复制给 Player
     */
    public static Player fromServerPlayer(ServerPlayer player) {
        // A null source returns null instead of an empty Player, so callers must check the result.
        if (player == null) {
            return null;
        }

        // Fields the source does not supply keep their defaults: score 0, token null and status 0,
        // so isActive returns false.
        Player ret = new Player();
        ret.setUserId(player.getUserId());
        ret.setName(player.getNickName());
        ret.setAvatar(player.getAvatar());
        ret.setAge(player.getAge());
        ret.setGender(player.getGender());
        ret.setStar(player.getConstellation());
        ret.setLatitude(player.getLatitude());
        ret.setLongitude(player.getLongitude());
        // Only a friend status of exactly 3 marks the player as a friend; any other value gives
        // false.
        ret.setFriend(player.getFriendStatus() == 3? true: false);
        // city has no setter, so it is assigned directly on the new instance.
        ret.city = player.getCity();

        return ret;
    }

    public Player setScore(int score) {
        this.score = score;
        return this;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts every later value.
     */
    private Player(Parcel p) {
        userId = p.readLong();
        mToken = p.readString();
        mName = p.readString();
        mAvatar = p.readString();
        age = p.readInt();
        gender = p.readInt();
        score = p.readInt();
        star = p.readString();
        latitude = p.readString();
        longitude = p.readString();
        // friend travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        friend = p.readByte() == 1;
        city = p.readString();
        status = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(userId);
        parcel.writeString(mToken);
        parcel.writeString(mName);
        parcel.writeString(mAvatar);
        parcel.writeInt(age);
        parcel.writeInt(gender);
        parcel.writeInt(score);
        parcel.writeString(star);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeByte((byte)(friend ? 1 : 0));
        parcel.writeString(city);
        parcel.writeInt(status);
    }

    /**
     * Used by the Android framework to rebuild Player objects from a Parcel and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel source) {
            Player player = new Player(source);
            return player;
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    /**
     * Only identity, profile and score fields appear; star, location, city and status are not
     * printed.
     */
    @Override
    public String toString() {
        return "Player{" +
                "mUserId=" + userId +
                ", mToken='" + mToken + '\'' +
                ", mName='" + mName + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mAge=" + age +
                ", mGender=" + gender +
                ", mScore=" + score +
                ", mIsFriend=" + friend +
                '}';
    }
}
