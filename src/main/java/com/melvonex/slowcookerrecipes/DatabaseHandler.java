/*
 * Keeps five SQLite tables behind one SQLiteOpenHelper, and each public method writes, reads,
 * counts or deletes rows of just one of them. Writers fill ContentValues from a Contact's getters,
 * and readers turn cursor rows back into Contact objects through its different constructors, so
 * Contact carries the data for all five tables. Each call gets the database from the helper, which
 * runs onCreate on first use, and cursors are closed by try-with-resources before a method
 * returns. Only favourites have a unique key: the other tables take repeated rows, and their count
 * methods let callers check before adding.
 */
package com.melvonex.slowcookerrecipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: favourite recipes, the shopping list, the cached server responses, the
 * bookmarked videos and the search history.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this version makes the helper call onUpgrade, which discards all five tables and
     * every row in them.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "recipesManager";

    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_INGREDIENTS = "ingredients";
    private static final String TABLE_OFFLINE = "offline";
    private static final String TABLE_STORIES = "stories";
    private static final String TABLE_SEARCHES = "searches";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The recipe's own id is the primary key, so a recipe can be stored as a favourite only
        // once. The column order here is the order favourite() reads by index, so a new column
        // must go at the end or that method shifts.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(id INTEGER PRIMARY KEY, name TEXT, imageurl TEXT, duration TEXT,"
                + " ingrediants TEXT, directions TEXT, servings TEXT, calory TEXT, nutfacts TEXT)");
        // Here id is TEXT and not unique: a shopping-list row belongs to a recipe through it,
        // while sid orders the rows by insertion.
        db.execSQL("CREATE TABLE " + TABLE_INGREDIENTS + "(sid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, ingrediant TEXT)");
        // Responses are found by their URL text alone; several rows may share one URL, and the one
        // with the highest id is the newest.
        db.execSQL("CREATE TABLE " + TABLE_OFFLINE + "(id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, response TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_STORIES + "(sid INTEGER PRIMARY KEY AUTOINCREMENT, storyurl TEXT, storyimgurl TEXT,"
                + " auther TEXT, autherimg TEXT, storytitle TEXT, storydesc TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SEARCHES + "(sid INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating loses every favourite, list item, cached response, bookmark and
        // search; no rows are carried over.
        for (String table : new String[]{TABLE_CONTACTS, TABLE_INGREDIENTS, TABLE_OFFLINE, TABLE_STORIES, TABLE_SEARCHES})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    /**
     * Counts the rows that match the where clause, with its ? placeholders bound from args, or all
     * rows when where is null; queryNumEntries returns a long, which is cut to int here.
     */
    private int count(String table, String where, String... args) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, args);
    }

    // ---- favourites ----

    public void addContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("id", contact.getID());
        values.put("name", contact.getName());
        values.put("imageurl", contact.getImageurl());
        values.put("duration", contact.getDuration());
        values.put("ingrediants", contact.getIngrediants());
        values.put("directions", contact.getDirections());
        values.put("servings", contact.getServings());
        values.put("calory", contact.getCalory());
        values.put("nutfacts", contact.getNutfacts());
        // CONFLICT_REPLACE makes adding an id that is already stored replace the old row instead
        // of failing on the primary key.
        getWritableDatabase().insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads by position, which must match the contacts columns as created: id, name, imageurl,
     * duration, ingrediants, directions, servings, calory, nutfacts.
     */
    private static Contact favourite(Cursor c) {
        return new Contact(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getString(7), c.getString(8));
    }

    public Contact getContact(int id) {
        try (Cursor c = getReadableDatabase().query(TABLE_CONTACTS, null, "id=?", new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? favourite(c) : null;
        }
    }

    /** Favourites, the latest added first. */
    public List<Contact> getAllContacts() {
        List<Contact> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_CONTACTS, null, null, null, null, null, "rowid DESC")) {
            while (c.moveToNext()) list.add(favourite(c));
        }
        return list;
    }

    public int getContactsCount() {
        return count(TABLE_CONTACTS, null);
    }

    public int getrecipeCount(String id) {
        // This is at most 1, since id is the primary key, so callers can use it to test whether a
        // recipe is a favourite.
        return count(TABLE_CONTACTS, "id=?", id);
    }

    public void deleteContact(Contact contact) {
        getWritableDatabase().delete(TABLE_CONTACTS, "id=?", new String[]{String.valueOf(contact.getID())});
    }

    // ---- shopping list ----

    public void addIng(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("id", contact.getID2());
        values.put("name", contact.getName2());
        values.put("ingrediant", contact.getIng2());
        // Plain insert: the same ingredient added twice gives two rows.
        getWritableDatabase().insert(TABLE_INGREDIENTS, null, values);
    }

    /** One entry per recipe that has items on the list, in the order first added. */
    public List<Contact> getAllrecipes() {
        List<Contact> list = new ArrayList<>();
        // GROUP BY id keeps one row per recipe, and SQLite takes the bare name column from the row
        // where MIN(sid) is found, so each recipe shows the name of its first item. For example,
        // rows sid 1 id A, sid 2 id B, sid 3 id A give A then B.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, name, MIN(sid) AS first FROM " + TABLE_INGREDIENTS
                + " GROUP BY id ORDER BY first", null)) {
            while (c.moveToNext()) list.add(new Contact(c.getString(0), c.getString(1), ""));
        }
        return list;
    }

    /** The items of one recipe, each with its row id in SID2, in the order added. */
    public List<Contact> getAllIngs(String id2) {
        List<Contact> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_INGREDIENTS, new String[]{"sid", "id", "name", "ingrediant"},
                "id=?", new String[]{id2}, null, null, "sid")) {
            while (c.moveToNext()) {
                Contact contact = new Contact(c.getString(1), c.getString(2), c.getString(3));
                contact.setSID2(c.getInt(0));
                list.add(contact);
            }
        }
        return list;
    }

    public void deleteIng(String id2, String ingrediant2) {
        // Removes every row of that recipe whose text equals the item exactly, so an item added
        // twice goes in one call.
        getWritableDatabase().delete(TABLE_INGREDIENTS, "id=? AND ingrediant=?", new String[]{id2, ingrediant2});
    }

    public void deleteIngs(String id2) {
        getWritableDatabase().delete(TABLE_INGREDIENTS, "id=?", new String[]{id2});
    }

    // ---- cached server responses ----

    public void addoffline(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("url", contact.getURL3());
        values.put("response", contact.getRESPONSE3());
        // Each call adds a row even if the URL is already cached; getResponse then serves the
        // latest one.
        getWritableDatabase().insert(TABLE_OFFLINE, null, values);
    }

    public int getResponseCount(String url) {
        return count(TABLE_OFFLINE, "url=?", url);
    }

    /** The newest response kept for the URL, or null. */
    public String getResponse(String url) {
        try (Cursor c = getReadableDatabase().query(TABLE_OFFLINE, new String[]{"response"}, "url=?", new String[]{url},
                null, null, "id DESC", "1")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void deleteResponse(String url) {
        getWritableDatabase().delete(TABLE_OFFLINE, "url=?", new String[]{url});
    }

    // ---- bookmarked videos ----

    public void addstories(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("storyurl", contact.getStoryurl());
        values.put("storyimgurl", contact.getStoryimgurl());
        values.put("auther", contact.getAuther());
        values.put("autherimg", contact.getAutherimg());
        values.put("storytitle", contact.getStorytitle());
        values.put("storydesc", contact.getStorydesc());
        getWritableDatabase().insert(TABLE_STORIES, null, values);
    }

    public void deletebookmark(Contact contact) {
        // Matches on storyurl alone, so every bookmark of the same video is removed at once.
        getWritableDatabase().delete(TABLE_STORIES, "storyurl=?", new String[]{contact.getStoryurl()});
    }

    public int getbookmarkCount(String storyurl) {
        // A nonzero count means the video is bookmarked; addstories does not make this check
        // itself.
        return count(TABLE_STORIES, "storyurl=?", storyurl);
    }

    /** Bookmarked videos, the latest first. */
    public List<Contact> getstories() {
        List<Contact> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_STORIES, new String[]{"storyurl", "storyimgurl", "auther", "autherimg",
                "storytitle", "storydesc"}, null, null, null, null, "sid DESC")) {
            while (c.moveToNext())
                list.add(new Contact(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        }
        return list;
    }

    // ---- search history ----

    public void addsearches(String search) {
        ContentValues values = new ContentValues();
        values.put("search", search);
        getWritableDatabase().insert(TABLE_SEARCHES, null, values);
    }

    public int searchcount(String search) {
        return count(TABLE_SEARCHES, "search=?", search);
    }

    /** Past searches, the latest first. */
    public List<Contact> getallsearches() {
        List<Contact> list = new ArrayList<>();
        // A repeated search comes back once per insert, because each insert gets its own sid.
        try (Cursor c = getReadableDatabase().query(TABLE_SEARCHES, new String[]{"search"}, null, null, null, null, "sid DESC")) {
            while (c.moveToNext()) list.add(new Contact(c.getString(0)));
        }
        return list;
    }
}
