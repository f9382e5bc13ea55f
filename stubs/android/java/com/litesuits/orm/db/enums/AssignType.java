// Stand-in for LiteOrm's key assignment types, which no registry serves.
package com.litesuits.orm.db.enums;

/** How the key of an entity gets its value. */
public enum AssignType {
    /** SQLite assigns the key on insert; save writes it back to the entity. */
    AUTO_INCREMENT
}
