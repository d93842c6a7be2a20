package nl.wellevik.kampvuur.ui.albums

/**
 * Bepaalt voor de [LazyColumn] het inhoudstype van de rij op een index, via het type van de
 * bijbehorende [KoppelingOptie].
 */
class KoppelingKiezerContentType(
    private val contentType: (KoppelingOptie) -> Any?,
    private val items: List<KoppelingOptie>,
) : (Int) -> Any? {
    /**
     * Index must be valid for items; an index past the list end throws IndexOutOfBoundsException
     * instead of returning null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
