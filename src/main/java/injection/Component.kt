package injection

/**
 * Marks an object graph that ComponentUtil.unwrap hands out as the requested type.
 */
interface Component
