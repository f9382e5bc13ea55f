// Stand-in for LiteOrm's conflict algorithms, which no registry serves.
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

/** Mapped to SQLiteDatabase's CONFLICT_* constants. */
public enum ConflictAlgorithm {
    Replace(SQLiteDatabase.CONFLICT_REPLACE);

    private final int algorithm;

    ConflictAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getAlgorithm() {
        return algorithm;
    }
}
