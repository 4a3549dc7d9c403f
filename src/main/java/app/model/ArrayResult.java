/*
 * Holds two public string lists, items and labels, without accessors.
 */
package app.model;

import java.util.List;

public class ArrayResult {
    public List<String> items;
    public List<String> labels;
}
