/*
 * Serves the reports command as a paged chest menu of stored reports and handles clicks inside
 * that menu. onCommand either clears reports or calls openReportsMenu, which records the player's
 * page, reads one page of rows newest first into the inner slots, and puts back and forward
 * buttons in slots 18 and 26. Opening any inventory fires onInventoryOpen; when the title matches
 * the menu, a repeating task rewrites the report items from the database until the view changes.
 * Clicks in the menu are cancelled, configured click types change a report's status through the id
 * tagged on its item, and slots 18 and 26 reopen the menu on another page.
 */
package obrador.Commands;

import obrador.Enums.LoggerType;
import obrador.LeavesReports;
import obrador.Managers.DatabaseManager;
import obrador.Managers.FileManager;
import obrador.Managers.LoggerManager;
import obrador.Managers.TimeManager;
import obrador.Utils.DefaultUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.tags.ItemTagType;
import org.jetbrains.annotations.NotNull;

public class ReportsCommand implements CommandExecutor, Listener {
    /**
     * Used as the owner for the scheduler task, the TimeManager instances and the report id key.
     */
    public LeavesReports plugin;
    /**
     * Bound to the "reports" table name, shared by the menu, paging check, refresh task, status
     * change and clear.
     */
    private final DatabaseManager reportDatabaseManager;
    // Each player's page, shared by the command's and the listener's instances
    private static final Map<UUID, Integer> currentPages = new HashMap<>();
    /**
     * Five rows of nine slots.
     */
    private static final int MENU_SIZE = 45;
    /**
     * The left and right columns of each row (for example 0 and 8, 9 and 17), leaving 35 slots for
     * reports; 18 and 26 also hold the navigation buttons.
     */
    private static final int[] EXCLUDED_SLOTS = { 0, 8, 9, 17, 18, 26, 27, 35, 36, 44 };
    /**
     * Tag key that stores the report_id on each report item, so a click can map the item back to
     * its database row.
     */
    private final NamespacedKey reportIdNamespacedKey;

    public ReportsCommand(LeavesReports plugin) {
        this.plugin = plugin;
        this.reportDatabaseManager = new DatabaseManager("reports");
        this.reportIdNamespacedKey = new NamespacedKey(plugin, "report-id");
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        // Returning false lets Bukkit show the command's usage text.
        if (!command.getName().equalsIgnoreCase("reports"))
            return false;

        if (!(sender instanceof Player)) {
            DefaultUtils.handleNonPlayer(sender);
            return true;
        }

        Player player = (Player) sender;

        // The umbrella permission "leavesreports.commands" grants every command checked here.
        if (!player.hasPermission("leavesreports.commands.reports") && !player.hasPermission("leavesreports.commands")) {
            DefaultUtils.handleNoPermissions(sender);
            return true;
        }

        // Without the clear permission, "clear" is not handled here and the player simply gets the
        // menu on page 0.
        if (args.length == 1 && args[0].equalsIgnoreCase("clear")
                && (player.hasPermission("leavesreports.commands.reports.clear")
                        || player.hasPermission("leavesreports.commands"))) {

            FileManager langManager = new FileManager(LeavesReports.getLangFile());

            String clearReportsMsg = langManager.getColoredString("strings.commands.reports.clear.success");

            // The success message is sent after clearReports returns, whatever that call did.
            reportDatabaseManager.clearReports(sender);

            player.sendMessage(clearReportsMsg);
            return true;
        }

        openReportsMenu(player, 0);

        return true;
    }

    // MAIN ================
    private void openReportsMenu(Player player, int page) {
        // Stored before openInventory so onInventoryOpen, fired by that call, reads the page just
        // opened.
        currentPages.put(player.getUniqueId(), page);
        FileManager reportMenuManager = new FileManager(LeavesReports.getMenuFile());

        Inventory reportsMenu = Bukkit.createInventory(null, MENU_SIZE,
                reportMenuManager.getColoredString("reports-menu.menu-title"));

        TimeManager timeManager = new TimeManager(plugin);

        // The connection is closed by try-with-resources; a null connection returns before any
        // menu is shown, while an SQLException still opens the menu with whatever was filled.
        try (Connection connection = reportDatabaseManager.connect()) {
            if (connection == null) {
                LoggerManager.Console(LoggerType.ERROR, "Failed to establish a database connection", true);
                return;
            }

            // 45 - 10 gives 35 rows per page; page 2 therefore skips 70 rows and reads rows 71 to
            // 105.
            int reportsPerPage = MENU_SIZE - EXCLUDED_SLOTS.length;
            int offset = page * reportsPerPage;

            String selectQuery = "SELECT * FROM reports ORDER BY report_time DESC LIMIT ? OFFSET ?";
            try (PreparedStatement preparedStatement = connection.prepareStatement(selectQuery)) {
                preparedStatement.setInt(1, reportsPerPage);
                preparedStatement.setInt(2, offset);

                try (ResultSet resultSet = preparedStatement.executeQuery()) {

                    populateMenuWithReports(reportsMenu, reportMenuManager, timeManager, resultSet, player);
                    addNavigationButtons(reportsMenu, reportMenuManager);

                }
            }
        } catch (SQLException e) {
            LoggerManager.Console(LoggerType.ERROR, "Error occurred while retrieving reports: " + e.getMessage(), true);
        }

        player.openInventory(reportsMenu);
    }

