/*
 * Runs the two Rust.onFirstActivityCreate hooks, in that order, when the observed owner is
 * created; resume does nothing.
 */
package com.dorsavio.zhixin

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

object WryLifecycleObserver : DefaultLifecycleObserver {
  override fun onCreate(owner: LifecycleOwner) {
    Rust.onFirstActivityCreate()
    Rust.onFirstActivityCreateWry()
  }

  override fun onResume(owner: LifecycleOwner) {}
}
