/*
 * A generic adapter that inflates the same layout for every row and leaves all view filling to a
 * binder supplied by the caller. setItems replaces the list and redraws every row.
 */
package recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Inflates one layout per item and hands each item with its view to the binder; binding the last
 * item asks for more.
 */
class ItemAdapter<T>(private val layoutRes: Int) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

    private var items: List<T> = emptyList()
    private var itemBinder: ((T, View) -> Unit)? = null
    private var onLoadMore: (() -> Unit)? = null

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setItemBinder(binder: (T, View) -> Unit) {
        itemBinder = binder
    }

    fun setOnLoadMore(listener: () -> Unit) {
        onLoadMore = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // With no binder set, the row stays as it was inflated.
        itemBinder?.invoke(items[position], holder.itemView)
        // This fires every time the last row is bound, so the listener must ignore calls while a
        // load runs or after the end is reached. With 10 items it fires on position 9.
        if (position == items.size - 1) {
            onLoadMore?.invoke()
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
