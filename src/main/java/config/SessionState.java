/*
 * Holds the congress id a screen was opened for and the congress found for it. The congress is
 * null when the id matches no stored congress.
 */
package config;

import model.AgendaItem;

/**
 * The current congress of a screen. A session without a congress has no main menu.
 */
public class SessionState {
    private int congressId;
    private AgendaItem congress;

    public int getCongressId() {
        return congressId;
    }

    public void setCongressId(int congressId) {
        this.congressId = congressId;
    }

    public AgendaItem getCongress() {
        return congress;
    }

    public void setCongress(AgendaItem congress) {
        this.congress = congress;
    }

    /**
     * True exactly when a congress was found, so an id alone never enables the menu.
     */
    public boolean hasMainMenu() {
        return congress != null;
    }
}
