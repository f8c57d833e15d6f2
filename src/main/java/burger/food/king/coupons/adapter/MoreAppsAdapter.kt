/*
 * Shows a grid or list of other apps, each with an image and an install button that opens that
 * app's store page. MoreAppsAdapter reads from a fixed list handed in at construction, inflates
 * one row layout per item and binds it in onBindViewHolder. Glide loads each image with a fallback
 * drawable, and each button tries the store app first, then the browser.
 */
package burger.food.king.coupons.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import burger.food.king.coupons.R
import burger.food.king.coupons.model.MoreApps
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * The list is read by position and never changed here, so getItemCount and onBindViewHolder always
 * agree on its size.
 */
class MoreAppsAdapter(private val appList: List<MoreApps>, private val mContext: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_more_apps_row, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's own
        // ViewHolder.
        val mViewHolder = holder as ViewHolder
        val app = appList[position]

        // Load failures fall back to the error drawable, and any exception thrown while starting
        // the request is only printed, so one bad image never stops the row from binding.
        try {
            Glide.with(mContext)
                    .load(app.image)
                    .error(R.drawable.comingsoon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mViewHolder.mAppImg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The listener captures this row's app, so binding a recycled view replaces the old
        // listener and the button targets the new item.
        mViewHolder.installBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // app.url is used as the package id in the store URI; the browser fallback
                    // below builds the web page from the same id.
                    mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + app.url)))
                } catch (e: ActivityNotFoundException) {
                    // No store app installed, open the store page in the browser
                    mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=" + app.url)))
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mAppImg: ImageView = itemView.findViewById(R.id.appImg)
        val installBtn: Button = itemView.findViewById(R.id.installBtn)
    }
}
