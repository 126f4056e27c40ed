/*
 * Forwards each ScopeContributor call to every contributor in the inner list, in list order, with
 * the same InputDataAggregator receiver and arguments. The add methods let each contributor append
 * into the one shared result collection, so later contributors see what earlier ones added. The
 * name getters join each contributor's list into a fresh ArrayList. Nothing is deduplicated or
 * filtered. An empty inner list leaves results untouched and returns empty name lists.
 */
package app.descriptors

/**
 * Ordered aggregate of [ScopeContributor]s; every call is forwarded to each
 * contributor in turn.
 */
class CompositeScope(
    private val inner: List<ScopeContributor>
) : ScopeContributor {

    override fun InputDataAggregator.addFunctions(
        thisDescriptor: ClassDescriptor,
        result: MutableList<FunctionDescriptor>
    ) {
        val iterator = inner.iterator()
        while (iterator.hasNext()) {
            val scope = iterator.next()
            // with(scope) makes the contributor the dispatch receiver, so its member extension
            // runs on the current InputDataAggregator; without it, this call would resolve to this
            // composite's own method and recurse.
            with(scope) { addFunctions(thisDescriptor, result) }
        }
    }

    override fun InputDataAggregator.addPropertiesNamed(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<PropertyDescriptor>
    ) {
        val iterator = inner.iterator()
        while (iterator.hasNext()) {
            val scope = iterator.next()
            with(scope) { addPropertiesNamed(thisDescriptor, name, result) }
        }
    }

    override fun InputDataAggregator.addSyntheticPropertiesNamed(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<PropertyDescriptor>
    ) {
        val iterator = inner.iterator()
        while (iterator.hasNext()) {
            val scope = iterator.next()
            with(scope) { addSyntheticPropertiesNamed(thisDescriptor, name, result) }
        }
    }

    override fun InputDataAggregator.getFunctionNames(
        thisDescriptor: ClassDescriptor
    ): List<Name> {
        val names = ArrayList<Name>()
        val iterator = inner.iterator()
        while (iterator.hasNext()) {
            val scope = iterator.next()
            // Names are joined without deduplication: if one contributor returns [a] and the next
            // returns [a, b], the result is [a, a, b].
            names.addAll(with(scope) { getFunctionNames(thisDescriptor) })
        }
        return names
    }

    override fun InputDataAggregator.getPropertyNames(
        thisDescriptor: ClassDescriptor
    ): List<Name> {
        val names = ArrayList<Name>()
        val iterator = inner.iterator()
        while (iterator.hasNext()) {
            val scope = iterator.next()
            names.addAll(with(scope) { getPropertyNames(thisDescriptor) })
        }
        return names
    }

    override fun InputDataAggregator.getClassifierNames(
        thisDescriptor: ClassDescriptor
    ): List<Name> {
        val names = ArrayList<Name>()
        val iterator = inner.iterator()
        while (iterator.hasNext()) {
            val scope = iterator.next()
            names.addAll(with(scope) { getClassifierNames(thisDescriptor) })
        }
        return names
    }

    override fun InputDataAggregator.addConstructors(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableList<ClassDescriptor>
    ) {
        val iterator = inner.iterator()
        while (iterator.hasNext()) {
            val scope = iterator.next()
            // Constructors land in the shared result in contributor order.
            with(scope) { addConstructors(thisDescriptor, name, result) }
        }
    }
}
