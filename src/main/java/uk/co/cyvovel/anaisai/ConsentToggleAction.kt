package uk.co.cyvovel.anaisai

// Records consent for the selected provider on the server.
internal class ConsentToggleAction(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        // This always records consent as granted and never withdraws it.
        activity.recordConsentOnServer(activity.selectedProviderId, true)
    }
}
