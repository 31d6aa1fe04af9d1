/*
 * Handles the reply to account deletion: only a 200 with ok true wipes local conversations,
 * consents and identity, resets credits and screen, and persists; any other reply shows an error
 * banner.
 */
package uk.co.cyvovel.anaisai

import org.json.JSONObject

internal class DeleteAccountResponseHandler(
    private val activity: MainActivity,
) : (Int, JSONObject?) -> Unit {
    override fun invoke(status: Int, payload: JSONObject?) {
        if (status == 200 && payload != null && payload.optBoolean("ok")) {
            activity.conversations.clear()
            activity.consentedProviders.clear()
            activity.authToken = null
            activity.userEmail = null
            activity.userId = null
            activity.tenantId = null
            activity.starterCreditsRemaining = 30
            activity.currentScreen = "chat"
            activity.statusBannerText = activity.tr("account_deleted")
            activity.isErrorBanner = false
            // Called after every field is cleared, so what is saved matches the wiped state.
            activity.savePersistedState()
        } else {
            activity.statusBannerText = payload?.optString("error", null) ?: activity.tr("error_offline")
            activity.isErrorBanner = true
        }
        activity.render()
    }
}
