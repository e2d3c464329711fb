/*
 * Walks a ViewGroup's children by index from zero, as a Sequence or a removable iterator, reading
 * childCount on every step.
 */
package androidx.core.view

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.Sequence

val ViewGroup.children: Sequence<View>
    get() = object : Sequence<View> {
       override fun iterator(): Iterator<View> {
           return this@children.iterator()
       }

    }

public inline operator fun ViewGroup.iterator(): MutableIterator<View> {
    return object : MutableIterator<View> {
        private var index = 0
        override fun hasNext(): Boolean = index < childCount
        override fun next() = getChildAt(index++) ?: throw IndexOutOfBoundsException()
        override fun remove() {
            // Steps back so the child that shifts into the freed slot comes next.
            removeViewAt(--index)
        }
    }
}
