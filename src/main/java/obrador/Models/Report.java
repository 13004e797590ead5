/*
 * A mutable holder for one report's data, with a getter and setter per field. Its only logic turns
 * the raw status into a colored display string through the menu file, and toString renders most
 * fields on one line.
 */
package obrador.Models;

import obrador.LeavesReports;
import obrador.Managers.FileManager;

public class Report {
    private int reportId;
    private String reportSenderName;
    private String reportedPlayerName;
    private String reportReason;
    /**
     * Kept as plain text, not a date type; no format is checked here.
     */
    private String reportTime;
    private String reportWorldName;
    /**
     * Free text that also becomes the last segment of a menu-file key, so it needs a matching key
     * under reports-menu.status.strings to show colored.
     */
    private String reportStatus;

    public Report(int reportId, String reportSenderName, String reportedPlayerName, String reportReason, String reportTime, String reportWorldName, String reportStatus) {
        this.reportId = reportId;
        this.reportSenderName = reportSenderName;
        this.reportedPlayerName = reportedPlayerName;
        this.reportReason = reportReason;
        this.reportTime = reportTime;
        this.reportWorldName = reportWorldName;
        this.reportStatus = reportStatus;
    }

    public int getReportId() {
        return reportId;
    }

    public String getReportSenderName() {
        return reportSenderName;
    }

    public String getReportedPlayerName() {
        return reportedPlayerName;
    }

    public String getReportReason() {
        return reportReason;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getReportWorldName() {
        return reportWorldName;
    }

    public String getReportStatus() {
        return reportStatus;
    }

    /**
     * Builds a new FileManager for the menu file on every call. For status "open" the key read is
     * reports-menu.status.strings.open; a null status turns into the literal suffix "null".
     */
    public String getColoredReportStatus() {
        FileManager reportMenuManager = new FileManager(LeavesReports.getMenuFile());
        String currentStatus = this.getReportStatus();

        // If status is not defined, return status like in database.
        String coloredStatus = reportMenuManager.getColoredString("reports-menu.status.strings." + currentStatus);

        if (coloredStatus == null) {
            return currentStatus;
        } else {
            return coloredStatus;
        }
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public void setReportSenderName(String reportSenderName) {
        this.reportSenderName = reportSenderName;
    }

    public void setReportedPlayerName(String reportedPlayerName) {
        this.reportedPlayerName = reportedPlayerName;
    }

    public void setReportReason(String reportReason) {
        this.reportReason = reportReason;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setReportWorldName(String reportWorldName) {
        this.reportWorldName = reportWorldName;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    @Override
    public String toString() {
        return "Report{" +
                "reportId=" + reportId +
                ", reportSenderName='" + reportSenderName + '\'' +
                ", reportedPlayerName='" + reportedPlayerName + '\'' +
                ", reportReason='" + reportReason + '\'' +
                ", reportTime='" + reportTime + '\'' +
                ", reportStatus=" + reportStatus +
                '}';
    }
}
