package app.descriptors

/**
 * Resolves a [JavaClass] to a [ClassDescriptor].
 *
 * Source-type classes are resolved through the resolver cache.
 */
class JavaClassResolver(
    val packageFragmentProvider: PackageFragmentProvider,
    private val javaResolverCache: JavaResolverCache
) {
    /**
     * Resolves the given Java class to its descriptor.
     *
     * For inner classes, we look up through the outer class's descriptor. For
     * top-level classes, we use the first package fragment of the parent package.
     */
    fun resolveClass(javaClass: JavaClass): ClassDescriptor? {
        val fqName = javaClass.fqName

        // Source classes resolved via the cache.
        if (fqName != null && javaClass.sourceType == SourceType.SOURCE) {
            val cached = javaResolverCache.resolveFromSource(fqName)
            return cached
        }

        val outer = javaClass.outerClass
        val result: ClassDescriptor?

        if (outer != null) {
            // The recursion climbs one outer class per call. If any level fails, the scope is null
            // and so is the result.
            val outerDescriptor = resolveClass(outer)
            val scope = outerDescriptor?.unsubstitutedInnerClassesScope
            result = scope?.getContributedClassifier(
                javaClass.name,
                LookupLocation.FROM_JAVA_LOADER
            ) as? ClassDescriptor
        } else {
            // A top-level class without a name has no package to search.
            if (fqName == null) {
                return null
            }
            val parent = fqName.parent()
            val fragments = packageFragmentProvider.getPackageFragments(parent)
            val firstFragment = fragments.firstOrNull()
            // A non-null fragment of any other type throws ClassCastException here.
            val pkg = firstFragment as LazyJavaPackageFragment?
            result = pkg?.findClassifierByJavaClass(javaClass)
        }

        return result
    }
}
