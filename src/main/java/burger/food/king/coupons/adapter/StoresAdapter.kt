/*
 * Shows a list of stores, each with a logo, a name and a favourite heart. StoresAdapter binds each
 * merchant from a fixed list, loads the logo with Glide and sets the heart from
 * SharedPrefs.isSavedMerchant. Taps on the heart and on the whole row go to the two callbacks
 * passed in, which must handle saving and any change of the icon.
 */
package burger.food.king.coupons.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import burger.food.king.coupons.R
import burger.food.king.coupons.model.Merchant
import burger.food.king.coupons.util.OnFavItemClick
import burger.food.king.coupons.util.OnItemClickListener
import burger.food.king.coupons.util.SharedPrefs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class StoresAdapter(private val mContext: Context, private val mStoreList: List<Merchant>,
                    private val mOnItemClick: OnItemClickListener,
                    private val mOnFavItemClick: OnFavItemClick)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_stores_row, parent, false)

        return ViewHolder(view)
    }

    /**
     * Every bind sets the image, name, heart and both listeners again, so a recycled row shows
     * nothing left over from an earlier merchant.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mViewHolder = holder as ViewHolder

        val mMerchant = mStoreList[position]

        try {
            Glide.with(mContext)
                    .load(mMerchant.merchantImg)
                    .error(R.drawable.image_preview)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mViewHolder.merchantImg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mViewHolder.tvMerchant.text = "" + mMerchant.merchantName

        // Merchant favourites are looked up by id with a separate check from the one used for
        // coupons.
        if (SharedPrefs.isSavedMerchant(mContext, mMerchant.id)) {
            mViewHolder.favImgBtn.setImageResource(R.drawable.ic_favorite)

        } else {
            mViewHolder.favImgBtn.setImageResource(R.drawable.ic_favorite_border)
        }

        mViewHolder.favImgBtn.setOnClickListener {
            if (mOnFavItemClick != null) {
                // tvMerchant fills the text-view argument of the shared favourite callback, which
                // for coupon rows gets the "add to favourites" label instead.
                mOnFavItemClick.onFavItemClick(mMerchant, mViewHolder.favImgBtn,
                        mViewHolder.tvMerchant, mViewHolder.adapterPosition)
            }
        }

        // The whole row is clickable, unlike the coupon rows, where only the promo-code area is.
        mViewHolder.itemView.setOnClickListener {
            if (mOnItemClick != null) {
                mOnItemClick.onItemClick(mMerchant)
            }
        }
    }

    override fun getItemCount(): Int {
        return mStoreList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val merchantImg: ImageView = itemView.findViewById(R.id.merchantImg)
        val tvMerchant: TextView = itemView.findViewById(R.id.tvMerchant)
        val favImgBtn: ImageView = itemView.findViewById(R.id.favImgBtn)
    }
}
