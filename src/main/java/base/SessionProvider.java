/*
 * The contract the fragments rely on: they cast their activity to it to reach the current
 * congress.
 */
package base;

import config.SessionState;

/**
 * Anything that knows the current congress session.
 */
public interface SessionProvider {
    SessionState getSession();
}
