/*
 * Stand-in for the share-target plugin library's Android class. pushIntent is native: the core
 * stand-in (stubs/rust-core) serves it and keeps the queue of shared intents.
 */
package com.plugin.mobilesharetarget

class Sharetarget {
    external fun pushIntent(intent: String)
}
