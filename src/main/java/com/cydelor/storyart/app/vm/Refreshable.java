/*
 * A single callback that asks the implementer to reload its content.
 */
package com.cydelor.storyart.app.vm;

public interface Refreshable {
    void refresh();
}
