/*
 * A single static map that lives as long as the process; callers agree on keys and cast the values
 * themselves.
 */
package app.data;

import java.util.HashMap;

/**
 * Values shared across screens and helpers for the run of the app.
 */
public class SharedValues {
    public static HashMap<String, Object> values = new HashMap<>();
}
