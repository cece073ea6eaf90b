/*
 * View contract for the history screen, a paged list of HistoryItem.
 */
package history

import com.valmebex.mobile.market.model.HistoryItem
import paging.BaseListView

interface HistoryView : BaseListView<HistoryItem>
