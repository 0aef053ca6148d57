/*
 * Interface over IInterface that adds no methods of its own.
 */
package app.collect;

import android.os.IInterface;

public interface BinderInterface extends IInterface {
}
