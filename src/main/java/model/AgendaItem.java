/*
 * Holds either a congress read from the stored list or a bare item with only an id and a name. All
 * fields except the optional ones are fixed at construction.
 */
package model;

/**
 * A congress or an agenda item. Only a congress has a code, a database, a description and the
 * premium flag.
 */
public class AgendaItem {
    private final int id;
    private final String name;
    private String code;
    private String databaseName;
    private String description;
    private boolean premium;

    /**
     * Leaves code, databaseName and description null and premium false. Keyword answers are built
     * this way, with only an id.
     */
    public AgendaItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Used for congresses read from the stored list. code names the congress's data file and is
     * used to find its floorplan; databaseName names its database file and its lock.
     */
    public AgendaItem(int id, String name, String code, String databaseName, String description, boolean premium) {
        this(id, name);
        this.code = code;
        this.databaseName = databaseName;
        this.description = description;
        this.premium = premium;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPremium() {
        return premium;
    }
}
