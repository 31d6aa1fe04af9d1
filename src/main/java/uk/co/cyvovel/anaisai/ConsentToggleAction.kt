package uk.co.cyvovel.anaisai

// Gives or withdraws consent for the selected provider on the server.
internal class ConsentToggleAction(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        val id = activity.selectedProviderId
        activity.recordConsentOnServer(id, id !in activity.consentedProviders)
    }
}
