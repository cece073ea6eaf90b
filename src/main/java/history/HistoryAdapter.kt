/*
 * Turns history entries into a RecyclerView list of date headers and entry rows. submitItems sorts
 * the entries newest first and adds a header whenever the formatted date changes. It stores the
 * rows in items, which the view-type, create and bind methods all read by position. Each entry
 * row's holder picks the order or deposit layout from the entry's type, and binding invokes the
 * click and end-reached callbacks that the host sets.
 */
package history

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cart.DateFormatter
import app.cart.formatPrice
import app.cart.hide
import app.cart.setVisibleIf
import app.cart.show
import com.valmebex.mobile.market.history.HistoryType
import com.valmebex.mobile.market.model.HistoryItem
import databinding.ItemHistoryBinding
import databinding.ItemHistoryDateBinding
import com.valmebex.b2b.R

class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {
    private var onItemClickListener: ((HistoryItem) -> Unit)? = null
    private var onEndReachedListener: (() -> Unit)? = null
    /**
     * Flattened rows in display order. The list is replaced on every submitItems call, so
     * positions only hold for the latest submission.
     */
    private var items: MutableList<ListItem> = mutableListOf()

    companion object {
        // Row kinds stored in ListItem.viewType. onCreateViewHolder treats any value other than
        // TYPE_DATE as an entry row.
        const val TYPE_DATE = 0
        const val TYPE_ITEM = 1
    }

    // Newest items first
    class DateComparator : Comparator<HistoryItem> {
        override fun compare(o1: HistoryItem, o2: HistoryItem): Int {
            // Swapping the arguments reverses the natural order, so an entry created later sorts
            // before an earlier one.
            return compareValues(o2.createdDate, o1.createdDate)
        }
    }

    abstract class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: ListItem, listener: ((HistoryItem) -> Unit)?)
    }

    class DateHeaderViewHolder(itemBinding: ItemHistoryDateBinding) : HistoryViewHolder(itemBinding.root) {
        override fun bind(item: ListItem, listener: ((HistoryItem) -> Unit)?) {
            // The root view itself is cast, so the date layout's root must be a TextView or this
            // throws ClassCastException.
            val tvDate = itemView as TextView
            tvDate.text = item.dateString ?: ""
        }
    }

    class OrderViewHolder(private val itemBinding: ItemHistoryBinding) :
        HistoryViewHolder(itemBinding.root) {
        override fun bind(item: ListItem, listener: ((HistoryItem) -> Unit)?) {
            val history = item.historyItem
            // Only entries typed ORDER get a price, a status and click handling. Deposits and a
            // null entry fall to the other branch.
            if (history != null && history.type == HistoryType.ORDER) {
                itemBinding.tvTotalPrice.text = history.totalPrice.formatPrice()
                itemBinding.offlineMarketView.setVisibleIf(history.isOfflineMarket)
                itemBinding.statusView.text = history.localizedStatus
                itemBinding.statusView.show()
                itemBinding.tvTime.text = DateFormatter.formatTime(history.createdDate)
                itemBinding.tvTitle.text = itemView.context.getText(R.string.orderTitle)
                itemView.setOnClickListener { listener?.invoke(history) }
            } else {
                // Recycled holders may have shown an order, so the status and offline views are
                // hidden and its click listener dropped explicitly here.
                itemBinding.statusView.hide()
                itemView.setOnClickListener(null)
                itemBinding.offlineMarketView.hide()
                itemBinding.tvTime.text = DateFormatter.formatTime(history?.createdDate)
                itemBinding.tvTotalPrice.text = history?.amount.formatPrice()
                itemBinding.tvTitle.text = itemView.context.getText(R.string.depositTitle)
            }
        }
    }

    data class ListItem(
        val viewType: Int,
        val dateString: String? = null,
        val historyItem: HistoryItem? = null,
    )

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(items[position], onItemClickListener)
        /**
         * This fires whenever the last row is bound, including rebinds of that row, so the
         * listener may be called more than once per page.
         */
        if (position == items.lastIndex) onEndReachedListener?.invoke()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_DATE) {
            DateHeaderViewHolder(ItemHistoryDateBinding.inflate(inflater, parent, false))
        } else {
            OrderViewHolder(ItemHistoryBinding.inflate(inflater, parent, false))
        }
    }

    // A date header precedes each group of items sharing the same formatted date
    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(data: List<HistoryItem>) {
        // Each call rebuilds every row from data alone, so the list passed in must hold every
        // entry to show, not just a new page.
        items = mutableListOf()
        var currentDate: String? = null
        data.sortedWith(DateComparator()).forEachIndexed { index, item ->
            val date = item.createdDate
            // The first entry always opens with a header. The check below then finds the same date
            // and adds no second header.
            if (index == 0) {
                currentDate = DateFormatter.formatDate(date)
                items.add(ListItem(TYPE_DATE, currentDate))
            }
            val dateString = DateFormatter.formatDate(date)
            // Example: entries on days B, B and A, newest first, yield header B, entry, entry,
            // header A, entry.
            if (currentDate != dateString) {
                items.add(ListItem(TYPE_DATE, dateString))
                currentDate = dateString
            }
            items.add(ListItem(TYPE_ITEM, historyItem = item))
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ((HistoryItem) -> Unit)?) {
        onItemClickListener = listener
    }

    fun setOnEndReachedListener(listener: (() -> Unit)?) {
        onEndReachedListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }
}
