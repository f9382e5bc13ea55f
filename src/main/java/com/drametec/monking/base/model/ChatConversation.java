/*
 * LiteOrm entity for one conversation summary: the peer's user_id, name, avatar and gender, the
 * latest message's text, time and media, an unread counter and a sort rank. Callers update the
 * fields through plain setters and save the row back. The primary key is the auto-incremented _id,
 * so the table itself does not stop two rows from sharing a user_id.
 */
package com.drametec.monking.base.model;

import com.drametec.monking.base.config.Constant;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * One row per chat peer in the local "chat_conversation" table, keyed in practice by user_id.
 */
@Table("chat_conversation")
public class ChatConversation {

    /**
     * LiteOrm assigns this auto-incremented id on insert. It has no getter, so code looks rows up
     * by other columns such as user_id.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long _id;

    /**
     * The peer id is kept as a String, the same type as ChatMessage.from_id and to_id.
     */
    private String user_id;
    private String name;
    private String avatar;
    private int gender;
    private String content;
    private long time;
    private int media_type;
    private String media_content;
    /**
     * setUnread replaces the count outright, so the caller must read the old value and add to it.
     */
    private int unread;
    /** Constant.CONVERSATION_SORT_*; lists are ordered by it ascending */
    private int sort = Constant.CONVERSATION_SORT_MESSAGE;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public void setMedia_content(String media_content) {
        this.media_content = media_content;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
