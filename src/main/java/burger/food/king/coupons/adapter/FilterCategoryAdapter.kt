/*
 * Shows each string of a list as a checkbox row and tracks which ones are ticked. Binding a row
 * restores its tick from the caller's list of earlier choices, then attaches a listener that keeps
 * two lists in step: a private one, read back through getSelectedCategories, and the caller's own
 * list, which is edited in place. Ticked rows are drawn bold and unticked rows in the normal face.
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

class FilterCategoryAdapter(private val mContext: Context, private val mStoreList: List<String>, private val mPrevSelectedCategories: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedCategories = ArrayList<String>()
    private var selectedItem: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_filters_row, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as ViewHolder
        val filter = mStoreList[position]
        viewHolder.filterName.text = filter
        viewHolder.filterName.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        // A recycled row drops the listener and check of the filter it showed before.
        viewHolder.filterName.setOnCheckedChangeListener(null)
        // Removing the listener first is what makes this reset quiet: if the listener were still
        // attached, unchecking here would fire it and strip the previous row's filter from both
        // lists.
        viewHolder.filterName.isChecked = false
        viewHolder.filterName.setTypeface(null, Typeface.NORMAL)


        // With earlier choices ["A"] and rows ["A","B"], row A binds ticked and bold and the
        // private list becomes ["A"], while B stays plain.
        if (mPrevSelectedCategories != null && !mPrevSelectedCategories.isEmpty()) {
            for (category in mPrevSelectedCategories) {
                if (category == filter) {
                    viewHolder.filterName.isChecked = true
                    viewHolder.filterName.setTypeface(viewHolder.filterName.typeface, Typeface.BOLD)
                    selectedItem = filter
                    if (!selectedCategories.contains(selectedItem!!)) {
                        selectedCategories.add(selectedItem!!)
                    }
                }
            }
        }

        // Attached only after the restore above, so restoring a tick does not run it; continuing
        // the example, ticking B makes both lists ["A","B"].
        viewHolder.filterName.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewHolder.filterName.setTypeface(viewHolder.filterName.typeface, Typeface.BOLD)
                selectedItem = filter
                selectedCategories.add(selectedItem!!)
                // Because the caller's list is edited in place, a tick survives the row being
                // scrolled away and rebound.
                if (!mPrevSelectedCategories.contains(selectedItem!!)) {
                    mPrevSelectedCategories.add(selectedItem!!)
                }
            } else {
                viewHolder.filterName.setTypeface(null, Typeface.NORMAL)
                selectedItem = filter

                if (selectedCategories.contains(selectedItem!!)) {
                    selectedCategories.remove(selectedItem!!)
                }

                if (mPrevSelectedCategories.contains(selectedItem!!)) {
                    mPrevSelectedCategories.remove(selectedItem!!)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mStoreList.size
    }

    fun getSelectedCategories(): List<String> {
        // Returns the live private list, which holds the restored names of rows bound so far plus
        // later ticks.
        Log.e("Selected Categories ", "" + selectedCategories.size)
        return selectedCategories
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val filterName: AppCompatCheckBox

        init {
            filterName = itemView.findViewById(R.id.filterName)

        }
    }

}
