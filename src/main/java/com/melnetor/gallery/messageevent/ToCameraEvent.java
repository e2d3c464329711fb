package com.melnetor.gallery.messageevent;

/** The camera tile was tapped. */
public class ToCameraEvent {
}
