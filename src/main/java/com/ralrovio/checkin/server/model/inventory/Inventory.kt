package com.ralrovio.checkin.server.model.inventory

/**
 * Constant names are in mixed case, unlike InventoryCategoryPart, and name() returns them as
 * written.
 */
enum class InventoryCategory {
    Parts,
    Accessories,
    Services,
}

/** A section of the parts inventory; [dbValue] is the section name as stored. */
enum class InventoryCategoryPart(val dbValue: String) {
    ALL_PARTS("all_parts"),
    BACK_GLASSES("back_glasses"),
    BATTERIES("batteries"),
    CAMERAS("cameras"),
    CHARGING_PORTS("charging_ports"),
    SCREENS("screens"),
    SMALL_PARTS("small_parts"),
}
