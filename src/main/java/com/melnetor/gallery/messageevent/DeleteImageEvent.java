/*
 * Holds the list reference as given; the field is final, but the list is not copied.
 */
package com.melnetor.gallery.messageevent;

import java.util.List;

/** Paths of the files the user chose to delete; null when none was selected. */
public class DeleteImageEvent {
    public final List<String> paths;

    public DeleteImageEvent(List<String> paths) {
        this.paths = paths;
    }
}
