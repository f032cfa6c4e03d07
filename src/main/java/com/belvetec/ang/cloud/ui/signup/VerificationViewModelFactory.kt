/*
 * Returns a new VerificationViewModel for any requested class, cast unchecked to that type.
 */
package com.belvetec.ang.cloud.ui.signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VerificationViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = VerificationViewModel() as T
}
