/*
 * Adds nothing to BaseViewModel; the page and the fragments are typed with it.
 */
package com.quavitec.example

import com.quavitec.base.vm.BaseViewModel

class ExampleViewModel : BaseViewModel()
