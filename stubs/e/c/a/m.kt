// Stand-in for an obfuscated billing library (a billing service, not rebuilt; names kept as the app calls them).
// Purchases answer unpaid; only a test's own call (m.pays = true) lets one pay. Owned products are kept in
// the context's preferences, as the store would keep them, and reported to the listener through n.c.
package e.c.a

import android.app.Activity
import android.content.Context

class i(private val productId: String) {
    fun a() = productId
}

interface n {
    fun c(purchaseInfo: i)
    fun e(purchaseInfo: i)
    fun a(map: Map<String, String>)
}

class m(
    context: Context,
    private val productIds: List<String>,
    subscriptionIds: List<String>,
    consumableIds: List<String>,
    licenceKey: String,
    flag: Boolean
) {
    private val owned = context.getSharedPreferences("e.c.a.m", Context.MODE_PRIVATE)
    private var listener: n? = null

    fun a(listener: n) {
        this.listener = listener
        productIds.filter { owned.getBoolean(it, false) }.forEach { listener.c(i(it)) }
    }

    fun d(activity: Activity, productId: String) {
        if (!pays) return
        owned.edit().putBoolean(productId, true).apply()
        listener?.e(i(productId))
    }

    fun b() {
        listener = null
    }

    companion object {
        var pays = false
    }
}
