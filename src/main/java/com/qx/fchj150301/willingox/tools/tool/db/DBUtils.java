package com.qx.fchj150301.willingox.tools.tool.db;

import android.content.Context;

public class DBUtils {

    /**
     * Deletes the database of DBManager (all stored identities, chat summaries and counts).
     */
    public static void cleanDatabaseByName(Context context) {
        DBManager.getInstance(context).close();
        context.deleteDatabase(DBManager.DB_NAME);
    }
}
