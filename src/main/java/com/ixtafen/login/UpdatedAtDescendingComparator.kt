/*
 * Orders archive records newest first. It parses each updated_at as an ISO date-time with offset
 * and compares epoch milliseconds.
 */
package com.ixtafen.login

import com.ixtafen.login.api.ArchieveData
import kotlinx.datetime.Instant
import kotlinx.datetime.format.DateTimeComponents

private class UpdatedAtDescendingComparator : Comparator<ArchieveData> {
    /**
     * The operands are swapped, so 2000 ms sorts before 1000 ms; an unparsable timestamp throws.
     */
    override fun compare(first: ArchieveData, second: ArchieveData): Int = compareValues(
        Instant.parse(second.updated_at, DateTimeComponents.Formats.ISO_DATE_TIME_OFFSET).toEpochMilliseconds(),
        Instant.parse(first.updated_at, DateTimeComponents.Formats.ISO_DATE_TIME_OFFSET).toEpochMilliseconds(),
    )
}
