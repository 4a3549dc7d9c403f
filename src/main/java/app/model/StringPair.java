/*
 * Plain holder of two public strings, a title and a description.
 */
package app.model;

public class StringPair {
    public String title;
    public String description;
}
