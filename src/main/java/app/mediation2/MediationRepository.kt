/*
 * Keeps mediation requests in one deque per priority and returns the next one to play based on the
 * user's availability. addRequest puts a request at the tail of its priority's deque, and
 * nextRequest checks priorities in ascending value order and returns the tail request of the first
 * deque that still holds an unexpired one. Expired tails are dropped as they are found. A returned
 * request stays in its deque until removeRequest is called, and load only empties the deques while
 * keeping every key.
 */
package app.mediation2

import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord
import app.mediation.MediationRequest
import app.mediation.LIST_ALL
import app.mediation.LIST_ONLY_P1
import app.mediation.LIST_P1_P2
import app.mediation.RequestRepository
import app.status.Availability
import app.status.Priority
import kotlinx.datetime.Clock

class MediationRepository : RequestRepository {

    /**
     * Filled in init with every entry of Priority.values(), so the !! lookups below find a deque
     * for any such priority.
     */
    private val requestsByPriority = LinkedHashMap<Priority, ArrayDeque<MediationRequest>>()


    init {
        Priority.values().forEach { priority ->
            requestsByPriority[priority] = ArrayDeque()
        }
    }

    override fun load() {
        requestsByPriority.forEach { entry ->
            entry.value.clear()
        }
    }

    override fun nextRequest(userStatus: Availability): MediationRequest? {
        return when (userStatus) {
            Availability.DND -> nextRequest(LIST_ONLY_P1)
            Availability.NEUTRAL -> nextRequest(LIST_P1_P2)
            Availability.BREAKING_TIME -> nextRequest(LIST_ALL)
            // Neither status gets a request, and because this when is a returned expression every
            // Availability value must be mapped here.
            Availability.OFFLINE, Availability.UNDEFINED -> null
        }
    }

    private fun nextRequest(priorities: List<Priority>): MediationRequest? {

        // Lower values are checked first, e.g. value 1 before value 2, whatever order the list
        // has.
        val prioritiesInOrder = priorities.sortedBy { it.value }
        prioritiesInOrder.forEach { priority ->
            val nextRequestOfPriority = pollUnexpired(priority)
            if (nextRequestOfPriority != null) {
                return nextRequestOfPriority
            }
        }

        // Reached only when every listed deque is empty or held nothing but expired requests.
        val logRecord = LogRecord(
                level = LogLevel.Debug,
                message = "requestsTable is empty, there is no request to play")
        LogDestinationRegistry.destinations.value?.writeRecord(logRecord)

        return null

    }

    override fun addRequest(request: MediationRequest) {

        // validatePriority only logs, so the call always goes on.
        validatePriority(request)

        val requests = requestsByPriority[request.priority]!!
        // Removing an equal entry first keeps one copy and moves a re-added request to the tail,
        // making it the next one returned for its priority.
        if (requests.contains(request)) {
            requests.remove(request)

        }
        requests.addLast(request)

        val message = "Add to repo request = $request"
        val logRecord = LogRecord(
                level = LogLevel.Debug,
                message = message)
        LogDestinationRegistry.destinations.value?.writeRecord(logRecord)

        val allRequestsMessage = "All mediation requests = $requestsByPriority"
        val allRequestsLogRecord = LogRecord(
                level = LogLevel.Debug,
                message = allRequestsMessage)
        LogDestinationRegistry.destinations.value?.writeRecord(allRequestsLogRecord)
    }

    override fun removeRequest(request: MediationRequest) {

        validatePriority(request)

        requestsByPriority[request.priority]!!.remove(request)

    }


    // Drops expired requests from the tail until a live one is found.
    private fun pollUnexpired(priority: Priority): MediationRequest? {
        if (!hasRequests(priority)) {
            return null
        }

        val requests = requestsByPriority[priority]!!
        // The tail is the most recently added request, so within one priority the newest is served
        // first.
        val request = requests.last()
        val requestTime = request.requestTime
        // The result is compared with epoch milliseconds: requestTime 10_000 and timeToLive 5_000
        // expire at 15_000, and a request checked at exactly 15_000 already counts as expired.
        val expireTime = requestTime.plus(request.timeToLive.toLong())
        val now = Clock.System.now().toEpochMilliseconds()
        if (now >= expireTime) {
            requestsByPriority[priority]!!.remove(request)
            // Uses one call per expired request and ends once the deque is empty or its tail is
            // live.
            return pollUnexpired(priority)
        }
        return request
    }

    private fun validatePriority(request: MediationRequest) {
        val priority = request.priority
        if (!requestsByPriority.containsKey(priority)) {
            logWarning("Priority = $priority does not exist in table")
        }
    }

    private fun logWarning(message: String) {
        LogDestinationRegistry.destinations.value?.writeMessage(message)
    }

    private fun hasRequests(priority: Priority): Boolean {
        return !requestsByPriority[priority]!!.isEmpty()
    }

}
