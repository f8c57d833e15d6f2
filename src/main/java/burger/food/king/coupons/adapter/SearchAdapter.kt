/*
 * Shows coupon rows that can be searched by text, with a favourite toggle and a tap action on the
 * promo code. SearchAdapter keeps two lists: mList is what the RecyclerView shows, and
 * mFilteredCoupon is the full source that CustomFilter searches. A call to
 * getFilter().filter(text) runs performFiltering, then publishResults swaps mList and redraws all
 * rows. Favourite state is read from SharedPrefs on each bind, while clicks are passed to the two
 * callbacks, which own any change.
 */
package burger.food.king.coupons.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import burger.food.king.coupons.R
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.util.OnFavItemClick
import burger.food.king.coupons.util.OnItemClickListener
import burger.food.king.coupons.util.SharedPrefs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Both lists must be non-null: mList is dereferenced on every bind and count, and mFilteredCoupon
 * on every filter pass.
 */
class SearchAdapter(private val mContext: Context, private var mList: ArrayList<Coupon>?,
                    private var mFilteredCoupon: ArrayList<Coupon>?,
                    private val mOnFavItemClick: OnFavItemClick,
                    private val mOnItemClick: OnItemClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Created lazily by getFilter and then reused, so every search goes through the same Filter
     * instance.
     */
    private var mCustomFilter: CustomFilter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_coupon_row, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Items are read from mList, the currently filtered list, so positions refer to search
        // results, not to the full source.
        val mCoupon = mList!![position]
        val mViewHolder = holder as ViewHolder

        try {
            Glide.with(mContext)
                    .load(mCoupon.merchantImage)
                    .error(R.drawable.image_preview)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mViewHolder.couponImg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mViewHolder.tvMerchant.text = "" + mCoupon.merchant
        mViewHolder.tvCouponType.text = mCoupon.couponType

        // The first branch that matches wins, so order matters: "In-Store Sale" already contains
        // "Sale" and gets colorSale from the second branch, while "In-Store Coupon" contains
        // neither "Code" nor "Sale" and reaches the last branch.
        if (mCoupon.couponType.contains("Code")) {
            mViewHolder.tvCouponType.setTextColor(ContextCompat.getColor(mContext,R.color.colorCode))
        } else if (mCoupon.couponType.contains("Sale")) {
            mViewHolder.tvCouponType.setTextColor(ContextCompat.getColor(mContext,R.color.colorSale))
        } else if (mCoupon.couponType.contains("In-Store Sale")) {
            mViewHolder.tvCouponType.setTextColor(ContextCompat.getColor(mContext,R.color.colorSale))
        } else if (mCoupon.couponType.contains("In-Store Coupon")) {
            mViewHolder.tvCouponType.setTextColor(ContextCompat.getColor(mContext,R.color.colorInStoreCoupon))
        }

        mViewHolder.tvCouponTitle.text = mCoupon.couponTitle
        mViewHolder.tvPromoCode.text = mCoupon.code
        mViewHolder.tvUses.text = "Uses today: " + mCoupon.usesToday

        // The heart icon and its label are set from the saved state on every bind, so a recycled
        // view never keeps another coupon's state.
        if (SharedPrefs.isSaved(mContext, mCoupon.id)) {
            mViewHolder.favImgBtn.setImageResource(R.drawable.ic_favorite)
            mViewHolder.tvAddFav.text = mContext.getString(R.string.fav_added)

        } else {
            mViewHolder.favImgBtn.setImageResource(R.drawable.ic_favorite_border)
            mViewHolder.tvAddFav.text = mContext.getString(R.string.add_favorites)
        }

        mViewHolder.favImgBtn.setOnClickListener {
            if (mOnFavItemClick != null) {
                // adapterPosition is read when the click happens, so the callback gets the row's
                // current place even if the list changed after binding.
                mOnFavItemClick.onFavItemClick(mCoupon, mViewHolder.favImgBtn,
                        mViewHolder.tvAddFav, mViewHolder.adapterPosition)
            }
        }

        mViewHolder.layoutPromoCode.setOnClickListener {
            if (mOnItemClick != null) {
                mOnItemClick.onItemClick(mCoupon)
            }
        }
    }

    override fun getItemCount(): Int {
        return mList!!.size
    }

    override fun getFilter(): Filter {
        if (mCustomFilter == null) {
            mCustomFilter = CustomFilter()
        }
        return mCustomFilter!!
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val couponImg: ImageView = itemView.findViewById(R.id.couponImg)
        val tvMerchant: TextView = itemView.findViewById(R.id.tvMerchant)
        val tvCouponType: TextView = itemView.findViewById(R.id.tvCouponType)
        val tvCouponTitle: TextView = itemView.findViewById(R.id.tvCouponTitle)
        val layoutPromoCode: FrameLayout = itemView.findViewById(R.id.layoutPromoCode)
        val tvPromoCode: TextView = itemView.findViewById(R.id.tvPromoCode)
        val tvUses: TextView = itemView.findViewById(R.id.tvUses)
        val tvAddFav: TextView = itemView.findViewById(R.id.tvAddFav)
        val favImgBtn: ImageView = itemView.findViewById(R.id.favImgBtn)
    }

    inner class CustomFilter : Filter() {
        /**
         * Android's Filter runs this off the main thread, so it builds a new list instead of
         * changing mList, which the UI is reading.
         */
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val results = Filter.FilterResults()
            if (constraint != null && constraint.isNotEmpty()) {
                // The match is a case-insensitive substring test on the trimmed text, so "  PIZZA
                // " becomes "pizza" and matches a title like "Pizza Deal" or a merchant containing
                // "pizza".
                val mConstraint = constraint.toString().trim().toLowerCase()

                val mFilteredCouponList = ArrayList<Coupon>()
                for (mCoupon in mFilteredCoupon!!) {
                    if (mCoupon.couponTitle.toLowerCase().contains(mConstraint) ||
                            mCoupon.couponType.toLowerCase().contains(mConstraint) ||
                            mCoupon.merchant.toLowerCase().contains(mConstraint)) {

                        mFilteredCouponList.add(mCoupon)
                    }
                }
                results.count = mFilteredCouponList.size
                results.values = mFilteredCouponList

            } else {
                // A null or empty query returns the whole source list, which restores every row.
                results.count = mFilteredCoupon!!.size
                results.values = mFilteredCoupon
            }
            return results
        }

        /**
         * This runs on the main thread, where mList can be replaced safely before the full redraw.
         */
        override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
            mList = results!!.values as ArrayList<Coupon>?
            notifyDataSetChanged()
        }
    }
}
