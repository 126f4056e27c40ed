/*
 * Abstracts where the last scenario execution time is read and written.
 */
package app.scenario.storage

interface ScenarioTimeStore {
    var lastExecuted: Long
}
