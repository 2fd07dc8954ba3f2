package com.valmerix.viewmodels

import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableStateFlow

/** Loads the buy-together packages of a category for MyPurchasesActivityK. */
class NewPurchaseViewModel : ViewModel() {

    /**
     * null until the first answer; it holds only the latest result or failure.
     */
    val packages = MutableStateFlow<Result<JsonObject>?>(null)

    suspend fun getBuyTogetherPackageNew(map: Map<String, String>) = load(packages) { getBuyTogetherPackageNew(map) }
}
