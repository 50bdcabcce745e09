package com.melnetor.gallery.messageevent;

/** A tap on the grid's camera item. */
public class ToCameraEvent {
}
