/*
 * Keeps one string condition per data source and passes trigger values on to registered observers.
 * Conditions are only stored and read; notifyTrigger never consults them.
 */
package scenario5

class TriggerManager {

    /**
     * A linked set calls observers in the order they were added, and adding an observer that is
     * already present changes nothing.
     */
    private val triggerObservers = LinkedHashSet<TriggerObserver>()
    private val conditions: MutableMap<String, String> = mutableMapOf()

    fun addObserver(triggerObserver: TriggerObserver) {
        triggerObservers.add(triggerObserver)
    }

    fun removeObserver(triggerObserver: TriggerObserver) {
        triggerObservers.remove(triggerObserver)
    }

    fun getCondition(dataSource: String): String? = conditions[dataSource]

    fun setCondition(dataSource: String, conditionValue: String) {
        conditions[dataSource] = conditionValue
    }

    fun notifyTrigger(dataSource: String, triggerValue: String) {
        triggerObservers.forEach { observer ->
            observer.onTrigger(
                dataSource, triggerValue
            )
        }
    }

    interface TriggerObserver {

        fun onTrigger(dataSource: String, triggerValue: String)
    }
}
