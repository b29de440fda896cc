/*
 * Holds one floorplans row. Only its id is read back, to fetch the floorplan's items.
 */
package entities;

/**
 * A congress's floorplan, found by the congress code.
 */
public class Floorplan {
    private final int id;
    private final String code;
    private final String name;

    public Floorplan(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public int getId() {
        return id;
    }
}
