package com.litesuits.orm.db.enums;

/**
 * Stand-in for LiteOrm's key assignment types (LiteOrm is not served by any registry).
 */
public enum AssignType {
    /** The caller sets the key. */
    BY_MYSELF,
    /** SQLite assigns the key on insert; save writes it back to the entity. */
    AUTO_INCREMENT
}
