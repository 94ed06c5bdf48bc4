/*
 * Wraps DBManager as a process-wide singleton and turns its results into booleans: the
 * three-argument insert upserts, updata and delete act only when a matching row exists, and the
 * unfiltered query replaces a null result with an empty list.
 */
package com.qx.fchj150301.willingox.tools.tool.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DbHelper<T> {
    private DBManager dbManager;
    private static DbHelper dbHelper;

    private DbHelper(Context context) {
        dbManager = DBManager.getInstance(context);
    }

    /**
     * The first caller's context builds the single instance and its DBManager; contexts passed on
     * later calls are ignored.
     */
    public static DbHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context);
        }
        return dbHelper;
    }

    /**
     * Upsert: an existing match is updated and reported true whatever update does; otherwise
     * insert runs and its -1 error result becomes false.
     */
    public boolean insert(T t, String whereClause, String[] whereArgs) {
        if (dbManager.isExit(t.getClass(), whereClause, whereArgs)) {
            dbManager.update(t, whereClause, whereArgs);
        } else {
            long i = dbManager.insert(t);
            if (i == -1) {
                return false;
            }
        }
        return true;
    }

    public boolean insert(T t) {
        long i = dbManager.insert(t);
        if (i == -1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean updata(T t, String whereClause, String[] whereArgs) {
        if (dbManager.isExit(t.getClass(), whereClause, whereArgs)) {
            dbManager.update(t, whereClause, whereArgs);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false without deleting anything when no row matches the clause.
     */
    public boolean delete(Class<T> t, String whereClause, String[] whereArgs) {
        if (dbManager.isExit(t, whereClause, whereArgs)) {
            dbManager.delete(t, whereClause, whereArgs);
            return true;
        } else {
            return false;
        }

    }

    public void delete(Class<T> t) {
        dbManager.deleteAll(t);
    }


    /**
     * Only this overload swaps a null from findAll for an empty list; the filtered overloads
     * return findAll's result unchanged.
     */
    public List<T> query(Class<T> t) {
        List list = dbManager.findAll(t);
        return list == null ? new ArrayList<T>() : list;
    }


    public List<T> query(Class<T> t, String whereClause, String[] whereArgs) {
        return dbManager.findAll(t, whereClause, whereArgs);
    }

    public List<T> query(Class<T> t, String whereClause, String[] whereArgs,
                         String orderBy) {
        return dbManager.findAll(t, whereClause, whereArgs, orderBy);
    }


}
