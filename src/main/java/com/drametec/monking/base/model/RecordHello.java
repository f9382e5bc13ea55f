/*
 * LiteOrm entity that logs one greeting per row: the target uid, a time in milliseconds and an
 * auto-incremented _id. Nothing makes uid unique, so one user can have several rows.
 */
package com.drametec.monking.base.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A greeting sent to user uid at created (ms), kept in the "record_hello" table.
 */
@Table("record_hello")
public class RecordHello {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long _id;

    private long uid;
    private long created;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
