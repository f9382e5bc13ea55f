// Stand-in for LiteOrm's key assignment types, which no registry serves.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** SQLite assigns the key on insert; save writes it back to the entity. */
    AUTO_INCREMENT
}
