package injection

/**
 * Holds an object graph; ComponentUtil.unwrap follows getComponent until it reaches a Component.
 */
interface ComponentHolder {
    fun getComponent(): Any
}
