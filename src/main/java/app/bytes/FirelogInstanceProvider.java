/*
 * Returns a ModelDownloadManager looked up in a static InstanceCache, keyed by a LogConfig built
 * fresh on each call. The cache is created on the first call and shared by every later one, and
 * lookups run while holding the class lock.
 */
package app.bytes;

import support.InstanceCache;

public abstract class FirelogInstanceProvider {

  public static InstanceCache instanceCache;

  public static synchronized ModelDownloadManager getInstance() {
    // Bit 1 marks enableFirelog as set, bit 2 marks firelogEventType as set.
    byte setProperties = (byte) (1 | 2);
    if (setProperties == 3) {
      LogConfig logConfig = new LogConfig();
      ModelDownloadManager modelDownloadManager;
      synchronized (FirelogInstanceProvider.class) {
        if (instanceCache == null) {
          instanceCache = new InstanceCache(1);
        }

        modelDownloadManager = (ModelDownloadManager) instanceCache.get(logConfig);
      }

      return modelDownloadManager;
    }
    StringBuilder missing = new StringBuilder();
    if ((setProperties & 1) == 0) {
      missing.append(" enableFirelog");
    }
    if ((setProperties & 2) == 0) {
      missing.append(" firelogEventType");
    }
    // The message lists each property whose bit is clear; for example, a value of 1 gives "Missing
    // required properties: firelogEventType".
    throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
  }
}
