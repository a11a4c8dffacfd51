package net.sy599.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The game's key/value store: a SQLite table of keys and values, as the script's localStorage
 * keeps it.
 */
public class Cocos2dxLocalStorage {

    private static SQLiteDatabase mDatabase;
    private static String mTableName;

    public static void init(Context context, String dbName, String tableName) {
        mTableName = tableName;
        mDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(key TEXT PRIMARY KEY, value TEXT)");
    }

    public static void setItem(String key, String value) {
        mDatabase.execSQL("REPLACE INTO " + mTableName + "(key, value) VALUES (?, ?)", new Object[] {key, value});
    }

    /** The key's value, "" when the key isn't there. */
    public static String getItem(String key) {
        Cursor cursor = mDatabase.rawQuery("SELECT value FROM " + mTableName + " WHERE key = ?", new String[] {key});
        String value = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return value;
    }

    public static void destory() {
        mDatabase.close();
    }
}
