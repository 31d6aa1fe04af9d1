/*
 * Takes a status code and optional JSON body, sets the activity's banner text and error flag, then
 * redraws it.
 */
package uk.co.cyvovel.anaisai

import org.json.JSONObject

// Shows the outcome of a report submission in the status banner.
internal class ChatReportResponseHandler(
    private val activity: MainActivity,
) : (Int, JSONObject?) -> Unit {
    override fun invoke(status: Int, payload: JSONObject?) {
        if (status == 200 && payload != null && payload.optBoolean("ok")) {
            activity.statusBannerText = activity.tr("report_submitted")
            activity.isErrorBanner = false
        } else {
            // A server error message is preferred; a missing body or field falls back to the
            // offline text.
            activity.statusBannerText = payload?.optString("error", null) ?: activity.tr("error_offline")
            activity.isErrorBanner = true
        }
        activity.render()
    }
}
