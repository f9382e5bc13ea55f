/*
 * LiteOrm entity holding an auto-incremented _id, the target uid and a time in milliseconds.
 * Fields stay 0 until set, and because uid is not unique, repeated questions to one user add rows.
 */
package com.drametec.monking.base.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A truth question sent to user uid at created (ms), kept in the "record_qa_limit" table until
 * the answer arrives.
 */
@Table("record_qa_limit")
public class RecordQaLimit {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long _id;

    private long uid;
    private long created;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
