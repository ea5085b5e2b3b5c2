/*
 * LiveData that hands each value to observers at most once through a shared pending flag, and sets
 * values on the main thread.
 */
package com.quavitec.base.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveData<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)
    // Each caller's observer and the wrapper that observe registers for it
    private val wrappers = HashMap<Observer<in T>, Observer<in T>>()
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // The flag is shared by all wrappers, so only the first active observer to run receives
        // each value.
        super.observe(owner, Observer<T> {
            // Deliver each value only once
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        }.also { wrappers[observer] = it })
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Drops an entry whose wrapper was passed in directly, then maps a caller's observer to
        // its wrapper.
        wrappers.values.remove(observer)
        val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
        super.removeObserver(wrapper)
    }

    override fun setValue(value: T?) {
        // The update is asynchronous, so value still returns old data right after this call.
        GlobalScope.launch(Dispatchers.Main) {
            pending.set(true)
            super.setValue(value)
        }
    }

    fun call() {
        value = null
    }
}
