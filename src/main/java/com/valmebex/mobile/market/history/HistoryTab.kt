/*
 * Names the two history pages, order then deposit.
 */
package com.valmebex.mobile.market.history

enum class HistoryTab {
    ORDER,
    DEPOSIT,
}

typealias HistoryType = HistoryTab
