package uk.co.cyvovel.anaisai

// Runs the prompt turn once the user has confirmed consent.
internal class SendPromptConsentCallback(
    private val activity: MainActivity,
    private val prompt: String,
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        // A declined consent sends nothing, and the prompt is simply dropped.
        if (confirmed) {
            activity.executePromptTurn(prompt)
        }
    }
}
