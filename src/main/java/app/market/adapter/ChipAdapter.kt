/*
 * Shows a row of image chips from URL strings and highlights one selected position. A tap only
 * reports the holder's current position to the callback. The highlight moves only when the caller
 * then calls setSelected, which rebinds the old and new positions.
 */
package app.market.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_chip.view.*
import com.valmebex.b2b.R
import app.cart.inflateView
import app.cart.loadImage

class ChipAdapter : RecyclerView.Adapter<ChipAdapter.ChipViewHolder>() {

    private var items: List<String> = emptyList()
    private var onItemSelected: ((Int) -> Unit)? = null
    private var selected: Int = 0

    class ChipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(url: String, isSelected: Boolean, onItemSelected: ((Int) -> Unit)?) {
            itemView.thumbnailView.loadImage(url, 256, 170)
            itemView.isSelected = isSelected
            itemView.setOnClickListener {
                onItemSelected?.invoke(bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        return ChipViewHolder(parent.inflateView(R.layout.item_chip))
    }

    fun setOnItemSelected(onItemSelected: ((Int) -> Unit)?) {
        this.onItemSelected = onItemSelected
    }

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Both old and new positions are notified before selected changes, but the rebind runs later,
     * so both rows see the new value. Passing the already selected position does nothing.
     */
    fun setSelected(position: Int) {
        if (selected != position) {
            notifyItemChanged(selected)
            notifyItemChanged(position)
            selected = position
        }
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        holder.bind(items[position], selected == position, onItemSelected)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
