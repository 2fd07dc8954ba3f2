/*
 * Fetches packages through NewPurchaseViewModel and renders each answer of its packages flow into
 * one TextView. The activity is its own ViewModelStoreOwner. Clearing the store in onDestroy
 * clears the view model, which cancels the collector started in onCreate.
 */
package com.valmerix.ui.activities

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.google.firebase.analytics.FirebaseAnalytics
import com.valmerix.R
import com.valmerix.util.UserCacheManager
import com.valmerix.viewmodels.NewPurchaseViewModel
import com.valmerix.viewmodels.show

/** Shows the buy-together packages of the category given as the extra "catId". */
class MyPurchasesActivityK : Activity(), ViewModelStoreOwner {

    /**
     * There is one store per activity object, so the view model is rebuilt on recreation rather
     * than kept.
     */
    override val viewModelStore = ViewModelStore()
    var userCacheManager: UserCacheManager? = null
    var catId: String? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    val newPurchaseViewModelLazy: Lazy<NewPurchaseViewModel> = lazy {
        ViewModelProvider.create(this)[NewPurchaseViewModel::class]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_purchases)
        userCacheManager = UserCacheManager.getInstance(this)
        catId = intent.getStringExtra("catId")
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val viewModel = newPurchaseViewModelLazy.value
        viewModel.show(viewModel.packages, this) { answer ->
            val packages = answer["items"].asJsonArray.map { it.asJsonObject }
            // Packages are split by a blank line. Example: items [{title:A, price:10,
            // courses:[{title:X},{title:Y}]}] gives package_line for A and 10, then X and Y each
            // on its own line. Empty items show no_packages.
            findViewById<TextView>(R.id.packages).text = if (packages.isEmpty()) getString(R.string.no_packages)
            else packages.joinToString("\n\n") { pack ->
                getString(R.string.package_line, pack["title"].asString, pack["price"].asString) + "\n" +
                    pack["courses"].asJsonArray.joinToString("\n") { it.asJsonObject["title"].asString }
            }
        }
        BuyTogetherPackageCall(this)()
    }

    override fun onDestroy() {
        viewModelStore.clear()
        super.onDestroy()
    }
}
