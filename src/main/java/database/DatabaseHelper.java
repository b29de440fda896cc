/*
 * Opens each congress's SQLite database through one shared helper per file name, creates its
 * tables on the first open, and runs work on it under that database's read or write lock.
 * withDatabase is the entry point: it takes the lock, counts an open, runs the task, then counts
 * the close and releases the lock. The file is therefore closed only once no reader or writer
 * still uses it.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

import locking.DatabaseLocks;

import model.AgendaItem;

/**
 * One helper per congress database. Each open() is paired with a close(), and the database is
 * closed when the last open() is.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Keyed by database file name. It is reached only through getInstance, which is synchronized
     * because HashMap is not thread-safe.
     */
    private static final HashMap<String, DatabaseHelper> instances = new HashMap<>();

    private static final String[] SCHEMA = {
            "CREATE TABLE agenda_items (id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE floorplans (id INTEGER PRIMARY KEY, code TEXT, name TEXT)",
            "CREATE TABLE floorplan_items (id INTEGER PRIMARY KEY, floorplan_id INTEGER, name TEXT, attachment TEXT)",
            "CREATE TABLE hotels (id INTEGER PRIMARY KEY, name TEXT, address TEXT)",
            "CREATE TABLE info (id INTEGER PRIMARY KEY, title TEXT, text TEXT)",
            "CREATE TABLE streams (id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE bcards (id INTEGER PRIMARY KEY, name TEXT, company TEXT)",
            "CREATE TABLE notes (type TEXT, id INTEGER, text TEXT, PRIMARY KEY (type, id))"};

    /**
     * The number of open() calls not yet matched by close(), guarded by the helper's monitor.
     */
    private int openCount;

    private DatabaseHelper(Context ctx, String name) {
        super(ctx, name, null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context ctx, String name) {
        // The application context is kept, so the static map never holds an activity alive.
        return instances.computeIfAbsent(name, n -> new DatabaseHelper(ctx.getApplicationContext(), n));
    }

    /**
     * Runs task on the congress's open database under its read lock, or its write lock when write
     * is true.
     */
    public static <T> T withDatabase(Context ctx, AgendaItem congress, boolean write, Function<SQLiteDatabase, T> task) {
        ReentrantReadWriteLock lock = DatabaseLocks.getLock(congress.getDatabaseName());
        // Readers share the read lock, and a writer waits for all of them. A task that holds the
        // read lock must not call withDatabase with write set to true for the same database: a
        // ReentrantReadWriteLock cannot upgrade, so that call would block forever.
        Lock held = write ? lock.writeLock() : lock.readLock();
        held.lock();
        DatabaseHelper helper = getInstance(ctx, congress.getDatabaseName());
        try {
            // open() counts before calling getWritableDatabase, so even if opening throws, the
            // close in finally keeps the count even.
            return task.apply(helper.open());
        } finally {
            // Close runs before unlock, so the count drops while the lock is still held.
            helper.close();
            held.unlock();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : SCHEMA) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase open() {
        // Readers get the writable database too. They share one connection, which the count keeps
        // open until the last of them closes.
        openCount++;
        return getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Example: two readers open, making the count 2. The first close leaves 1 and the file
        // open; the second reaches 0 and closes it. A close at 0 does nothing.
        if (openCount > 0 && --openCount == 0) {
            super.close();
        }
    }
}
