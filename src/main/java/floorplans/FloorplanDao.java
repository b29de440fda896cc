/*
 * Reads floorplans and their items from an already open congress database, and picks the
 * attachment names out of a list of items. It opens and locks nothing itself, so callers run it
 * inside DatabaseHelper.withDatabase.
 */
package floorplans;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import entities.Floorplan;

import java.util.ArrayList;

/**
 * Floorplan queries on an open congress database; the caller holds its lock.
 */
public class FloorplanDao {
    /**
     * The first floorplan with the congress code, or null.
     */
    public static Floorplan getFloorplan(Context ctx, String code, SQLiteDatabase db) {
        // When several floorplans share one code, the one with the lowest id wins.
        try (Cursor c = db.rawQuery("SELECT id, code, name FROM floorplans WHERE code = ? ORDER BY id LIMIT 1", new String[]{code})) {
            return c.moveToFirst() ? new Floorplan(c.getInt(0), c.getString(1), c.getString(2)) : null;
        }
    }

    public static ArrayList<FloorplanItem> getFloorplanItems(Context ctx, int floorplanId, SQLiteDatabase db) {
        ArrayList<FloorplanItem> items = new ArrayList<>();
        // Items come in id order. A floorplan with no items gives an empty list.
        try (Cursor c = db.rawQuery("SELECT id, floorplan_id, name, attachment FROM floorplan_items WHERE floorplan_id = ? ORDER BY id",
                new String[]{String.valueOf(floorplanId)})) {
            while (c.moveToNext()) {
                items.add(new FloorplanItem(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3)));
            }
        }
        return items;
    }

    /**
     * The items' attachments that are not empty.
     */
    public static ArrayList<String> getAttachments(ArrayList<FloorplanItem> items) {
        ArrayList<String> attachments = new ArrayList<>();
        for (FloorplanItem item : items) {
            // Skips null and empty attachments. Order is kept and duplicates stay.
            if (item.getAttachment() != null && !item.getAttachment().isEmpty()) {
                attachments.add(item.getAttachment());
            }
        }
        return attachments;
    }
}
