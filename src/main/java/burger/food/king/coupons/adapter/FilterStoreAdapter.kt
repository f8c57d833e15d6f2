/*
 * Renders store names as checkable rows and records which stores the user picks. Each bind clears
 * the recycled row, re-ticks it if its name is in the caller's earlier choices, and then installs
 * a change listener. The listener mirrors every tick and untick into a private list, exposed by
 * getSelectedStores, and into the caller's list, which it edits in place.
 */
package burger.food.king.coupons.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import burger.food.king.coupons.R

class FilterStoreAdapter(private val mContext: Context, private val mStoreList: List<String>, private val mPrevSelectedStores: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedStores = ArrayList<String>()
    /**
     * Holds the name last restored or toggled; each time it is written, the list updates that
     * follow use it at once.
     */
    private var selectedItem: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_filters_row, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as ViewHolder
        val filter = mStoreList[position]
        // Concatenating with an empty string yields the filter's own text.
        viewHolder.filterName.text = "" + filter
        viewHolder.filterName.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        // A recycled row drops the listener and check of the filter it showed before.
        viewHolder.filterName.setOnCheckedChangeListener(null)
        viewHolder.filterName.isChecked = false
        // The listener must already be null at this point, or this reset would fire it and remove
        // the prior row's store from both lists.
        viewHolder.filterName.setTypeface(null, Typeface.NORMAL)

        // Rows ["A","B"] with earlier choices ["B"] bind as A plain and B ticked in bold, leaving
        // the private list as ["B"].
        if (mPrevSelectedStores != null && !mPrevSelectedStores.isEmpty()) {
            for (store in mPrevSelectedStores) {
                if (store == filter) {
                    viewHolder.filterName.isChecked = true
                    viewHolder.filterName.setTypeface(viewHolder.filterName.typeface, Typeface.BOLD)
                    selectedItem = filter
                    if (!selectedStores.contains(selectedItem!!)) {
                        selectedStores.add(selectedItem!!)
                    }
                }
            }
        }

        // Installed after the restore so that restoring a tick does not trigger it; ticking A then
        // makes both lists ["B","A"].
        viewHolder.filterName.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewHolder.filterName.setTypeface(viewHolder.filterName.typeface, Typeface.BOLD)
                selectedItem = filter
                selectedStores.add(selectedItem!!)
                if (!mPrevSelectedStores.contains(selectedItem!!)) {
                    // Editing the caller's list in place keeps the tick when the row is later
                    // rebound.
                    mPrevSelectedStores.add(selectedItem!!)
                }
            } else {
                viewHolder.filterName.setTypeface(null, Typeface.NORMAL)
                selectedItem = filter

                if (selectedStores.contains(selectedItem!!)) {
                    selectedStores.remove(selectedItem!!)
                }

                if (mPrevSelectedStores.contains(selectedItem!!)) {
                    mPrevSelectedStores.remove(selectedItem!!)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mStoreList.size
    }

    fun getSelectedStores(): List<String> {
        Log.e("Selected Stores ", "" + selectedStores.size)
        return selectedStores
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val filterName: AppCompatCheckBox

        init {
            filterName = itemView.findViewById(R.id.filterName)

        }
    }
}
