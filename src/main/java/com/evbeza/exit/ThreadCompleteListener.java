/*
 * Callbacks signalling that a main thread and an exit thread have completed.
 */
package com.evbeza.exit;

public interface ThreadCompleteListener {
    void notifyOfMainThreadComplete();
    void notifyOfExitThreadComplete();
}
