/*
 * Chat message model used two ways: LiteOrm stores it as a row, and Gson turns it into the JSON
 * text of an IM message. Any field added here therefore reaches both the table and the wire unless
 * it is marked otherwise. The fields cover the sender and recipient, a profile, text and time, a
 * media payload (type, content, answers, gift details), burn and answer flags, and local_ fields
 * for device-side state. The setters do no validation.
 */
package com.drametec.monking.base.model;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A chat message: a row of the local "chat_message" table and, as JSON, the IM text body. The
 * row id is transient, so Gson never sends it and a received message cannot overwrite a local row.
 */
@Table("chat_message")
public class ChatMessage {

    /**
     * This is zero on any message built in code or parsed from JSON, since only a database insert
     * gives it a value.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private transient int _id;

    /**
     * Sender and recipient ids are Strings, the same type as the user_id of a conversation row.
     */
    private String from_id;
    private String to_id;
    private String name;
    private String avatar;
    private int gender;
    private String content;
    private long time;
    /**
     * The media_ fields below hold the payload that goes with media_type; any left unset stays
     * null or zero.
     */
    private int media_type;
    private String media_content;
    private String media_answers;
    private String media_gift_name;
    private int media_gift_price;
    /**
     * This matches a GiftTrade id, as held in Gift.trade_id.
     */
    private long media_gift_trade_id;
    /**
     * is_burn marks a burn-after-reading message, the kind of picture BurnTransformation darkens.
     */
    private boolean is_burn;
    private boolean is_answer;
    /**
     * pay has only a getter, so it is filled only when a JSON body is parsed.
     */
    private String pay;

    /**
     * The local_ fields are not transient, so Gson still writes them into the JSON body; only _id
     * is kept out. local_media holds the media on this device.
     */
    private String local_media;
    /** 0 sending, 1 sent, 2 failed */
    private int local_state;
    /** 0 unread, 1 read */
    private int local_read;
    /**
     * The local_to_ fields store the recipient's name, avatar and gender with the row.
     */
    private boolean local_show_qa;
    private String local_to_name;
    private String local_to_avatar;
    private int local_to_gender;
    @Ignore
    private boolean local_show_time;
    @Ignore
    private boolean local_show_fire;

    public int get_id() {
        return _id;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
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

    public String getMedia_content() {
        return media_content;
    }

    public void setMedia_content(String media_content) {
        this.media_content = media_content;
    }

    public String getMedia_answers() {
        return media_answers;
    }

    public void setMedia_answers(String media_answers) {
        this.media_answers = media_answers;
    }

    public String getMedia_gift_name() {
        return media_gift_name;
    }

    public void setMedia_gift_name(String media_gift_name) {
        this.media_gift_name = media_gift_name;
    }

    public int getMedia_gift_price() {
        return media_gift_price;
    }

    public void setMedia_gift_price(int media_gift_price) {
        this.media_gift_price = media_gift_price;
    }

    public void setMedia_gift_trade_id(long media_gift_trade_id) {
        this.media_gift_trade_id = media_gift_trade_id;
    }

    public boolean is_burn() {
        return is_burn;
    }

    public void setIs_burn(boolean is_burn) {
        this.is_burn = is_burn;
    }

    public boolean is_answer() {
        return is_answer;
    }

    public void setIs_answer(boolean is_answer) {
        this.is_answer = is_answer;
    }

    public String getPay() {
        return pay;
    }

    public String getLocal_media() {
        return local_media;
    }

    public void setLocal_media(String local_media) {
        this.local_media = local_media;
    }

    public int getLocal_state() {
        return local_state;
    }

    public void setLocal_state(int local_state) {
        this.local_state = local_state;
    }

    public void setLocal_read(int local_read) {
        this.local_read = local_read;
    }

    public boolean isLocal_show_qa() {
        return local_show_qa;
    }

    public void setLocal_show_qa(boolean local_show_qa) {
        this.local_show_qa = local_show_qa;
    }

    public String getLocal_to_name() {
        return local_to_name;
    }

    public void setLocal_to_name(String local_to_name) {
        this.local_to_name = local_to_name;
    }

    public String getLocal_to_avatar() {
        return local_to_avatar;
    }

    public void setLocal_to_avatar(String local_to_avatar) {
        this.local_to_avatar = local_to_avatar;
    }

    public int getLocal_to_gender() {
        return local_to_gender;
    }

    public void setLocal_to_gender(int local_to_gender) {
        this.local_to_gender = local_to_gender;
    }

    public boolean isLocal_show_time() {
        return local_show_time;
    }

    public void setLocal_show_time(boolean local_show_time) {
        this.local_show_time = local_show_time;
    }

    public boolean isLocal_show_fire() {
        return local_show_fire;
    }

    public void setLocal_show_fire(boolean local_show_fire) {
        this.local_show_fire = local_show_fire;
    }
}
