/*
 * Holds one user's pick on a line, read by Gson. The JSON fields lineID, userID and createdDT map
 * to renamed properties. Pick counts and ROI strings are kept for overall and per-league scopes
 * over all time, the year and the month. Counts declare zero defaults and ROI strings declare
 * null.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.joda.time.DateTime

class BestBetPicker (
        @SerializedName("lineID") val lineId: Int,
        @SerializedName("userID") val userId: Long,
        val picture: String? = null,
        @SerializedName("createdDT") val created: DateTime,
        val selection: String? = null,
        val allAll: Int = 0,
        val allYear: Int =0,
        val allMonth: Int =0,
        val leagueAll: Int = 0,
        val leagueYear: Int=0,
        val leagueMonth: Int=0,
        val allAllROI: String? = null,
        val allYearROI: String? = null,
        val allMonthROI: String?= null,
        val leagueAllROI: String? = null,
        val leagueYearROI: String? = null,
        val leagueMonthROI: String? = null,
        val calcROI: String? = null

) : Serializable
