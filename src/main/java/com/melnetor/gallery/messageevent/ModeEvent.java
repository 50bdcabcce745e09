/*
 * Carries two flags that the gallery activity reads together: normal mode hides its delete button,
 * and an empty edit list disables it.
 */
package com.melnetor.gallery.messageevent;

/** The grid entered or changed its edit selection. */
public class ModeEvent {
    public final boolean isNormalMode;
    public final boolean isEditListEmpty;

    public ModeEvent(boolean isNormalMode, boolean isEditListEmpty) {
        this.isNormalMode = isNormalMode;
        this.isEditListEmpty = isEditListEmpty;
    }
}
