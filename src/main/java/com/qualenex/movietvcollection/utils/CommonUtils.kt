package com.qualenex.movietvcollection.utils

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

object CommonUtils {

    /**
     * 12345.0 gives "12,345".
     */
    fun doubleToStringNoDecimal(value: Double): String = DecimalFormat("#,##0").format(value)

    /**
     * 136 gives "2h 16m", 45 gives "45m".
     */
    fun getRunTime(minutes: Int): String =
        if (minutes >= 60) "${minutes / 60}h ${minutes % 60}m" else "${minutes}m"

    /**
     * "2019-07-26" gives "Jul 26, 2019". Null or a date that can't be read gives "-".
     */
    fun getDateMMMDDYYYY(date: String?): String = try {
        SimpleDateFormat("MMM dd, yyyy", Locale.US)
            .format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date!!)!!)
    } catch (e: Exception) {
        "-"
    }
}
