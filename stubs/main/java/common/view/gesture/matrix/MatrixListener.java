/*
 * Stand-in for the maker's shared gesture library (common.view.gesture.matrix), which is not in the
 * tree and not served: the members its callers use, written from them.
 */
package common.view.gesture.matrix;

import android.graphics.Matrix;

/** Told each time an animated matrix changes. */
public interface MatrixListener {
    void onMatrixChanged(Matrix matrix);
}
