// Stand-in for the LiteOrm library (com.litesuits.orm), which no registry serves.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small reflection ORM over Android's SQLite.
 * <p>
 * Each entity class gets a table (named by {@link Table}, else the class name), created on first
 * use. Its columns are the declared instance fields of type String, int, long, boolean, float,
 * double (or their boxes, short, byte), named like the fields; static, transient and
 * {@link Ignore}d fields and other types (lists, objects) are not stored, except that the
 * {@link PrimaryKey} field is always stored. Values are always bound as parameters.
 */
public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();

    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> createdTables = new HashSet<>();
    private boolean debugged;

    private LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created per entity class on first use
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Opens (lazily) the database file dbName of the app. */
    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /** When true, every statement is logged under the tag "LiteOrm". */
    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public synchronized void close() {
        helper.close();
        createdTables.clear();
    }

    /**
     * Inserts the entity, or replaces the row with the same key when its primary key is set. A
     * generated key is written back to the entity. Returns the row id, or -1 on failure.
     */
    public synchronized long save(Object entity) {
        Class<?> type = entity.getClass();
        Field key = primaryKey(type);
        boolean keySet = key != null && isKeySet(entity, key);
        ContentValues values = toValues(entity, key, keySet);
        log("save " + tableName(type) + " " + values);
        long id = open(type).insertWithOnConflict(tableName(type), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0 && key != null && !keySet) {
            Class<?> t = key.getType();
            Object value = t == int.class || t == Integer.class ? (Object) (int) id : (Object) id;
            set(entity, key, value);
        }
        return id;
    }

    /** Updates the row with the entity's primary key; returns the number of rows changed. */
    public synchronized int update(Object entity) {
        Class<?> type = entity.getClass();
        Field key = requireKey(type);
        log("update " + tableName(type) + " " + key.getName() + "=" + get(entity, key));
        return open(type).update(tableName(type), toValues(entity, key, false),
                key.getName() + "=?", new String[]{String.valueOf(get(entity, key))});
    }

    /** Writes the given columns of every row matching the where clause; returns rows changed. */
    public synchronized int update(WhereBuilder where, ColumnsValue columns, ConflictAlgorithm algorithm) {
        Class<?> type = where.getTableClass();
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.columns.length; i++) {
            put(values, columns.columns[i], columns.values[i]);
        }
        log("update " + tableName(type) + " " + values + " where " + where.getWhere());
        return open(type).updateWithOnConflict(tableName(type), values, where.getWhere(),
                where.getWhereArgs(), algorithm.getAlgorithm());
    }

    /** All rows of the entity's table. */
    public <T> ArrayList<T> query(Class<T> type) {
        return query(new QueryBuilder<T>(type));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> type = builder.getQueryClass();
        WhereBuilder where = builder.getWhereBuilder();
        log("query " + tableName(type) + " where " + where.getWhere() + " order by " + builder.getOrderBy());
        Cursor cursor = open(type).query(tableName(type), null, where.getWhere(),
                where.getWhereArgs(), null, null, builder.getOrderBy());
        ArrayList<T> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor, type));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Number of rows matching the builder's where clause. */
    public synchronized long queryCount(QueryBuilder<?> builder) {
        Class<?> type = builder.getQueryClass();
        WhereBuilder where = builder.getWhereBuilder();
        return DatabaseUtils.queryNumEntries(open(type), tableName(type), where.getWhere(), where.getWhereArgs());
    }

    /** The row whose primary key is id, or null. */
    public <T> T queryById(long id, Class<T> type) {
        ArrayList<T> rows = query(new QueryBuilder<T>(type).whereEquals(requireKey(type).getName(), id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Deletes the row with the entity's primary key; returns the number of rows deleted. */
    public synchronized int delete(Object entity) {
        Class<?> type = entity.getClass();
        Field key = requireKey(type);
        log("delete " + tableName(type) + " " + key.getName() + "=" + get(entity, key));
        return open(type).delete(tableName(type), key.getName() + "=?",
                new String[]{String.valueOf(get(entity, key))});
    }

    /** Deletes every row matching the where clause; returns the number of rows deleted. */
    public synchronized int delete(WhereBuilder where) {
        Class<?> type = where.getTableClass();
        log("delete " + tableName(type) + " where " + where.getWhere());
        return open(type).delete(tableName(type), where.getWhere(), where.getWhereArgs());
    }

    // ----- schema -----

    private SQLiteDatabase open(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (createdTables.add(type)) {
            // Only creates a missing table: a field added to an entity later gets no column in an
            // existing table, whereas LiteOrm adds new columns with ALTER TABLE.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type)).append(" (");
            List<Field> fields = columns(type);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                String sqlType = sqlType(field.getType());
                sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(sqlType);
                PrimaryKey key = field.getAnnotation(PrimaryKey.class);
                if (key != null) {
                    sql.append(" PRIMARY KEY");
                    if (key.value() == AssignType.AUTO_INCREMENT && "INTEGER".equals(sqlType)) {
                        sql.append(" AUTOINCREMENT");
                    }
                }
            }
            sql.append(')');
            log(sql.toString());
            db.execSQL(sql.toString());
        }
        return db;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        // Without @Table this uses the simple class name; LiteOrm uses the full class name with
        // dots turned into underscores, so tables that LiteOrm made would not be found under this
        // name.
        return table != null ? table.value() : type.getSimpleName();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static boolean storable(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == float.class || t == Float.class
                || t == double.class || t == Double.class || t == short.class || t == Short.class
                || t == byte.class || t == Byte.class;
    }

    /** The stored fields of an entity class, superclass fields first. */
    private static List<Field> columns(Class<?> type) {
        synchronized (COLUMNS) {
            List<Field> fields = COLUMNS.get(type);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    List<Field> own = new ArrayList<>();
                    for (Field field : c.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        boolean key = field.isAnnotationPresent(PrimaryKey.class);
                        if (Modifier.isStatic(mod) || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)
                                || (Modifier.isTransient(mod) && !key) || !storable(field.getType())) {
                            continue;
                        }
                        field.setAccessible(true);
                        own.add(field);
                    }
                    fields.addAll(0, own);
                }
                COLUMNS.put(type, fields);
            }
            return fields;
        }
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Field requireKey(Class<?> type) {
        Field key = primaryKey(type);
        if (key == null) {
            throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey field");
        }
        return key;
    }

    // ----- values -----

    private static boolean isKeySet(Object entity, Field key) {
        Object value = get(entity, key);
        return value instanceof Number ? ((Number) value).longValue() != 0 : value != null;
    }

    private static ContentValues toValues(Object entity, Field key, boolean withKey) {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (field != key || withKey) {
                put(values, field.getName(), get(entity, field));
            }
        }
        return values;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static <T> T fromCursor(Cursor cursor, Class<T> type) {
        T entity;
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + " needs a no-arg constructor", e);
        }
        for (Field field : columns(type)) {
            int i = cursor.getColumnIndex(field.getName());
            if (i < 0 || cursor.isNull(i)) {
                continue;
            }
            Class<?> t = field.getType();
            Object value;
            if (t == String.class) {
                value = cursor.getString(i);
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getLong(i) != 0;
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(i);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(i);
            } else if (t == float.class || t == Float.class) {
                value = cursor.getFloat(i);
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(i);
            } else if (t == short.class || t == Short.class) {
                value = cursor.getShort(i);
            } else {
                value = (byte) cursor.getInt(i);
            }
            set(entity, field, value);
        }
        return entity;
    }

    private static Object get(Object entity, Field field) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object entity, Field field, Object value) {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String message) {
        if (debugged) {
            Log.d(TAG, message);
        }
    }
}
