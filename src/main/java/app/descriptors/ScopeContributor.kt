package app.descriptors

/**
 * Contributes additional members and names for a class descriptor.
 */
interface ScopeContributor {
    /** Adds functions. */
    fun InputDataAggregator.addFunctions(
        thisDescriptor: ClassDescriptor,
        result: MutableList<FunctionDescriptor>
    )

    /** Adds properties. */
    fun InputDataAggregator.addPropertiesNamed(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<PropertyDescriptor>
    )

    /** Adds synthetic properties. */
    fun InputDataAggregator.addSyntheticPropertiesNamed(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<PropertyDescriptor>
    )

    /** Function names only. */
    fun InputDataAggregator.getFunctionNames(
        thisDescriptor: ClassDescriptor
    ): List<Name>

    /** Property names only. */
    fun InputDataAggregator.getPropertyNames(
        thisDescriptor: ClassDescriptor
    ): List<Name>

    /** Classifier names only. */
    fun InputDataAggregator.getClassifierNames(
        thisDescriptor: ClassDescriptor
    ): List<Name>

    /** Adds constructors. */
    fun InputDataAggregator.addConstructors(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableList<ClassDescriptor>
    )

    /**
     * EMPTY is created once and returned on every access, so all callers share one instance. With
     * no contributors, its name getters return empty lists and its add methods leave result
     * unchanged.
     */
    companion object {
        private val EMPTY: CompositeScope = CompositeScope(emptyList())
        val empty: CompositeScope
            /**
             * Returns a shared empty composite scope so callers can safely
             * traverse contributions without null checks.
             */
            get() = EMPTY
    }
}
