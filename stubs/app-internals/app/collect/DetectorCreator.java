package app.collect;

import android.os.IInterface;

/** Stand-in for the barcode detector creator's binder interface. */
public interface DetectorCreator extends IInterface {
}