    private void populateMenuWithReports(Inventory reportsMenu, FileManager reportMenuManager,
            TimeManager timeManager, ResultSet resultSet, Player player) throws SQLException {
        List<Integer> occupiedSlots = new ArrayList<>();

        // Each row scans slots from 0 and takes the first inner slot not yet used; rows the player
        // may not see take no slot, so a player without the "see" permission may get fewer than 35
        // items even on a full page.
        while (resultSet.next()) {
            for (int slot = 0; slot < MENU_SIZE; slot++) {
                if (!isExcludedSlot(slot)) {
                    if (player.hasPermission("leavesreports.reports.see")
                            || resultSet.getString("report_sender").equals(player.getName())) {
                        ItemStack reportItem = createReportItem(resultSet, reportMenuManager, timeManager);
                        // A null item (bad material) places nothing, and the scan moves on to the
                        // next row after the last slot.
                        if (reportItem != null && !occupiedSlots.contains(slot)) {
                            reportsMenu.setItem(slot, reportItem);
                            occupiedSlots.add(slot);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void addNavigationButtons(Inventory reportsMenu, FileManager reportMenuManager) {
        // createButtonItem may return null, which leaves that slot empty.
        ItemStack backBtnItem = createButtonItem(reportMenuManager, "back-btn-item");
        ItemStack forwardBtnItem = createButtonItem(reportMenuManager, "forward-btn-item");
        reportsMenu.setItem(18, backBtnItem);
        reportsMenu.setItem(26, forwardBtnItem);
    }

    // HELPER
    private boolean isExcludedSlot(int slot) {
        for (int excludedSlot : EXCLUDED_SLOTS) {
            if (slot == excludedSlot) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads one row's columns, builds the configured item with placeholders filled, and tags it
     * with the report id; returns null when the configured material is not a valid Material name.
     */
    private ItemStack createReportItem(ResultSet resultSet, FileManager reportMenuManager, TimeManager timeManager)
            throws SQLException {
        int reportId = resultSet.getInt("report_id");
        String reportSenderName = resultSet.getString("report_sender");
        String reportWorldName = resultSet.getString("report_world_name");
        String suspectPlayerName = resultSet.getString("player_name");
        String reportReason = resultSet.getString("reason");
        String reportTimeFormatted = resultSet.getString("report_time");
        String reportStatus = resultSet.getString("report_status");

        // STATUSES
        String coloredReportStatus = reportMenuManager
                .getColoredString("reports-menu.status.strings." + reportStatus);

        // REPORT ITEM
        Material itemMaterial = parseMaterial(reportMenuManager.getString("reports-menu.report-item.material"));
        String itemNameTemplate = reportMenuManager.getColoredString("reports-menu.report-item.name");
        List<String> itemLoreTemplate = reportMenuManager.getColoredList("reports-menu.report-item.lore");

        if (itemMaterial == null) {
            LoggerManager.Console(LoggerType.WARN, "Incorrect material in reports-menu-template-en.yml", true);
            return null;
        }

        ItemStack reportItem = new ItemStack(itemMaterial);
        ItemMeta itemMeta = reportItem.getItemMeta();
        if (itemMeta != null) {
            String itemName = replacePlaceholders(itemNameTemplate, reportSenderName, suspectPlayerName,
                    reportReason, reportWorldName, coloredReportStatus, reportTimeFormatted,
                    timeManager, reportId);
            itemMeta.setDisplayName(itemName);

            List<String> lore = replacePlaceholders(itemLoreTemplate, reportSenderName, suspectPlayerName,
                    reportReason, reportWorldName, coloredReportStatus, reportTimeFormatted,
                    timeManager, reportId);
            itemMeta.setLore(lore);

            // This tag is what changeReportStatus reads back after a click.
            itemMeta.getCustomTagContainer().setCustomTag(reportIdNamespacedKey, ItemTagType.INTEGER, reportId);

            reportItem.setItemMeta(itemMeta);
        }

        return reportItem;
    }

    /**
     * Fills every %...% placeholder in one template string from a report row.
     */
    private String replacePlaceholders(String text, String reportSenderName, String suspectPlayerName,
            String reportReason, String reportWorldName, String reportStatus,
            String reportTimeFormatted, TimeManager timeManager, int reportId) {
        // report_time must hold at least three "|"-separated parts; for "D | T | Z" the trimmed
        // parts become date "D", time "T" and timezone "Z", while %report-time-formated% gets the
        // whole unsplit value.
        String[] reportTimeParts = reportTimeFormatted.split("\\|");
        String reportDate = reportTimeParts[0].trim();
        String reportTime = reportTimeParts[1].trim();
        String reportTimeZone = reportTimeParts[2].trim();
        // formatTime receives the full stored string, not its parts.
        String reportBackTime = timeManager.formatTime(reportTimeFormatted);

        return text
                .replace("%reporter%", reportSenderName)
                .replace("%suspect%", suspectPlayerName)
                .replace("%reason%", reportReason)
                .replace("%world%", reportWorldName)
                .replace("%status%", reportStatus)
                .replace("%report-time-formated%", reportTimeFormatted)
                .replace("%report-time%", reportTime)
                .replace("%report-date%", reportDate)
                .replace("%report-back-time%", reportBackTime)
                .replace("%report-timezone%", reportTimeZone)
                .replace("%report-id%", String.valueOf(reportId));
    }

    /**
     * Applies the single-string version to each lore line in order, returning a new list.
     */
    private List<String> replacePlaceholders(List<String> textList, String reportSenderName, String suspectPlayerName,
            String reportReason, String reportWorldName, String reportStatus,
            String reportTimeFormatted, TimeManager timeManager, int reportId) {
        List<String> replacedList = new ArrayList<>();
        for (String text : textList) {
            replacedList.add(replacePlaceholders(text, reportSenderName, suspectPlayerName,
                    reportReason, reportWorldName, reportStatus, reportTimeFormatted,
                    timeManager, reportId));
        }
        return replacedList;
    }

    /**
     * Builds a navigation button from the config section "reports-menu.<buttonKey>"; custom model
     * data is applied only when the config returns a value.
     */
    private ItemStack createButtonItem(FileManager reportMenuManager, String buttonKey) {
        Material buttonMaterial = parseMaterial(reportMenuManager.getString("reports-menu." + buttonKey + ".material"));
        String buttonName = reportMenuManager.getColoredString("reports-menu." + buttonKey + ".name");
        List<String> buttonLore = reportMenuManager.getColoredList("reports-menu." + buttonKey + ".lore");
        Integer buttonCustomModelData = reportMenuManager.getInt("reports-menu." + buttonKey + ".custom-model-data");

        if (buttonMaterial == null) {
            LoggerManager.Console(LoggerType.WARN, "Button material not found in reports-menu-template-en.yml", true);
            return null;
        }

        ItemStack buttonItem = new ItemStack(buttonMaterial);
        ItemMeta buttonMeta = buttonItem.getItemMeta();
        if (buttonMeta != null) {
            buttonMeta.setDisplayName(buttonName);
            buttonMeta.setLore(buttonLore);
            if (buttonCustomModelData != null)
                buttonMeta.setCustomModelData(buttonCustomModelData);
            buttonItem.setItemMeta(buttonMeta);
        }

        return buttonItem;
    }

    private Material parseMaterial(String materialName) {
        try {
            // Upper-casing lets the config write names like "paper"; an unknown name is logged and
            // yields null.
            return Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            LoggerManager.Console(LoggerType.ERROR, "Invalid button material: " + materialName, true);
            return null;
        }
    }

    /**
     * True when at least one row exists at this page's offset, e.g. page 1 checks rows from offset
     * 35; a missing connection or SQL error returns false, which disables the forward button.
     */
    private boolean hasReportsOnPage(int page) {
        try (Connection connection = reportDatabaseManager.connect()) {
            if (connection == null) {
                LoggerManager.Console(LoggerType.ERROR, "Failed to establish a database connection", true);
                return false;
            }

            int reportsPerPage = MENU_SIZE - EXCLUDED_SLOTS.length;
            int offset = page * reportsPerPage;

            String selectQuery = "SELECT * FROM reports LIMIT ? OFFSET ?";
            try (PreparedStatement preparedStatement = connection.prepareStatement(selectQuery)) {
                preparedStatement.setInt(1, reportsPerPage);
                preparedStatement.setInt(2, offset);

                try (ResultSet resultSet = preparedStatement.executeQuery()) {
                    return resultSet.next();
                }
            }
        } catch (SQLException e) {
            LoggerManager.Console(LoggerType.ERROR,
                    "Error occurred while checking reports on the next page: " + e.getMessage(),
                    true);

            return false;
        }
    }

    /**
     * Runs on every inventory open; the title check keeps the refresh limited to the reports menu.
     */
    private void updateReportsItem(int page, InventoryView openInventory, Player player) {
        FileManager reportMenuManager = new FileManager(LeavesReports.getMenuFile());
        String menuTitle = reportMenuManager.getColoredString("reports-menu.menu-title");

        if (openInventory.getTitle().equals(menuTitle)) {
            // Refresh the report items of the open menu every second, until the player closes it
            Bukkit.getScheduler().runTaskTimer(plugin, task -> {
                // Compares the view object itself, so reopening the menu on another page stops the
                // old task and the new open event starts a fresh one.
                if (player.getOpenInventory() != openInventory) {
                    task.cancel();
                    return;
                }

                try (Connection connection = reportDatabaseManager.connect()) {
                    if (connection == null) {
                        LoggerManager.Console(LoggerType.ERROR, "Failed to establish a database connection", true);
                        return;
                    }

                    // Same page size and ordering as openReportsMenu, so the refresh walks the
                    // same rows that filled the menu.
                    int reportsPerPage = MENU_SIZE - EXCLUDED_SLOTS.length;
                    int offset = page * reportsPerPage;

                    String selectQuery = "SELECT * FROM reports ORDER BY report_time DESC LIMIT ? OFFSET ?";
                    try (PreparedStatement preparedStatement = connection.prepareStatement(selectQuery)) {
                        preparedStatement.setInt(1, reportsPerPage);
                        preparedStatement.setInt(2, offset);

                        try (ResultSet resultSet = preparedStatement.executeQuery()) {
                            // Slots advance in the same order the menu was filled: the 1st visible
                            // row goes to slot 1, the 7th to slot 7, the 8th skips 8 and 9 and
                            // lands on slot 10.
                            int slot = 0;

                            while (resultSet.next() && slot < MENU_SIZE) {
                                while (isExcludedSlot(slot)) {
                                    slot++;
                                }

                                if (slot >= MENU_SIZE)
                                    break;

                                if (player.hasPermission("leavesreports.reports.see")
                                        || resultSet.getString("report_sender").equals(player.getName())) {
                                    ItemStack currentItem = openInventory.getItem(slot);

                                    // Only existing items are rewritten, so empty slots stay
                                    // empty; if new reports arrive, each slot shows whichever row
                                    // is now at that position.
                                    if (currentItem != null && currentItem.hasItemMeta()) {
                                        ItemMeta itemMeta = currentItem.getItemMeta();
                                        if (itemMeta != null) {
                                            updateItem(resultSet, itemMeta, currentItem, reportMenuManager, plugin);
                                        }
                                    }
                                    // The slot moves only for rows this player may see, matching
                                    // how populateMenuWithReports skipped hidden rows.
                                    slot++;
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }, 0, 20);
        }
    }

    /**
     * Rewrites name, lore and id tag of an existing item in place from the current row, using the
     * same templates as createReportItem but keeping the item's material.
     */
    private void updateItem(ResultSet resultSet, ItemMeta itemMeta, ItemStack currentItem,
            FileManager reportMenuManager, LeavesReports plugin) throws SQLException {
        TimeManager timeManager = new TimeManager(plugin);

        String reportSenderName = resultSet.getString("report_sender");
        String suspectPlayerName = resultSet.getString("player_name");
        String reportReason = resultSet.getString("reason");
        String reportWorldName = resultSet.getString("report_world_name");
        String reportTimeFormatted = resultSet.getString("report_time");
        String reportStatus = resultSet.getString("report_status");

        // STATUSES
        String coloredReportStatus = reportMenuManager
                .getColoredString("reports-menu.status.strings." + reportStatus);

        // REPORT ITEM
        String itemNameTemplate = reportMenuManager.getColoredString("reports-menu.report-item.name");
        List<String> itemLoreTemplate = reportMenuManager.getColoredList("reports-menu.report-item.lore");

        String itemName = replacePlaceholders(itemNameTemplate, reportSenderName, suspectPlayerName,
                reportReason, reportWorldName, coloredReportStatus, reportTimeFormatted,
                timeManager, resultSet.getInt("report_id"));
        itemMeta.setDisplayName(itemName);

        List<String> lore = replacePlaceholders(itemLoreTemplate, reportSenderName, suspectPlayerName,
                reportReason, reportWorldName, coloredReportStatus, reportTimeFormatted,
                timeManager, resultSet.getInt("report_id"));
        itemMeta.setLore(lore);
        itemMeta.getCustomTagContainer().setCustomTag(reportIdNamespacedKey, ItemTagType.INTEGER,
                resultSet.getInt("report_id"));

        currentItem.setItemMeta(itemMeta);
    }

    /**
     * Slot 18 goes back only when not on page 0; slot 26 goes forward only when hasReportsOnPage
     * finds rows on the next page; other slots do nothing here.
     */
    private void handleInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        int currentPage = currentPages.getOrDefault(player.getUniqueId(), 0);

        if (event.getRawSlot() == 18 && currentPage > 0) {
            currentPage--;
            openReportsMenu(player, currentPage);
        } else if (event.getRawSlot() == 26 && hasReportsOnPage(currentPage + 1)) {
            currentPage++;
            openReportsMenu(player, currentPage);
        }
    }

    /**
     * Items without the report id tag, such as buttons, are ignored; the item itself is not
     * redrawn here and gets the new status on the next refresh tick.
     */
    private void changeReportStatus(Player player, ItemStack item, boolean changeToNext) {
        ItemMeta itemMeta = item.getItemMeta();

        if (itemMeta.getCustomTagContainer().hasCustomTag(reportIdNamespacedKey, ItemTagType.INTEGER)) {
            Integer reportId = itemMeta.getCustomTagContainer().getCustomTag(reportIdNamespacedKey,
                    ItemTagType.INTEGER);

            try {
                reportDatabaseManager.updateReportStatus(reportId, changeToNext);
            } catch (Exception error) {
                error.printStackTrace();
                // On failure the menu is closed so the player does not keep clicking a stale view.
                player.closeInventory();
                player.sendMessage("Cannot change report status. See more in console...");
            }
        }
    }

    // EVENTS ==============
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        FileManager reportMenuManager = new FileManager(LeavesReports.getMenuFile());

        InventoryView openInventory = event.getView();
        Inventory clickedInventory = event.getClickedInventory();

        // Click types are compared as ClickType names, for example "LEFT" or "SHIFT_RIGHT".
        String menuTitle = reportMenuManager.getColoredString("reports-menu.menu-title");
        String nextStatusClickType = reportMenuManager.getString("reports-menu.status.next-status-click-type");
        String backStatusClickType = reportMenuManager.getString("reports-menu.status.back-status-click-type");

        // Status changes run only when both configured click types pass isCorrectClickType.
        if (openInventory.getTitle().equals(menuTitle)
                && DefaultUtils.isCorrectClickType(nextStatusClickType)
                && DefaultUtils.isCorrectClickType(backStatusClickType)) {
            // If both click types are configured the same, the click counts as "next".
            boolean changeToNext = event.getClick().toString().equals(nextStatusClickType);

            if (event.getClick().toString().equals(backStatusClickType)
                    || event.getClick().toString().equals(nextStatusClickType)) {
                // Excluded slots are skipped, so status clicks on the navigation buttons do not
                // reach changeReportStatus.
                if (!isExcludedSlot(event.getRawSlot()) && event.getCurrentItem() != null)
                    changeReportStatus((Player) event.getWhoClicked(), event.getCurrentItem(), changeToNext);
            }
        }

        // Any click while the menu is open, including in the player's own inventory, is cancelled
        // so items cannot be taken; page buttons are then handled.
        if (clickedInventory != null
                && event.getView().getTitle().equals(reportMenuManager.getColoredString("reports-menu.menu-title"))) {
            event.setCancelled(true);
            handleInventoryClick(event);
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        InventoryView openInventory = event.getView();

        // Players who never opened the menu fall back to page 0; the title check inside
        // updateReportsItem ignores other inventories.
        updateReportsItem(currentPages.getOrDefault(event.getPlayer().getUniqueId(), 0), openInventory,
                (Player) event.getPlayer());
    }
}
