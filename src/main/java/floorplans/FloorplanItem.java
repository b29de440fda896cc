/*
 * Holds one floorplan_items row. It is Serializable so a list of items can be put in a fragment's
 * argument Bundle.
 */
package floorplans;

import java.io.Serializable;

/**
 * One item of a floorplan, with the file name of its attachment or an empty one.
 */
public class FloorplanItem implements Serializable {
    private final int id;
    private final int floorplanId;
    private final String name;
    private final String attachment;

    public FloorplanItem(int id, int floorplanId, String name, String attachment) {
        this.id = id;
        this.floorplanId = floorplanId;
        this.name = name;
        this.attachment = attachment;
    }

    public String getName() {
        return name;
    }

    public String getAttachment() {
        return attachment;
    }
}
