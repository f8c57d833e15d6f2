/*
 * Shows a list of coupons in a RecyclerView, where each null entry in the list marks a slot for
 * the single app promotion held in Constants.CUSTOM_AD. getItemViewType maps each entry to a view
 * type, onCreateViewHolder inflates the matching row, and onBindViewHolder fills it. Coupon rows
 * get an image, text, a colour for the coupon type and favourite state; ad rows get the promoted
 * app's details and store links. Taps on the favourite icon and the promo code go to the two
 * callbacks, so saving favourites and acting on a coupon happen outside the adapter. The list is
 * only read here, so callers that change it must notify the adapter.
 */
package burger.food.king.coupons.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import burger.food.king.coupons.R
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.OnFavItemClick
import burger.food.king.coupons.util.OnItemClickListener
import burger.food.king.coupons.util.SharedPrefs

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.util.ArrayList

/**
 * mList must be non-null before any method runs, because every access uses !!. Even getItemCount
 * throws a NullPointerException on a null list.
 */
class CouponAdapter(
    private val mContext: Context,
    private val mList: List<Coupon?>?,
    private val mOnFavItemClick: OnFavItemClick,
    private val mOnItemClick: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes: 0 marks an ad slot (a null entry) and 1 marks a coupon. onCreateViewHolder
     * and onBindViewHolder both branch on these values.
     */
    private var AD_TYPE = 0
    private val COUPON_TYPE = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An ad row is inflated only when the slot is an ad slot and CUSTOM_AD is set with a
        // non-empty appName. Otherwise the slot falls through and still gets a coupon row.
        if (viewType == AD_TYPE && Constants.CUSTOM_AD != null) {
            if (Constants.CUSTOM_AD!!.appName.length != 0) {
                val itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_custom_ad_row, parent, false)
                return ADViewHolder(itemView)
            }
        }
        // Both branches inflate the same coupon layout, so every case except a usable ad produces
        // a ViewHolder.
        return if (viewType == COUPON_TYPE) {
            val itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_coupon_row, parent, false)
            return ViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_coupon_row, parent, false)
            ViewHolder(itemView)
        }
    }

    /**
     * A null entry is what makes a position an ad slot. For example, the list [c1, null, c2] gives
     * type 1 at positions 0 and 2 and type 0 at position 1.
     */
    override fun getItemViewType(position: Int): Int {
        if (mList!![position] == null) {
            return AD_TYPE
        }
        return COUPON_TYPE
    }

    /**
     * Ad slots count as rows, so the count includes the null entries.
     */
    override fun getItemCount(): Int {
        return mList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // This is null for an ad slot, so it is dereferenced only inside the coupon branches.
        val mCoupon = mList!![position]

        // This repeats the test from onCreateViewHolder, so the cast to ADViewHolder happens only
        // for a holder that method inflated from the ad layout. CUSTOM_AD is read again on each
        // bind. If it is null here, an ad-type holder goes to the outer else branch, where nothing
        // is bound.
        if (holder.itemViewType == AD_TYPE && Constants.CUSTOM_AD != null) {
            if (Constants.CUSTOM_AD!!.appName.length != 0) {
                val mViewHolder = holder as ADViewHolder
                try {
                    // A Glide exception is caught and logged so the text fields below still get
                    // filled. The image_preview drawable is shown if the icon fails to load.
                    Glide.with(mContext).load(Constants.CUSTOM_AD!!.appIcon).error(R.drawable.image_preview).into(mViewHolder.appImg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                mViewHolder.tvAppName.text = Constants.CUSTOM_AD!!.appName
                // The rating, review and install values are shown after fixed English prefixes
                // rather than string resources.
                mViewHolder.tvRatings.text = "Rating: " + Constants.CUSTOM_AD!!.appRating
                mViewHolder.tvReviews.text = "Reviews: " + Constants.CUSTOM_AD!!.appReviews
                mViewHolder.tvInstall.text = "Installs: " + Constants.CUSTOM_AD!!.appInstall

                // The store page opens through the market scheme first. If no activity handles
                // that scheme, the catch opens the same package id on the Play Store website.
                // appLink is appended unchanged as the id.
                mViewHolder.downloadNowBtn.setOnClickListener {
                    try {
                        mContext.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + Constants.CUSTOM_AD!!.appLink)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        mContext.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + Constants.CUSTOM_AD!!.appLink)
                            )
                        )
                    }
                }
                // This second button gets the same handler as downloadNowBtn, so either tap target
                // leads to the same store page.
                mViewHolder.tvDownloadBtn.setOnClickListener {
                    try {
                        mContext.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + Constants.CUSTOM_AD!!.appLink)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        mContext.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + Constants.CUSTOM_AD!!.appLink)
                            )
                        )
                    }
                }
            } else {
                if (holder.getItemViewType() == COUPON_TYPE) {

                    val mViewHolder = holder as ViewHolder

                    try {
                        Glide.with(mContext)
                                .load(mCoupon!!.merchantImage)
                                .error(R.drawable.image_preview)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(mViewHolder.couponImg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    mViewHolder.tvMerchant.text = ""+mCoupon!!.merchant
                    mViewHolder.tvCouponType.text = mCoupon.couponType
                    val couponType = mCoupon.couponType
                    if (couponType.contains("Code")) {
                        mViewHolder.tvCouponType.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorCode
                            )
                        )
                    } else if (couponType.contains("Sale")) {
                        mViewHolder.tvCouponType.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorSale
                            )
                        )
                    } else if (couponType.contains("In-Store Sale")) {
                        mViewHolder.tvCouponType.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorSale
                            )
                        )
                    } else if (couponType.contains("In-Store Coupon")) {
                        mViewHolder.tvCouponType.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorInStoreCoupon
                            )
                        )
                    }

                    mViewHolder.tvCouponTitle.text = mCoupon.couponTitle

                    mViewHolder.tvPromoCode.text = mCoupon.code
                    mViewHolder.tvUses.text = "Uses today: " + mCoupon.usesToday

                    if (SharedPrefs.isSaved(mContext, mCoupon.id)) {
                        mViewHolder.favImgBtn.setImageResource(R.drawable.ic_favorite)
                        mViewHolder.tvAddFav.text = mContext.getString(R.string.fav_added)
                    } else {
                        mViewHolder.favImgBtn.setImageResource(R.drawable.ic_favorite_border)
                        mViewHolder.tvAddFav.text = mContext.getString(R.string.add_favorites)
                    }

                    mViewHolder.favImgBtn.setOnClickListener {
                        if (mOnFavItemClick != null) {
                            mOnFavItemClick.onFavItemClick(mCoupon, mViewHolder.favImgBtn, mViewHolder.tvAddFav, mViewHolder.adapterPosition)
                        }
                    }

                    mViewHolder.layoutPromoCode.setOnClickListener {
                        if (mOnItemClick != null) {
                            mOnItemClick.onItemClick(mCoupon)
                        }
                    }
                }
            }
        } else {
            // Coupon rows are bound here. An ad-type holder that reaches this branch because
            // CUSTOM_AD is null is left as inflated.
            if (holder.getItemViewType() == COUPON_TYPE) {

                val mViewHolder = holder as ViewHolder

                try {
                    // DiskCacheStrategy.ALL keeps the downloaded image and its transformed copy on
                    // disk, so a row shown again can reuse the cache. image_preview is shown when
                    // loading fails, and any exception thrown is only logged.
                    Glide.with(mContext)
                            .load(mCoupon!!.merchantImage)
                            .error(R.drawable.image_preview)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mViewHolder.couponImg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Prefixing an empty string turns the merchant value into text before it is set.
                mViewHolder.tvMerchant.text = ""+mCoupon!!.merchant
                mViewHolder.tvCouponType.text = mCoupon.couponType
                val couponType = mCoupon.couponType
                // The checks run in order and the first substring match wins, and matching is
                // case-sensitive. A type containing "Code" gets colorCode even if it also contains
                // "Sale". A type containing "In-Store Coupon" but neither "Code" nor "Sale"
                // reaches the last test and gets colorInStoreCoupon. A type that matches none of
                // the tests keeps the text colour the view already had.
                if (couponType.contains("Code")) {
                    mViewHolder.tvCouponType.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorCode
                        )
                    )
                } else if (couponType.contains("Sale")) {
                    mViewHolder.tvCouponType.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorSale
                        )
                    )
                } else if (couponType.contains("In-Store Sale")) {
                    mViewHolder.tvCouponType.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorSale
                        )
                    )
                } else if (couponType.contains("In-Store Coupon")) {
                    mViewHolder.tvCouponType.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorInStoreCoupon
                        )
                    )
                }

                mViewHolder.tvCouponTitle.text = mCoupon.couponTitle

                // The code and the usage count are copied as given. The usage count follows a
                // fixed "Uses today: " prefix.
                mViewHolder.tvPromoCode.text = mCoupon.code
                mViewHolder.tvUses.text = "Uses today: " + mCoupon.usesToday

                // Favourite state is read from SharedPrefs by coupon id on every bind. A recycled
                // holder therefore shows the saved state of the coupon now bound, not the one it
                // showed before.
                if (SharedPrefs.isSaved(mContext, mCoupon.id)) {
                    mViewHolder.favImgBtn.setImageResource(R.drawable.ic_favorite)
                    mViewHolder.tvAddFav.text = mContext.getString(R.string.fav_added)
                } else {
                    mViewHolder.favImgBtn.setImageResource(R.drawable.ic_favorite_border)
                    mViewHolder.tvAddFav.text = mContext.getString(R.string.add_favorites)
                }

                // The handler hands the icon and the label to the callback so it can change them
                // directly. adapterPosition is read when the tap happens, so it reflects any moves
                // since the row was bound.
                mViewHolder.favImgBtn.setOnClickListener {
                    if (mOnFavItemClick != null) {
                        mOnFavItemClick.onFavItemClick(mCoupon, mViewHolder.favImgBtn, mViewHolder.tvAddFav, mViewHolder.adapterPosition)
                    }
                }

                // A tap on the promo-code area passes the coupon captured at bind time to the item
                // callback.
                mViewHolder.layoutPromoCode.setOnClickListener {
                    if (mOnItemClick != null) {
                        mOnItemClick.onItemClick(mCoupon)
                    }
                }
            }
        }
    }

    /**
     * Holds the coupon row's views, looked up once when layout_coupon_row is inflated so that each
     * later bind reuses them. The property types choose the view class each findViewById call
     * returns.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMerchant: TextView
        val tvCouponType: TextView
        val tvCouponTitle: TextView
        val tvPromoCode: TextView
        val tvAddFav: TextView
        val tvUses: TextView
        val couponImg: ImageView
        val favImgBtn: ImageView
        val layoutPromoCode: FrameLayout

        init {
            couponImg = itemView.findViewById(R.id.couponImg)
            tvMerchant = itemView.findViewById(R.id.tvMerchant)
            tvCouponType = itemView.findViewById(R.id.tvCouponType)
            tvCouponTitle = itemView.findViewById(R.id.tvCouponTitle)
            layoutPromoCode = itemView.findViewById(R.id.layoutPromoCode)
            tvPromoCode = itemView.findViewById(R.id.tvPromoCode)
            tvUses = itemView.findViewById(R.id.tvUses)
            tvAddFav = itemView.findViewById(R.id.tvAddFav)
            favImgBtn = itemView.findViewById(R.id.favImgBtn)
        }
    }

    /**
     * Holds the views of layout_custom_ad_row, found once at inflation. onBindViewHolder gives
     * downloadNowBtn and tvDownloadBtn identical store-opening click handlers.
     */
    class ADViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appImg: ImageView
        val tvAppName: TextView
        val tvRatings: TextView
        val tvReviews: TextView
        val tvInstall: TextView
        val downloadNowBtn: TextView
        val tvDownloadBtn: TextView

        init {
            appImg = itemView.findViewById(R.id.appImg)
            tvAppName = itemView.findViewById(R.id.tvAppName)
            tvInstall = itemView.findViewById(R.id.tvInstall)
            tvRatings = itemView.findViewById(R.id.tvRatings)
            tvReviews = itemView.findViewById(R.id.tvReviews)
            downloadNowBtn = itemView.findViewById(R.id.downloadNowBtn)
            tvDownloadBtn = itemView.findViewById(R.id.tvDownloadBtn)

        }
    }
}
