/*
 * Notification settings for a scenario: a priority, optional limits and ids, and one action.
 */
package activity

import scenario.action.Action

data class ScenarioNotification(
    val priority :Int,

    val timeToLiveMs :Int?,
    val appId :String?,
    val notificationId :String?,
    val effectiveTimeMs :Long?,
    val maxExecutionCountPerDay :Int?,
    val action :Action
)
