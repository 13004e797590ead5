/*
 * Turns a stored report timestamp into a localized "time ago" phrase. formatTime parses the
 * timestamp in the configured timezone and measures the gap to now; buildDurationString splits
 * that gap into units, and appendDuration adds each nonzero unit with its word from the language
 * file.
 */
package obrador.Managers;

import obrador.LeavesReports;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

public class TimeManager {
    public LeavesReports plugin;

    public TimeManager(LeavesReports plugin) {
        this.plugin = plugin;
    }

    public String formatTime(String reportTime) {
        // A missing timezone setting throws here, before the try, so it never becomes the parse
        // error message.
        ZoneId zoneId = ZoneId.of(Objects.requireNonNull(plugin.getConfig().getString("timezone")));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.M.yy | HH:mm:ss | z").withZone(zoneId);

        try {
            // The zone text must parse, but LocalDateTime keeps only the date and clock time,
            // which are compared with the current clock time in the configured zone.
            LocalDateTime reportDateTime = LocalDateTime.parse(reportTime, formatter);
            LocalDateTime currentDateTime = LocalDateTime.now(zoneId);

            if (reportDateTime.isAfter(currentDateTime)) {
                return "Error: impossible time, resulting time is in the future";
            }

            Duration duration = Duration.between(reportDateTime, currentDateTime);
            return buildDurationString(duration);
        } catch (Exception e) {
            return "Error: time parse error";
        }
    }

    private String buildDurationString(Duration duration) {
        long totalDays = duration.toDays();
        // Years count as 365 days and months as 30, so 400 days and 5 hours gives 1 year, 1 month,
        // 5 days, 5 hours.
        long remainingDays = totalDays % 365;
        long years = totalDays / 365;
        long months = remainingDays / 30;
        long days = remainingDays % 30;
        long hours = duration.toHours() % 24;
        long minutes = duration.toMinutes() % 60;
        long seconds = duration.getSeconds() % 60;

        StringBuilder result = new StringBuilder();
        appendDuration(result, years, "years");
        appendDuration(result, months, "months");
        appendDuration(result, days, "days");
        appendDuration(result, hours, "hours");
        appendDuration(result, minutes, "minutes");
        appendDuration(result, seconds, "seconds");

        // Every unit was zero, so less than one second has passed.
        if (result.length() == 0) {
            return getTimeString("just-now");
        }

        return result.toString().trim();
    }

    private void appendDuration(StringBuilder result, long value, String timeUnit) {
        if (value > 0) {
            result.append(value).append(" ").append(getTimeString(timeUnit)).append(" ");
        }
    }

    private String getTimeString(String format) {
        FileManager langManager = new FileManager(LeavesReports.getLangFile());
        return langManager.getString("time." + format);
    }
}
