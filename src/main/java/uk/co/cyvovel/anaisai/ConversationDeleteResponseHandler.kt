/*
 * Handles the reply to deleting one conversation: on confirmed success it drops every local entry
 * with that id, moves the active selection if needed and persists; the activity is re-rendered
 * either way.
 */
package uk.co.cyvovel.anaisai

import org.json.JSONObject

internal class ConversationDeleteResponseHandler(
    private val activity: MainActivity,
    private val conv: MainActivity.ConversationItem,
) : (Int, JSONObject?) -> Unit {
    override fun invoke(status: Int, payload: JSONObject?) {
        if (status == 200 && payload != null && payload.optBoolean("ok")) {
            activity.conversations.removeAll(ConversationIdMatcher(conv))
            if (activity.activeConversationId == conv.id) {
                // If the deleted one was open, the first remaining conversation becomes active, or
                // null when none are left.
                activity.activeConversationId = activity.conversations.firstOrNull()?.id
            }
            activity.statusBannerText = activity.tr("conv_deleted")
            activity.isErrorBanner = false
            activity.savePersistedState()
        } else {
            activity.statusBannerText = payload?.optString("error", null) ?: activity.tr("error_offline")
            activity.isErrorBanner = true
        }
        activity.render()
    }
}
