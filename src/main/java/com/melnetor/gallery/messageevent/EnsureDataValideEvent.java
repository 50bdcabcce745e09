/*
 * Carries one final flag telling listeners whether the rebuilt grid has rows.
 */
package com.melnetor.gallery.messageevent;

/** Posted whenever the grid's rows are rebuilt; isEmpty when there is nothing to show. */
public class EnsureDataValideEvent {
    public final boolean isEmpty;

    public EnsureDataValideEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
