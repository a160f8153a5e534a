/*
 * Turns dash-cam video file names and epoch milliseconds into dd/MM/yyyy HH:mm:ss text, converts
 * that text between UTC and the device zone, sorts videos by time, and picks the video or stored
 * location nearest a given moment. Most name-based paths start in formatDateTime, which cuts a
 * yyyyMMddHHmmss run of digits out of a name. getLocalTime parses that text, and the sorting,
 * location and UTC helpers build on it. The shared formatter df is used by several methods, and
 * each one sets its time zone first, so no call relies on the zone an earlier call left behind.
 */
package com.cc1.dashcam.model.utils

import com.cc1.dashcam.model.bean.LocationTmePojo
import com.cc1.dashcam.model.bean.NormalVideoFileModel
import com.cc1.dashcam.views.DashCamApp
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateTimeUtils {

    const val TAG = "DateTimeUtils"
    /**
     * Day-first pattern used by df and by several local formatters; on output every date and time
     * field is two digits and zero padded, and the year is four.
     */
    const val DB_DATE_FORMAT = "dd/MM/yyyy HH:mm:ss"

    /**
     * Used by convertUtcToLocalTime, getRequestedVideoUtcTime(String), closestDateTimeBetween,
     * convertLocalTimeToUtcTime and currentDateTimeInUtc; its zone is whatever the last of these
     * set.
     */
    private val df: SimpleDateFormat = SimpleDateFormat(DB_DATE_FORMAT, Locale.US)

    /**
     * If extraction throws, this returns the current time in DB_DATE_FORMAT in the device zone
     * instead of the name's time.
     */
    fun getDateTime(videoName: String): String {
        return try {
            extractDateTime(videoName)
        } catch (e: Exception) {
            Log.e(TAG, "exception while extracting date time : ${e.message}")
            val sdf = SimpleDateFormat(DB_DATE_FORMAT, Locale.US)
            sdf.format(Calendar.getInstance().time)
        }
    }

    fun getCurrentDateTime(): String {
        val sdf = SimpleDateFormat("HHmmssddMMyy", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val datetime = sdf.format(Calendar.getInstance().time)
        Log.d(TAG, "getCurrentDateTime datetime : $datetime", 1)
        return datetime
    }

    /**
     * Formats epoch milliseconds in the device zone as yyyy-MM-dd HH:mm:ss, year first, unlike the
     * day-first text elsewhere in this object.
     */
    fun getCurrentLocalDateTime(currentTimeMillis: Long): String {
        return java.time.LocalDateTime.ofInstant(
            java.time.Instant.ofEpochMilli(currentTimeMillis),
            java.time.ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    }

    /**
     * Reads the name's time as device-zone wall time and moves it to the same instant in UTC. The
     * fields are joined without zero padding, so 9 seconds prints as 9, not 09.
     */
    private fun extractDateTime(videoName: String): String {
        return getLocalTime(videoName).atZone(
            ZoneId.systemDefault())
            .withZoneSameInstant(ZoneId.of(("UTC")))
            .run {
            "$dayOfMonth/$monthValue/$year $hour:$minute:$second"
        }
    }

    /**
     * Parses the text from formatDateTime. If that text is not a valid date, for instance digits
     * that read as month 13 or day 00, the current device time is returned, so a bad name never
     * raises a parse error here.
     */
    fun getLocalTime(videoName: String): LocalDateTime {
        val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)
        val currentDateFormatted = formatDateTime(videoName)
        var dateTime: LocalDateTime
        try {
            dateTime = LocalDateTime.parse(currentDateFormatted, formatter)
        }catch (e: Exception){
            if(currentDateFormatted == "00/00/0000 00:00:00") {
                dateTime = LocalDateTime.now()
            }else{
                dateTime = LocalDateTime.now()
            }
        }

        return dateTime
    }

    // Takes the 14 characters starting at the first digit as yyyyMMddHHmmss
    private fun formatDateTime(videoName: String): String {
        // Computed before the try so the catch branch can return it; it is in the device zone,
        // like the early return below.
        val fallbackDate = SimpleDateFormat(
            "dd/MM/yyyy HH:mm:ss",
            Locale.getDefault()
        ).format(Date())
        try {
            var index = -1
            for (i in 0 until videoName.length) {
                if (videoName[i].isDigit()) {
                    index = i
                    break
                }
            }

            // A name with no digit, or with fewer than 14 characters from the first digit to the
            // end, gets the current time.
            if (index < 0 || videoName.length < index + 14) {
                return SimpleDateFormat(DB_DATE_FORMAT, Locale.getDefault())
                    .format(Date())
            }
            // For a name that starts with ABC_ followed by the digits, index is 4 and the window
            // is characters 4 through 17. The window is not checked to be all digits, so letters
            // pass through here and only fail when getLocalTime or another caller parses the
            // result.
            val numberstr = videoName.substring(index, index + 14)

            val yearStr = numberstr.substring(0, 4)
            val monthStr = numberstr.substring(4, 6)
            val dayStr = numberstr.substring(6, 8)
            val hourStr = numberstr.substring(8, 10)
            val minStr = numberstr.substring(10, 12)
            val secStr = numberstr.substring(12, 14)
            return "$dayStr/$monthStr/$yearStr $hourStr:$minStr:$secStr"
        } catch (e: Exception) {
            return fallbackDate
        }
    }

    /**
     * Reads DB_DATE_FORMAT text as UTC and prints the same instant in the device zone, e.g.
     * 10:00:00 becomes 15:30:00 on a UTC+05:30 device, and the day changes when the shift crosses
     * midnight. On a ParseException df is left in UTC.
     */
    @Throws(ParseException::class)
    fun convertUtcToLocalTime(dateTime: String): String {
        df.timeZone = TimeZone.getTimeZone("UTC")
        val parsedDateTime = df.parse(dateTime)
        df.timeZone = TimeZone.getDefault()
        return df.format(parsedDateTime)
    }

    /**
     * Parses and reprints with df in UTC, so the wall time is unchanged. The lenient parser does
     * pad single-digit fields, so 9:7:2 returns as 09:07:02, and it rolls out-of-range values
     * over, so day 32 moves into the next month.
     */
    fun getRequestedVideoUtcTime(dateTime: String): String {
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(df.parse(dateTime))
    }

    /**
     * Uses its own formatter in UTC and leaves df untouched; sub-second milliseconds are dropped
     * by the pattern.
     */
    fun getRequestedVideoUtcTime(millis: Long): String {
        val sdf = SimpleDateFormat(DB_DATE_FORMAT, Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date(millis))
    }

    /**
     * All three strings are parsed with no zone, so the check only means something when they share
     * one. The pattern needs two-digit fields, so unpadded text such as 9:7:2 throws
     * DateTimeParseException.
     */
    fun compareUTC(startDate: String, endDate: String, fileDate: String): Boolean {
        val inputFormatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")
        val start = LocalDateTime.parse(startDate, inputFormatter)
        val end = LocalDateTime.parse(endDate, inputFormatter)
        val file = LocalDateTime.parse(fileDate, inputFormatter)
        Log.d(TAG, "Comparing if video file: $file is between start date:" +
                "$start, end date:$end", 1)
        return isDateBetween(file, start, end)
    }

    /**
     * The range is inclusive: a time equal to the start or the end counts as between, and any null
     * gives false.
     */
    private fun isDateBetween(date: LocalDateTime?, dateStart: LocalDateTime?, dateEnd: LocalDateTime?): Boolean {
        return (date != null && dateStart != null && dateEnd != null
                && (date == dateStart || date.isAfter(dateStart))
                && (date == dateEnd || date.isBefore(dateEnd)))
    }

    /**
     * Splits on every hyphen and takes piece 0 or 1, trimmed, so it suits ranges whose two ends
     * contain no hyphen, such as DB_DATE_FORMAT text. A string with no hyphen throws
     * IndexOutOfBoundsException when the end is requested.
     */
    fun parseStartEndDate(dateRange: String, startDate: Boolean): String {
        val startEndDate = dateRange.split("-")
        return startEndDate[if (startDate) 0 else 1].trim()
    }

    /**
     * Picks the file whose time is nearest to either bound, not the file nearest the middle of the
     * range, so a file just outside the range can beat one well inside it. Null bounds throw
     * through !!, and an empty list gives null.
     */
    fun closestDateTimeBetween(files: List<NormalVideoFileModel>, startDate: String?, endDate: String?): NormalVideoFileModel? {
        // The bounds and the file times are UTC text.
        df.timeZone = TimeZone.getTimeZone("UTC")
        var startDateTime = df.parse(startDate!!)!!
        var endDateTime = df.parse(endDate!!)!!
        return files.minByOrNull { file ->
            val fileRequestedTime = df.parse(getRequestedVideoUtcTime(file.dateTakenMs ?: 0L))!!
            findClosestTime(fileRequestedTime, startDateTime, endDateTime)
        }
    }

    /**
     * Returns the absolute gap to whichever bound is nearer. With start 10:00, end 10:30 and a
     * file at 10:35, startDiff is 2,100,000 ms and endDiff is 300,000 ms, so 300,000 is returned.
     * Wrapping the values in ZonedDateTime does not change the epoch values being compared.
     */
    private fun findClosestTime(fileDate: Date?, startDateTime: Date?, endDateTime: Date?): Long {
        val resultDate = ZonedDateTime.ofInstant(fileDate!!.toInstant(), ZoneId.of("UTC"))
        val startDate = ZonedDateTime.ofInstant(startDateTime!!.toInstant(), ZoneId.of("UTC"))
        val endDate = ZonedDateTime.ofInstant(endDateTime!!.toInstant(), ZoneId.of("UTC"))

        // Print the result
        val formattedDateTime = resultDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"))
        println(formattedDateTime)

        // Calculate the difference in milliseconds
        val startDiff: Long
        startDiff = if (resultDate.toInstant().toEpochMilli() >= startDate.toInstant().toEpochMilli()) {
            resultDate.toInstant().toEpochMilli() - startDate.toInstant().toEpochMilli()
        } else {
            startDate.toInstant().toEpochMilli() - resultDate.toInstant().toEpochMilli()
        }
        val endDiff: Long
        endDiff = if (resultDate.toInstant().toEpochMilli() >= endDate.toInstant().toEpochMilli()) {
            resultDate.toInstant().toEpochMilli() - endDate.toInstant().toEpochMilli()
        } else {
            endDate.toInstant().toEpochMilli() - resultDate.toInstant().toEpochMilli()
        }
        val minDiff = if (startDiff <= endDiff) startDiff else endDiff
        Log.d(TAG, "closestDateTimeBetween " +
                "startDate: $startDateTime " +
                "endDate: $endDateTime startDiff: $startDiff endDiff: $endDiff minDiff: $minDiff",1)
        return minDiff
    }

    /**
     * timezoneOffset is whole minutes east of UTC, given as a decimal string. A name time of
     * 15:30:00 with offset 330 becomes 10:00:00, and 07:00:00 with -300 becomes 12:00:00. A
     * non-numeric offset throws NumberFormatException, and an offset beyond ±18 hours makes
     * ZoneOffset throw.
     */
    fun convertDateTimeToUTC(filenameDateTime: String, timezoneOffset: String): String {
        val currentDateFormatted = formatDateTime(filenameDateTime)
        val inputFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")
        // Unlike getLocalTime, there is no fallback here: digits that do not form a valid date
        // throw DateTimeParseException.
        val originalDateTime = LocalDateTime.parse(currentDateFormatted, inputFormatter)

        // Create an OffsetDateTime using the timezone offset
        var offsetDateTime: java.time.OffsetDateTime
            offsetDateTime = originalDateTime.atOffset(ZoneOffset.ofTotalSeconds(timezoneOffset.toInt() * 60))

        // Convert to UTC
        val utcDateTime = offsetDateTime.toInstant().atZone(ZoneOffset.UTC).toLocalDateTime()

        Log.d(TAG, "Local date time of the file name: $originalDateTime " +
                "Actual date time of the file name: $offsetDateTime " +
                "UTC date time of the file name: $utcDateTime", 1)

        return utcDateTime.format(inputFormatter)

    }

    /**
     * The input must be exactly the 14 digits, because the parse has to consume the whole text; a
     * trailing extension, for example, lands in the catch.
     */
    fun reformatFileNameDateTime(filenameDateTime: String): String {
        return try {
            val inputFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.US)
            val outputFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.US)
            // Only reformats the digits; no zone conversion happens. On failure
            // the empty string is returned.
            val localTime = LocalDateTime.parse(filenameDateTime, inputFormatter)
            val formattedDate = localTime.format(outputFormatter)
            Log.d(TAG, "UTC original: $filenameDateTime | Reformatted: $formattedDate", 1)
            formattedDate
        } catch (e: Exception) {
            Log.e(TAG, "reformatFileNameDateTime failed: ${e.message}")
            ""
        }
    }

    /**
     * Reads the name's digits as device-zone time through df and prints the instant in UTC as
     * yyyy-MM-dd'T'HH:mm:ss followed by +0000, e.g. 15:30:00 on a UTC+05:30 device gives
     * T10:00:00+0000. A name without usable digits yields the current time, and a ParseException
     * yields the empty string.
     */
    fun convertLocalTimeToUtcTime(dateTime: String): String {
        var dateToReturn: String = ""
        df.timeZone = TimeZone.getDefault()
        val omsUtcDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        omsUtcDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        try {
            val parsedPostTime = df.parse(formatDateTime(dateTime))
            Log.d("AcknowledgeMessage", "convertLocalTimeToUtcTime  parsed dateTime $parsedPostTime", 1)
            dateToReturn = omsUtcDateFormat.format(parsedPostTime)
            Log.d("AcknowledgeMessage", "convertLocalTimeToUtcTime UTC dateToReturn $dateToReturn", 1)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return dateToReturn
    }

    /**
     * Orders by name time newest first, by sorting ascending and then reversing. getLocalTime runs
     * again on every comparison, and names without a readable time take the current clock, so they
     * sort among the newest.
     */
    fun sortVideos(fileArray: Array<File>): Array<File> {
        val list = fileArray.toMutableList()
        Collections.sort(list, Comparator<File?> {
            file1, file2 -> getLocalTime(file1!!.name).compareTo(getLocalTime(file2!!.name))})
        return list.reversed().toTypedArray()
    }

    /**
     * Accepts years within one of the current year, so with the clock in year Y, years Y-1 through
     * Y+1 pass.
     */
    private fun isValidVideoDate(dateTime: LocalDateTime): Boolean {
        val currentYear = LocalDateTime.now().year
        return dateTime.year >= currentYear - 1 &&
               dateTime.year <= currentYear + 1
    }

    /**
     * Tries the name time, then the last-modified time in the device zone, then the current time,
     * and takes the first whose year passes isValidVideoDate. lastModified returns 0 when the time
     * is unknown, which skips the middle step.
     */
    private fun getValidVideoDate(file: File): LocalDateTime {
        return try {
            val filenameDateTime = getLocalTime(file.name)
            if (isValidVideoDate(filenameDateTime)) {
                filenameDateTime
            } else {
                Log.d(TAG, "Invalid filename date for ${file.name}: $filenameDateTime, trying lastModified", 1)
                val lastModified = file.lastModified()
                if (lastModified > 0) {
                    val lastModifiedDateTime = java.time.LocalDateTime.ofInstant(
                        java.time.Instant.ofEpochMilli(lastModified),
                        java.time.ZoneId.systemDefault()
                    )
                    if (isValidVideoDate(lastModifiedDateTime)) {
                        Log.d(TAG, "Using lastModified date for ${file.name}: $lastModifiedDateTime", 1)
                        lastModifiedDateTime
                    } else {
                        Log.d(TAG, "Both dates invalid for ${file.name}, using current time", 5)
                        LocalDateTime.now()
                    }
                } else {
                    Log.d(TAG, "Both dates invalid for ${file.name}, using current time", 5)
                    LocalDateTime.now()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting valid video date for ${file.name}: ${e.message}")
            LocalDateTime.now()
        }
    }

    /**
     * Flags values outside [Q1 - 1.5*IQR, Q3 + 1.5*IQR], with the quartiles taken from the sorted
     * list at size/4 and 3*size/4 rather than interpolated. With 8 values, positions 2 and 6 are
     * used: if they hold 100 and 300 seconds, IQR is 200, the bounds are -200 and 600, and 700 is
     * flagged. When Q1 equals Q3, any value that differs from them is flagged. The indices refer
     * to the input order.
     */
    private fun detectOutlierIndices(dates: List<LocalDateTime>): Set<Int> {
        return try {
            if (dates.size < 4) return emptySet() // Not enough data for IQR
            
            // LocalDateTime carries no zone, so UTC here only puts every value on one scale for
            // comparison.
            val timestamps = dates.map { it.toEpochSecond(java.time.ZoneOffset.UTC) }
            val sortedTimestamps = timestamps.sorted()
            
            // Calculate Q1 and Q3
            val q1Index = sortedTimestamps.size / 4
            val q3Index = (sortedTimestamps.size * 3) / 4
            val q1 = sortedTimestamps[q1Index]
            val q3 = sortedTimestamps[q3Index]
            val iqr = q3 - q1
            
            // Define outlier bounds (1.5 * IQR rule)
            val lowerBound = q1 - (1.5 * iqr).toLong()
            val upperBound = q3 + (1.5 * iqr).toLong()
            
            Log.d(TAG, "Outlier detection - Q1: $q1, Q3: $q3, IQR: $iqr, bounds: [$lowerBound, $upperBound]", 1)
            
            // Find indices of timestamps outside the bounds
            val outlierIndices = mutableSetOf<Int>()
            timestamps.indices.forEach { i ->
                if (timestamps[i] < lowerBound || timestamps[i] > upperBound) {
                    outlierIndices.add(i)
                    Log.d(TAG, "Outlier detected at index $i: ${dates[i]}", 5)
                }
            }
            
            outlierIndices
        } catch (e: Exception) {
            Log.e(TAG, "Error detecting outliers: ${e.message}")
            emptySet()
        }
    }

    /**
     * Orders newest first by dates that pass two stages: getValidVideoDate for each file, then
     * outlier replacement across the whole set. Any exception in that path falls back to
     * sortVideos, which orders by name time alone.
     */
    fun sortVideosWithValidation(fileArray: Array<File>): Array<File> {
        if (fileArray.isEmpty()) return fileArray
        
        return try {
            // Get valid dates for all files with robust fallback
            val fileDatePairs = fileArray.map { file ->
                file to getValidVideoDate(file)
            }.toMutableList()
            
            Log.d(TAG, "sortVideosWithValidation: ${fileDatePairs.size} files after basic validation", 1)
            
            // Detect outliers using statistical method (IQR)
            val dates = fileDatePairs.map { it.second }
            // These indices match fileDatePairs because dates was mapped from it in the same
            // order.
            val outlierIndices = detectOutlierIndices(dates)
            
            if (outlierIndices.isNotEmpty()) {
                Log.d(TAG, "Found ${outlierIndices.size} outliers, replacing dates", 5)
                
                // Replace outlier dates with lastModified or current time
                outlierIndices.forEach { index ->
                    if (index < 0 || index >= fileDatePairs.size) {
                        Log.e(TAG, "Invalid outlier index: $index, skipping")
                        return@forEach
                    }
                    
                    val file = fileDatePairs[index].first
                    // Uses the same last-modified-then-now chain as getValidVideoDate without the
                    // name step, so a date that already came from lastModified can come back
                    // unchanged.
                    val replacementDate = try {
                        val lastModified = file.lastModified()
                        if (lastModified > 0) {
                            val lastModifiedDateTime = java.time.LocalDateTime.ofInstant(
                                java.time.Instant.ofEpochMilli(lastModified),
                                java.time.ZoneId.systemDefault()
                            )
                            if (isValidVideoDate(lastModifiedDateTime)) {
                                lastModifiedDateTime
                            } else {
                                LocalDateTime.now()
                            }
                        } else {
                            LocalDateTime.now()
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error getting replacement date for ${file.name}: ${e.message}")
                        LocalDateTime.now()
                    }
                    
                    Log.d(TAG, "Replacing outlier date for ${file.name}: ${fileDatePairs[index].second} -> $replacementDate", 5)
                    // Replace the outlier date in the pair
                    fileDatePairs[index] = file to replacementDate
                }
            }
            
            // Sort by the adjusted dates (newest first)
            val sortedPairs = fileDatePairs.sortedByDescending { it.second }
            
            Log.d(TAG, "sortVideosWithValidation complete. Newest: ${sortedPairs.firstOrNull()?.first?.name}, Oldest: ${sortedPairs.lastOrNull()?.first?.name}", 1)
            
            // Return just the files
            sortedPairs.map { it.first }.toTypedArray()
            
        } catch (e: Exception) {
            Log.e(TAG, "sortVideosWithValidation failed, falling back to sortVideos: ${e.message}")
            // Falls back to sortVideos if anything goes wrong
            sortVideos(fileArray)
        }
    }

    /**
     * Returns the locationsList entry whose dateTime, in epoch milliseconds, is nearest the
     * video's name time read in the device zone. A null or empty list gives null, and a null entry
     * throws through !!.
     */
    fun findLocationClosetToVideo(videoName: String): LocationTmePojo?{
        if (DashCamApp.locationsList.isNullOrEmpty()) {
            return null
        }

        Log.d(TAG, "findLocationClosetToVideo videoName: $videoName", 1)
        return Collections.min<LocationTmePojo>(
            DashCamApp.locationsList,
            object : Comparator<LocationTmePojo?> {
                override fun compare(left: LocationTmePojo?, right: LocationTmePojo?): Int {
                    // The name is parsed again on every comparison, which for n entries happens n
                    // - 1 times; the value only differs between calls when getLocalTime falls back
                    // to the clock.
                    val targetInstant: Long = getLocalTime(videoName)
                        .atZone(ZoneId.systemDefault())
                        .toInstant()
                        .toEpochMilli()


                    val diff1 = Math.abs(left!!.dateTime - targetInstant)
                    val diff2 = Math.abs(right!!.dateTime - targetInstant)

                    Log.d(TAG, "findLocationClosetToVideo diff1: $diff1, diff2: $diff2", 1)
                    return if (diff1 < diff2) -1 else (if (diff1 == diff2) 0 else 1)
                }
            }
        )
    }

    /**
     * Gives the current moment as DB_DATE_FORMAT text in UTC and leaves df set to UTC.
     */
    fun currentDateTimeInUtc(): String {
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(Date())
    }

    // Reads a yyyyMMddHHmm date from the file name; the offset depends on the hardware
    fun parseDateTimeFromString(input: String): Date? {
        val sdf = SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault())
        // The 12 characters start at index 3 when HardwareDetector.isNewT10() is true and at index
        // 5 otherwise. A shorter input throws StringIndexOutOfBoundsException here, outside the
        // try, while a window that SimpleDateFormat cannot parse gives null. The result is read in
        // the device zone.
        val cleanInput = if (HardwareDetector.isNewT10()) {
            input.substring(3, 15)
        }else{
            input.substring(5, 17)
        }

        Log.d(TAG, "File date time: $cleanInput", 1)

        return try {
            sdf.parse(cleanInput)
        } catch (e: Exception) {
            Log.d(TAG, "Error parsing date from file name: $e", 5)
            null // If parsing fails
        }
    }
}
