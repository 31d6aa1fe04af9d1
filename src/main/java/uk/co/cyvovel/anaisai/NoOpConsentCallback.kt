/*
 * Consent callback that ignores the answer, for callers needing no follow-up.
 */
package uk.co.cyvovel.anaisai

internal object NoOpConsentCallback : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) = Unit
}
