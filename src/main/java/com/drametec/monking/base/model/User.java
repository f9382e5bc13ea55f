/*
 * User model shared by API responses and the stored session user. Most fields come only from
 * parsing and have getters alone. Setters exist for the fields the client changes in place, such
 * as nickname, avatar and its review state, gender, video state, and like and reward counts.
 * Identity rests on uid alone: equals and hashCode ignore every other field, so two copies with
 * different profile data count as the same user in sets, maps and list lookups.
 */
package com.drametec.monking.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the API returns it, and the session user kept by UserSession; equal by uid.
 */
public class User implements Serializable {

    private long uid;
    private String username;
    private String token;
    /** IM password */
    private String hx_sign;
    private String nickname;
    private String avatar;
    private String last_avatar;
    /** 1 = new avatar under review, last_avatar is shown */
    private int avatar_state;
    /** 0 female, 1 male */
    private int gender;
    /** epoch seconds */
    private long birthday;
    /** cm */
    private int height;
    /** kg */
    private int weight;
    /**
     * The profile attributes from income through spoken are free text with no setters, so they
     * change only when the object is replaced by a freshly parsed one.
     */
    private String income;
    private String education;
    private String job;
    private String marriage;
    private String reason;
    private String zodiac;
    private String spoken;
    /** comma-separated tags */
    private String skill;
    /** comma-separated tags */
    private String learn;
    private String address;
    /** "province.city" */
    private String last_position;
    /** km */
    private double distance;
    /**
     * video and last_video follow the same current and previous split as avatar and last_avatar,
     * with video_state as the matching state code.
     */
    private String video;
    private String last_video;
    private int video_state;
    /**
     * is_vip has a getter only, so it reflects the last parsed response.
     */
    private boolean is_vip;
    /** 1 = liked by the session user */
    private int is_like;
    private int like_count;
    private int reward_count;
    /** 1 = blocked */
    private int is_block;
    private int album_count;
    /**
     * albums and gifts stay null, not empty, when the response omits them, so check them before
     * iterating.
     */
    private List<Album> albums;
    private List<Gift> gifts;
    /** "brand|token" */
    private String push;
    /** epoch seconds, e.g. when the like was made */
    private long created;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getHx_sign() {
        return hx_sign;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * setAvatar and setLast_avatar write independently; nothing here ties them to avatar_state.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLast_avatar() {
        return last_avatar;
    }

    public void setLast_avatar(String last_avatar) {
        this.last_avatar = last_avatar;
    }

    public int getAvatar_state() {
        return avatar_state;
    }

    public void setAvatar_state(int avatar_state) {
        this.avatar_state = avatar_state;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public String getIncome() {
        return income;
    }

    public String getEducation() {
        return education;
    }

    public String getJob() {
        return job;
    }

    public String getMarriage() {
        return marriage;
    }

    public String getReason() {
        return reason;
    }

    public String getZodiac() {
        return zodiac;
    }

    public String getSpoken() {
        return spoken;
    }

    public String getSkill() {
        return skill;
    }

    public String getLearn() {
        return learn;
    }

    public String getAddress() {
        return address;
    }

    public String getLast_position() {
        return last_position;
    }

    public double getDistance() {
        return distance;
    }

    public String getVideo() {
        return video;
    }

    public String getLast_video() {
        return last_video;
    }

    public void setLast_video(String last_video) {
        this.last_video = last_video;
    }

    public int getVideo_state() {
        return video_state;
    }

    public void setVideo_state(int video_state) {
        this.video_state = video_state;
    }

    public boolean is_vip() {
        return is_vip;
    }

    public int getIs_like() {
        return is_like;
    }

    /**
     * is_like and like_count are set separately, so a like toggle must update both to keep them
     * consistent.
     */
    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getReward_count() {
        return reward_count;
    }

    public void setReward_count(int reward_count) {
        this.reward_count = reward_count;
    }

    public int getIs_block() {
        return is_block;
    }

    public int getAlbum_count() {
        return album_count;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public String getPush() {
        return push;
    }

    public long getCreated() {
        return created;
    }

    /**
     * Two Users are equal exactly when their uids match, so any Users left with uid 0 all equal
     * each other.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof User && ((User) o).uid == uid);
    }

    /**
     * Folds the 64-bit uid into 32 bits the way Long.hashCode does, which keeps it consistent with
     * equals; for example, uid 5 gives 5.
     */
    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
