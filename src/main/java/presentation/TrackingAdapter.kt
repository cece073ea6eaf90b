/*
 * Shows an order's tracking as a single list. Position 0 is a header with the courier, tracking
 * number and status, and each later position is one tracking event. Layout resource ids also serve
 * as view types, so onCreateViewHolder inflates the id it receives and picks the holder from it.
 * Nothing appears until setInfo runs, because getItemCount returns 0 while info is null.
 */
package presentation

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cart.inflateView
import app.cart.setVisibleIf
import com.valmebex.b2b.R
import com.valmebex.mobile.market.model.OrderTracking
import com.valmebex.mobile.market.model.OrderTrackingInfo
import kotlinx.android.synthetic.main.item_tracking_event.view.*
import kotlinx.android.synthetic.main.item_tracking_header.view.*

/**
 * A header row with the courier, tracking number and status, then one row per tracking event.
 */
class TrackingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var info: OrderTrackingInfo? = null
    private var events: List<OrderTracking> = emptyList()

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(info: OrderTrackingInfo) {
            val context = itemView.context
            // Missing header fields become empty strings inside the formatted labels, so a label
            // still shows with no value.
            itemView.courierView.text = context.getString(R.string.tracking_courier, info.courierName.orEmpty())
            itemView.trackingNumberView.text = context.getString(R.string.tracking_number, info.trackingNumber.orEmpty())
            itemView.trackingStatusView.text = context.getString(R.string.tracking_status, info.status.orEmpty())
        }
    }

    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(event: OrderTracking) {
            itemView.eventDateView.text = event.dateString
            itemView.eventStatusView.text = event.status
            itemView.eventLocationView.text = event.currentLocation
            itemView.eventPhoneView.text = event.phoneNumber
            // The phone row is hidden when the number is null or blank.
            itemView.eventPhoneView.setVisibleIf(!event.phoneNumber.isNullOrBlank())
        }
    }

    fun setInfo(info: OrderTrackingInfo) {
        this.info = info
        // A null trackingDetails becomes an empty list, which leaves only the header: one item.
        events = info.trackingDetails.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        if (position == 0) R.layout.item_tracking_header else R.layout.item_tracking_event

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateView(viewType)
        return if (viewType == R.layout.item_tracking_header) HeaderViewHolder(view) else EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Event positions are shifted by one for the header, so position 3 reads events[2].
        when (holder) {
            is HeaderViewHolder -> info?.let { holder.bind(it) }
            is EventViewHolder -> holder.bind(events[position - 1])
        }
    }

    // Example: info with 4 events gives 5 items, with the header at 0 and the events at 1 to 4.
    override fun getItemCount(): Int = if (info == null) 0 else events.size + 1
}
