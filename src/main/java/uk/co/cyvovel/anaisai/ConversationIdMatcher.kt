package uk.co.cyvovel.anaisai

// Small predicate used to filter out the deleted conversation by id.
internal class ConversationIdMatcher(
    private val conv: MainActivity.ConversationItem,
) : (MainActivity.ConversationItem) -> Boolean {
    /**
     * Matches by id alone, so every item sharing that id is removed.
     */
    override fun invoke(item: MainActivity.ConversationItem): Boolean = item.id == conv.id
}
