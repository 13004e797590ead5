/*
 * Produces a localized elapsed-time phrase for a report timestamp string. formatTime reads the
 * timezone from the plugin config, parses the timestamp and rejects times after now;
 * buildDurationString breaks the elapsed time into calendar-like units, and appendDuration writes
 * each nonzero unit followed by its label from the language file.
 */
package obrador.Utils;

import obrador.LeavesReports;
import obrador.Managers.FileManager;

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
        // A missing or invalid timezone setting throws outside the try block instead of giving an
        // error string.
        ZoneId zoneId = ZoneId.of(Objects.requireNonNull(plugin.getConfig().getString("timezone")));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.M.yy | HH:mm:ss | z").withZone(zoneId);

        try {
            LocalDateTime reportDateTime = LocalDateTime.parse(reportTime, formatter);
            LocalDateTime currentDateTime = LocalDateTime.now(zoneId);

            if (reportDateTime.isAfter(currentDateTime)) {
                return "Error: impossible time, resulting time is in the future";
            }

            Duration duration = Duration.between(reportDateTime, currentDateTime);
            return buildDurationString(duration);
        } catch (Exception e) {
            // Any parse failure, such as text not matching the pattern, becomes this fixed English
            // message, not a language-file string.
            return "Error: time parse error";
        }
    }

    private String buildDurationString(Duration duration) {
        long totalDays = duration.toDays();
        // Approximate calendar of 365-day years and 30-day months: a 95-day gap gives 3 months and
        // 5 days.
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

        if (result.length() == 0) {
            return getTimeString("just-now");
        }

        // Each appended unit ends with a space, and trim removes the one after the last unit.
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
