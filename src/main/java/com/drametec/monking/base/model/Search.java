/*
 * Serializable search filter for the session user. Sort order, the video-only switch and gender
 * are int codes, while city, age, height, income and education are free strings. Being
 * Serializable lets the whole filter be stored per uid and restored as one object. All fields are
 * plain get/set pairs with no validation; unset strings stay null and unset ints stay 0.
 */
package com.drametec.monking.base.model;

import java.io.Serializable;

/**
 * The session user's search filter, kept per uid by UserSession.
 */
public class Search implements Serializable {

    /** Constant.SEARCH_SORT_* */
    private int order;
    /** 1 = only users with a video */
    private int video_auth;
    /** Constant.SEARCH_GENDER_* */
    private int gender;
    private String city;
    /**
     * Age and height are kept as text, not numbers, so comparing them needs parsing first.
     */
    private String age;
    private String height;
    private String income;
    private String education;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getVideo_auth() {
        return video_auth;
    }

    public void setVideo_auth(int video_auth) {
        this.video_auth = video_auth;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }
}
