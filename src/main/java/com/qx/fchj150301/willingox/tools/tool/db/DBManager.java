/*
 * Persists plain Java objects in a single SQLite database held by one shared instance. Every
 * public call first goes through table, which opens the database and, the first time a class is
 * seen, runs CREATE TABLE IF NOT EXISTS built from the class's storable fields. values turns an
 * object into ContentValues for insert and update. findAll creates each result with the
 * no-argument constructor and fills its fields from same-named columns through read. The helper's
 * onCreate and onUpgrade are empty because tables are created from the entity classes at first
 * use.
 */
package com.qx.fchj150301.willingox.tools.tool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores entity objects by reflection: one table per class, one column per field of a number,
 * boolean or String type, named as the field, so where clauses use the field names.
 */
public class DBManager {
    /**
     * Package-visible so DBUtils can delete the file by this name.
     */
    static final String DB_NAME = "willingox.db";

    /**
     * Only fields whose declared type is exactly one of these become columns; lists, nested
     * objects and other types are not stored.
     */
    private static final List<Class<?>> COLUMN_TYPES = Arrays.<Class<?>>asList(String.class,
            int.class, Integer.class, long.class, Long.class, short.class, Short.class,
            boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class);

    private static DBManager dbManager;

    private SQLiteOpenHelper helper;
    /**
     * Names of tables created since the database was last opened, so CREATE runs once per class
     * per open; close clears the set.
     */
    private Set<String> tables = new HashSet<String>();

    private DBManager(Context context) {
        // The application context keeps the helper from holding an activity. With version 1 and
        // empty callbacks, a new field in an entity never alters an existing table; the column
        // appears only after the file is deleted and recreated.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized, so two threads cannot each build a helper; the context from the first call is
     * the one that is used.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (dbManager == null) {
            dbManager = new DBManager(context);
        }
        return dbManager;
    }

    /**
     * Closes the database so that its file can be deleted; the next call opens a new file and
     * creates the tables again.
     */
    synchronized void close() {
        helper.close();
        tables.clear();
    }

    public <T> long insert(T t) {
        // Returns the new row id, or -1 if SQLite reported an error, as SQLiteDatabase.insert
        // does.
        return table(t.getClass()).insert(tableName(t.getClass()), null, values(t));
    }

    public <T> void update(T t, String whereClause, String[] whereArgs) {
        // Writes every stored field, nulls included, to each matching row; whereClause names
        // columns by their field names.
        table(t.getClass()).update(tableName(t.getClass()), values(t), whereClause, whereArgs);
    }

    public <T> void delete(Class<T> c, String whereClause, String[] whereArgs) {
        table(c).delete(tableName(c), whereClause, whereArgs);
    }

    public <T> void deleteAll(Class<T> c) {
        table(c).delete(tableName(c), null, null);
    }

    public <T> List<T> findAll(Class<T> c) {
        return findAll(c, null, null, null);
    }

    public <T> List<T> findAll(Class<T> c, String whereClause, String[] whereArgs) {
        return findAll(c, whereClause, whereArgs, null);
    }

    public <T> List<T> findAll(Class<T> c, String whereClause, String[] whereArgs, String orderBy) {
        List<T> list = new ArrayList<T>();
        // A null column list selects all columns; fields are then matched by name, so extra table
        // columns are ignored.
        Cursor cursor = table(c).query(tableName(c), null, whereClause, whereArgs, null, null, orderBy);
        try {
            // The entity needs a no-argument constructor, which may be private because of
            // setAccessible. A non-static inner class has none and fails here.
            Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = fields(c);
            while (cursor.moveToNext()) {
                T t = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A missing column or SQL NULL leaves the field at the value the constructor
                    // gave it.
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(t, read(cursor, index, field.getType()));
                    }
                }
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as IllegalArgumentException naming the class, and the
            // finally block still closes the cursor.
            throw new IllegalArgumentException("cannot build " + c.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T> boolean isExit(Class<T> c, String whereClause, String[] whereArgs) {
        // The limit "1" stops at the first match; moveToFirst is true when any row fits the where
        // clause.
        Cursor cursor = table(c).query(tableName(c), null, whereClause, whereArgs, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Opens the database and creates the class's table on its first use. */
    private synchronized SQLiteDatabase table(Class<?> c) {
        // getWritableDatabase opens the file again after close.
        SQLiteDatabase db = helper.getWritableDatabase();
        String name = tableName(c);
        // table is synchronized, so two threads cannot both create the same table on first use.
        if (!tables.contains(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            List<Field> fields = fields(c);
            for (int i = 0; i < fields.size(); i++) {
                Class<?> type = fields.get(i).getType();
                // String maps to TEXT, float and double types to REAL, and the other integer and
                // boolean types to INTEGER, with booleans stored as 0 or 1.
                String sqlType = type == String.class ? "TEXT"
                        : (type == float.class || type == Float.class || type == double.class || type == Double.class) ? "REAL"
                        : "INTEGER";
                // Example: fields String name and int age give "(name TEXT, age INTEGER)". The
                // class needs at least one storable field, because an empty column list is not
                // valid SQL.
                sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName()).append(' ').append(sqlType);
            }
            db.execSQL(sql.append(')').toString());
            tables.add(name);
        }
        return db;
    }

    /** "LoginEntity.ListBean" gives "LoginEntity_ListBean". */
    private static String tableName(Class<?> c) {
        // Only the simple name is used, so classes with the same name in different packages share
        // one table.
        return c.getName().substring(c.getName().lastIndexOf('.') + 1).replace('$', '_');
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        // getDeclaredFields returns only the class's own fields, so inherited fields are not
        // stored.
        for (Field field : c.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                    && COLUMN_TYPES.contains(field.getType())) {
                // setAccessible lets private fields be read and written.
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }


    private static ContentValues values(Object t) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(t.getClass())) {
                Object value = field.get(t);
                // A null wrapper or String is written as SQL NULL and read back as the field's
                // default.
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    // Booleans become 1 or 0, matching the != 0 test in read.
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    // Every other number widens to long, so a short 7 is stored as 7.
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    // String is the only type left in COLUMN_TYPES.
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        // Only double and Double reach this line.
        return cursor.getDouble(index);
    }
}
