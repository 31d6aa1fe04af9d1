/*
 * A single-screen chat client that keeps its conversations, consents and starter credit count in
 * activity preferences and rebuilds every view on each change. onCreate restores that state and
 * calls render, which draws the banner, transcript, input and buttons. Each button hands post a
 * path, a body and a response callback. post does the HTTP request on a background thread and
 * returns the status and parsed JSON on the UI thread. Callbacks wrapped by outcome then set the
 * banner, save state and re-render, so the stored state and the screen follow each server reply.
 */
package uk.co.cyvovel.anaisai

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.widget.*
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class MainActivity : Activity() {
    /**
     * messages holds plain strings, with prompt and reply alternating as executePromptTurn appends
     * them.
     */
    class ConversationItem(val id: String, val messages: JSONArray)

    val conversations = mutableListOf<ConversationItem>()
    val consentedProviders = mutableSetOf<String>()
    /**
     * This fixed id is used for the consent check, the chat path and the dialog text.
     */
    val selectedProviderId = "assistant"
    var activeConversationId: String? = null
    var authToken: String? = null
    var userEmail: String? = null
    var userId: String? = null
    var tenantId: String? = null
    var starterCreditsRemaining = 30
    var currentScreen = "chat"
    var statusBannerText: String? = null
    var isErrorBanner = false
    private val root by lazy { LinearLayout(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root.orientation = LinearLayout.VERTICAL
        setContentView(root)
        val prefs = getPreferences(MODE_PRIVATE)
        activeConversationId = prefs.getString("active", null)
        starterCreditsRemaining = prefs.getInt("credits", 30)
        // The stored set is copied into the field's own set, which recordConsentOnServer later
        // edits.
        consentedProviders += prefs.getStringSet("consents", setOf())!!
        // All conversations are saved as one JSON object that maps id to message array; the "{}"
        // default gives an empty list on first run.
        val saved = JSONObject(prefs.getString("conversations", "{}")!!)
        for (id in saved.keys()) conversations += ConversationItem(id, saved.getJSONArray(id))
        render()
    }

    fun tr(key: String) = when (key) {
        "report_submitted" -> "Report submitted"
        "conv_deleted" -> "Conversation deleted"
        "account_deleted" -> "Account deleted"
        else -> "Cannot reach the server"
    }

    fun render() {
        root.removeAllViews()
        // The banner appears only after outcome has set a status text, red for a failure and green
        // otherwise.
        statusBannerText?.let { add(TextView(this), it).setBackgroundColor(if (isErrorBanner) Color.RED else Color.GREEN) }
        val active = activeConversation()
        val messages = active?.messages ?: JSONArray()
        // For example, messages ["a","b"] give "a\nb\n", so the text reads "a\nb\n30 starter
        // credits".
        val lines = (0 until messages.length()).joinToString("") { messages.getString(it) + "\n" }
        add(TextView(this), "$lines$starterCreditsRemaining starter credits")
        val input = add(EditText(this), "")
        val consented = selectedProviderId in consentedProviders
        button("Send") {
            val prompt = input.text.toString()
            // consented is fixed when render runs, while the prompt is read when the button is
            // clicked.
            if (consented) executePromptTurn(prompt) else askConsent(SendPromptConsentCallback(this, prompt))
        }
        button("New chat") {
            activeConversationId = null
            render()
        }
        // Report and delete appear only when there is an active conversation.
        if (active != null) {
            button("Report chat") { post("/report", active.id, ChatReportResponseHandler(this)) }
            button("Delete chat") { post("/conversation/delete", active.id, ConversationDeleteResponseHandler(this, active)) }
        }
        button(if (consented) "Withdraw consent" else "Give consent", ConsentToggleAction(this))
        button("Consent notice") { askConsent(NoOpConsentCallback) }
        button("Sign out") { post("/signout", "", SignOutResponseHandler(this)) }
        button("Delete account") { post("/account/delete", "", DeleteAccountResponseHandler(this)) }
    }

    fun savePersistedState() {
        val saved = JSONObject()
        for (conv in conversations) saved.put(conv.id, conv.messages)
        // The keys match those that onCreate reads back.
        getPreferences(MODE_PRIVATE).edit()
            .putString("active", activeConversationId)
            .putInt("credits", starterCreditsRemaining)
            .putStringSet("consents", consentedProviders.toSet())
            .putString("conversations", saved.toString())
            .apply()
    }

    fun recordConsentOnServer(providerId: String, granted: Boolean) {
        // The body is "true" or "false", and the local set changes only after a successful reply.
        post("/consent/$providerId", "$granted", outcome {
            if (granted) consentedProviders += providerId else consentedProviders -= providerId
        })
    }

    fun executePromptTurn(prompt: String) {
        // A new conversation gets a random id but joins the list only on success, so a failed send
        // leaves no empty chat behind.
        val conv = activeConversation() ?: ConversationItem(UUID.randomUUID().toString(), JSONArray())
        post("/chat/$selectedProviderId/${conv.id}", prompt, outcome {
            if (conv !in conversations) conversations += conv
            conv.messages.put(prompt).put(it.getString("reply"))
            activeConversationId = conv.id
            starterCreditsRemaining--
        })
    }

    /**
     * Success needs status 200 and "ok": true. A failed request arrives as status 0 with a null
     * payload and shows the fallback text from tr. onOk runs before the save and the render, so
     * its changes are both stored and shown.
     */
    private fun outcome(onOk: (JSONObject) -> Unit) = { status: Int, payload: JSONObject? ->
        val ok = status == 200 && payload?.optBoolean("ok") == true
        if (ok) onOk(payload!!)
        statusBannerText = if (ok) null else payload?.optString("error", null) ?: tr("error_offline")
        isErrorBanner = !ok
        savePersistedState()
        render()
    }

    /**
     * Returns null when no id is set or no conversation matches it.
     */
    private fun activeConversation() = conversations.firstOrNull { it.id == activeConversationId }

    /**
     * The callback gets true for Agree and false for Decline.
     */
    private fun askConsent(callback: (Boolean) -> Unit) {
        AlertDialog.Builder(this)
            .setMessage("Messages go to $selectedProviderId.")
            .setPositiveButton("Agree") { _, _ -> callback(true) }
            .setNegativeButton("Decline") { _, _ -> callback(false) }
            .show()
    }

    /**
     * Returns the view so callers can keep using it, as render does with the input.
     */
    private fun <V : TextView> add(view: V, text: String) = view.also {
        it.text = text
        root.addView(it)
    }

    private fun button(label: String, onClick: () -> Unit) = add(Button(this), label).setOnClickListener { onClick() }

    private fun post(path: String, body: String, callback: (Int, JSONObject?) -> Unit) {
        thread {
            val (status, payload) = runCatching {
                val conn = URL(getString(R.string.api_base_url) + path).openConnection() as HttpURLConnection
                conn.doOutput = true
                conn.outputStream.write(body.toByteArray())
                // errorStream is set for error statuses, so error bodies are parsed too. Any
                // exception, such as a failed connection or a body that is not JSON, yields (0,
                // null).
                conn.responseCode to JSONObject((conn.errorStream ?: conn.inputStream).reader().readText())
            }.getOrDefault(0 to null)
            // The callback touches views, so it must run on the UI thread.
            runOnUiThread { callback(status, payload) }
        }
    }
}
