/*
 * Serializable holder of server word lists. Four of them are single comma-separated strings that
 * callers must split, and two arrive as string arrays. There are no setters, so values come only
 * from parsing, and any list missing from the JSON stays null.
 */
package com.drametec.monking.base.model;

import java.io.Serializable;

/**
 * Server word lists from GET common/dictionary (assets/dictionary.json has the same shape).
 */
public class Dictionary implements Serializable {

    /** comma-separated blocked words */
    private String word;
    /** greetings sent by "say hello" */
    private String[] accost;
    /** texts of the recommend popup */
    private String[] call;
    /** comma-separated tags */
    private String good;
    /** comma-separated tags */
    private String want;
    /** comma-separated jobs */
    private String job;

    public String getWord() {
        return word;
    }

    public String[] getAccost() {
        return accost;
    }

    public String[] getCall() {
        return call;
    }

    public String getGood() {
        return good;
    }

    public String getWant() {
        return want;
    }

    public String getJob() {
        return job;
    }
}
