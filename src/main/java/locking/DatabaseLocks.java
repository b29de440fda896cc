/*
 * Hands out one ReentrantReadWriteLock per database name, made on first request and kept for the
 * life of the process.
 */
package locking;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One read-write lock per congress database: readers take the read lock, writers the write lock.
 */
public class DatabaseLocks {
    private static final HashMap<String, ReentrantReadWriteLock> locks = new HashMap<>();

    /**
     * Synchronized so that two threads asking for a new name get the same lock rather than one
     * each.
     */
    public static synchronized ReentrantReadWriteLock getLock(String databaseName) {
        return locks.computeIfAbsent(databaseName, name -> new ReentrantReadWriteLock());
    }
}
