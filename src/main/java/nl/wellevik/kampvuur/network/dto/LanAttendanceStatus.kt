/*
 * Attendance status values kept as constant strings rather than as an enum.
 */
package nl.wellevik.kampvuur.network.dto

object LanAttendanceStatus {
    const val HERE = "here"
    const val ON_THE_WAY = "on_the_way"
    const val CANT_MAKE_IT = "cant_make_it"
}
