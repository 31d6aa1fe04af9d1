package uk.co.cyvovel.anaisai

import org.json.JSONObject

// Clears the local session whatever the server responded.
internal class SignOutResponseHandler(
    private val activity: MainActivity,
) : (Int, JSONObject?) -> Unit {
    override fun invoke(status: Int, payload: JSONObject?) {
        // Status and payload are ignored; only the token is cleared, while email and ids stay.
        activity.authToken = null
        activity.currentScreen = "chat"
        activity.savePersistedState()
        activity.render()
    }
}
