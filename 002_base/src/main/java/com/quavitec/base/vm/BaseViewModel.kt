/*
 * Open, empty ViewModel subclass that adds no state or behavior.
 */
package com.quavitec.base.vm

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
