/*
 * Builds a request map from the API key, the cached token and the activity's category id, logs an
 * analytics event describing the call, then starts the buy-together package fetch on the purchase
 * view model.
 */
package com.valmerix.ui.activities

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import kotlinx.coroutines.launch

class BuyTogetherPackageCall(val activity: MyPurchasesActivityK) {

    /**
     * Sends apiKey, token and catId, logs that map less the token to Firebase Analytics, then loads
     * buy-together packages.
     */
    operator fun invoke() {
        val params = CommonParams(CommonParams.Builder().apply {
            add("YOUR_API_KEY", "apiKey")
            add(activity.userCacheManager?.getToken(), "token")
            add(activity.catId, "catId")
        })

        activity.firebaseAnalytics.logEvent("MyPurchaseActivityK", Bundle().apply {
            putString("apiName", "apiCallForBuyTogetherPackageNew")
            putString("params", params.getMap().minus("token").toString())
        })
        // Reading the lazy's value creates the view model on first use; the coroutine is bound to
        // that view model's scope, so clearing the view model cancels it.
        val newPurchaseViewModel = activity.newPurchaseViewModelLazy.value
        newPurchaseViewModel.viewModelScope.launch {
            newPurchaseViewModel.getBuyTogetherPackageNew(params.getMap())
        }
    }

}
