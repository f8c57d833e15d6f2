/*
 * Shows one coupon's details and wires its copy, share, email, favorite and "updated coupons"
 * actions. newInstance stores the Coupon in the arguments Bundle, and onActivityCreated reads it
 * back and binds every view. For in-store coupons the large image is loaded asynchronously into
 * sendCouponImage; shareMessage and shareEmail later write that bitmap to a PNG and attach it
 * through a FileProvider URI. Favorite state lives in SharedPrefs keyed by coupon id. The fragment
 * registers with MainActivity as the back-press listener in onCreate, and onBackPress swaps in the
 * list fragment matching the checked radio button.
 */
package burger.food.king.coupons.fragment

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import burger.food.king.coupons.R
import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.OnBackPressListener
import burger.food.king.coupons.util.SharedPrefs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CouponDetailFragment : Fragment(), OnBackPressListener {


    /**
     * Set in onActivityCreated; every click handler dereferences it with !!, so they rely on
     * binding having run before any click.
     */
    private var mCoupon: Coupon? = null
    /**
     * Stays null until the in-store image finishes loading, so a share or email sent before then
     * carries no image.
     */
    private var sendCouponImage: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity!! as MainActivity).setOnBackPressListener(this)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_details, container, false)
    }

    /**
     * Binding happens here because both the inflated view and the activity exist at this point;
     * every view!! relies on onCreateView having returned a view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The key must match the one newInstance writes, or the lookup finds nothing.
        mCoupon = arguments!!.getSerializable(Constants.MY_DATA) as Coupon
        if (mCoupon != null) {
            // loading merchant Img
            try {
                // Loads the merchant logo, falling back to image_preview if the load fails, and
                // caches the result on disk.
                Glide.with(activity!!).load(mCoupon!!.merchantImage)
                        .error(R.drawable.image_preview).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(view!!.findViewById<ImageView>(R.id.couponImg))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // loading merchant name
            view!!.findViewById<TextView>(R.id.tvMerchant).text = "" + mCoupon!!.merchant
            view!!.findViewById<TextView>(R.id.tvCouponType).text = mCoupon!!.couponType
            // The first matching substring wins, so "In-Store Sale" already matches the "Sale"
            // branch and gets colorSale; "In-Store Coupon" contains neither "Code" nor "Sale" and
            // reaches the last branch; a type matching none keeps the layout's default color.
            when {
                mCoupon!!.couponType.contains("Code") -> view!!.findViewById<TextView>(R.id.tvCouponType)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.colorCode))
                mCoupon!!.couponType.contains("Sale") -> view!!.findViewById<TextView>(R.id.tvCouponType)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.colorSale))
                mCoupon!!.couponType.contains("In-Store Sale") -> view!!.findViewById<TextView>(R.id.tvCouponType)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.colorSale))
                mCoupon!!.couponType.contains("In-Store Coupon") -> view!!.findViewById<TextView>(R.id.tvCouponType)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.colorInStoreCoupon))
            }

            // In-store coupons show a scannable image instead of a code, so the promo-code row is
            // hidden and the large image shown.
            if (mCoupon!!.couponType.contains("In-Store Coupon")) {
                view!!.findViewById<LinearLayout>(R.id.layoutPromoCode).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.couponImgLarge).visibility = View.VISIBLE
                try {
                    // with(this) ties the request to the fragment's lifecycle; asBitmap yields a
                    // Bitmap that getUriFromBitmap can re-encode later for sharing.
                    Glide.with(this)
                            .load(mCoupon!!.coupon_image)
                            .asBitmap()
                            .into(object : SimpleTarget<Bitmap>() {
                                // Runs on the main thread once decoding finishes and also keeps
                                // the bitmap for shareMessage and shareEmail; the parameter type
                                // allows a null resource.
                                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                    view!!.findViewById<ImageView>(R.id.couponImgLarge).setImageBitmap(resource)
                                    sendCouponImage = resource
                                }
                            })
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // Code-based coupons skip the image download entirely and show the code text
                // instead.
                view!!.findViewById<ImageView>(R.id.couponImgLarge).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.promoCodeText).text = mCoupon!!.code
            }
            view!!.findViewById<TextView>(R.id.tvCouponTitle).text = mCoupon!!.couponTitle
            view!!.findViewById<TextView>(R.id.date).text = mCoupon!!.expireDate
            view!!.findViewById<TextView>(R.id.tvCouponDetail).text = mCoupon!!.couponDetails
            view!!.findViewById<TextView>(R.id.tvRestriction).text = mCoupon!!.restriction
            // Copies mCoupon.code under the clip label "Code", whatever the coupon type.
            view!!.findViewById<TextView>(R.id.copyBtn).setOnClickListener {
                val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Code", mCoupon!!.code)
                if (clipboard != null) {
                    clipboard.primaryClip = clip
                    Toast.makeText(activity, "Code copied to clipboard", Toast.LENGTH_SHORT).show()
                }
            }

            // check if coupon is saved and show the matching favorite icon and text
            if (SharedPrefs.isSaved(activity!!, mCoupon!!.id)) {
                view!!.findViewById<ImageView>(R.id.favImgBtn).setImageResource(R.drawable.ic_favorite)
                view!!.findViewById<TextView>(R.id.addFav).text = activity!!.getString(R.string.fav_added)
            } else {
                view!!.findViewById<ImageView>(R.id.favImgBtn).setImageResource(R.drawable.ic_favorite_border)
                view!!.findViewById<TextView>(R.id.addFav).text = activity!!.getString(R.string.add_favorites)
            }

            // get text message for sharing coupons
            view!!.findViewById<ImageView>(R.id.shareBtn).setOnClickListener {
                // Only in-store coupons take the attachment path; every other type shares the code
                // as text.
                if (mCoupon!!.couponType.contains("In-Store Coupon")) {
                    shareMessage(true)
                } else {
                    shareMessage(false)
                }
            }

            // get email message for sharing coupons
            view!!.findViewById<ImageView>(R.id.emailBtn).setOnClickListener {
                // Same type rule as the share button, applied to the email flow.
                if (mCoupon!!.couponType.contains("In-Store Coupon")) {
                    shareEmail(true)
                } else {
                    shareEmail(false)
                }
            }

            // now toggle favorite Coupons using sharedPreferences
            view!!.findViewById<ImageView>(R.id.favImgBtn).setOnClickListener {
                // check if the item is already added in favorites
                if (SharedPrefs.isSaved(activity!!, mCoupon!!.id)) {
                    // The icon and label change only after the SharedPrefs call returns; if it
                    // throws, the UI keeps showing the previous state.
                    try {
                        // if added remove it from favorites
                        SharedPrefs.removeFavCoupon(activity!!, mCoupon!!.id)
                        view!!.findViewById<ImageView>(R.id.favImgBtn).setImageResource(R.drawable.ic_favorite_border)
                        view!!.findViewById<TextView>(R.id.addFav).text = getString(R.string.add_favorites)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    try {
                        // if item is not added in favorites then add it
                        SharedPrefs.addFavCoupon(activity!!, mCoupon!!)
                        view!!.findViewById<ImageView>(R.id.favImgBtn).setImageResource(R.drawable.ic_favorite)
                        view!!.findViewById<TextView>(R.id.addFav).text = getString(R.string.fav_added)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            // Opens a pre-filled request email to the fixed addresses in Constants.MAIL_INFO.
            view!!.findViewById<LinearLayout>(R.id.updatedCouponsBtn).setOnClickListener { sendUserEmail() }

            view!!.findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener(PrivacyPolicyClickListener(this))
        }
    }


    /*
     * To send message with image or promo code to the friends or family via messenger or other messaging apps
     */
    private fun shareMessage(hasAttachment: Boolean) {
        // One ACTION_SEND intent serves two roles: it is the query used to find share targets, and
        // it is the single chooser target on the plain-text path.
        val shareIntent = Intent(Intent.ACTION_SEND)

        val pkg = "https://play.google.com/store/apps/details?id=" + activity!!.packageName
        shareIntent.type = "text/plain"
        if (hasAttachment) {
            // Null when the image has not loaded yet or the file write failed; each call writes a
            // new file.
            val bmpUri = sendCouponImage?.let { getUriFromBitmap(it) }
            val shareIntents = ArrayList<Parcelable>()

            val resInfo = activity!!.packageManager.queryIntentActivities(shareIntent, 0)
            for (info in resInfo) {
                val packageName = info.activityInfo.packageName
                val comp = Intent(Intent.ACTION_SEND)
                comp.type = "text/plain"
                if (packageName.contains("facebook")) {
                    comp.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!" +
                            "\n\n" + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
                } else if (packageName.contains("twitter")) {
                    comp.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!" +
                            "\n\n" + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
                } else if (packageName.contains("whatsapp")) {
                    comp.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!" +
                            "\n\n" + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
                } else if (packageName.contains("mms")) {
                    if (bmpUri != null) {
                        comp.type = "image/*"
                        comp.putExtra(Intent.EXTRA_STREAM, bmpUri)
                    }
                    comp.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!" +
                            "\n\n" + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
                } else if (packageName.contains("skype")) {
                    comp.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!" +
                            "\n\n" + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
                } else if (packageName.contains("instagram")) {
                    comp.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!" +
                            "\n\n" + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
                } else if (packageName.contains("imo")) {
                    comp.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!" +
                            "\n\n" + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
                } else if (packageName.contains("linkedin")) {
                    comp.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!" +
                            "\n\n" + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
                } else {
                    comp.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!" +
                            "\n\n" + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
                }
                // Lets the receiving app read the FileProvider content URI; without the grant it
                // could not open the attached file.
                comp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                comp.setPackage(packageName)
                shareIntents.add(comp)
            }
            // The chooser needs one primary intent, so the first one is removed and the rest go in
            // EXTRA_INITIAL_INTENTS. For example, with 3 matching apps the first becomes the
            // target and the other 2 are listed alongside it, each shown once.
            val chooser = Intent.createChooser(shareIntents.removeAt(0) as Intent, "Share Idea")
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toTypedArray())
            try {
                startActivity(chooser)
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
            }

        } else {
            // The text path embeds the coupon code and sends one generic intent through the system
            // chooser.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "I found this deal and thought of you!\n\nUse this " +
                    mCoupon!!.code + " to get " + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(Intent.createChooser(shareIntent, "Share via"))
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * Sends the coupon by email with the title as the subject and a fixed CC. setPackage limits
     * the intent to one mail app package. If starting the chooser throws
     * ActivityNotFoundException, a toast is shown instead.
     */
    private fun shareEmail(hasAttachment: Boolean) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        val cc = arrayOf(Constants.MAIL_INFO.mailCc)
        emailIntent.putExtra(Intent.EXTRA_CC, cc)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mCoupon!!.couponTitle)
        emailIntent.type = "message/rfc822"
        val pkg = "https://play.google.com/store/apps/details?id=" + activity!!.packageName
        if (hasAttachment) {
            // The image is attached only if the bitmap has loaded and was written successfully;
            // otherwise only the text is sent.
            val bmpUri = sendCouponImage?.let { getUriFromBitmap(it) }
            if (bmpUri != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
            }
            emailIntent.putExtra(Intent.EXTRA_TEXT, "" + mCoupon!!.couponTitle +
                    "\n\nDownload more hot deals at " + pkg)
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Use this " +
                    mCoupon!!.code + " to get " + mCoupon!!.couponTitle + " \n\n" + "Download more hot deals at " + pkg)
        }
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        emailIntent.setPackage("com.google.android.gm")
        try {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity!!, "No email clients installed.", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Fixed subject and body; type is assigned twice and the later "message/rfc822" value is the
     * one sent.
     */
    private fun sendUserEmail() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(Constants.MAIL_INFO.mailTo))
        emailIntent.putExtra(Intent.EXTRA_CC, arrayOf(Constants.MAIL_INFO.mailCc))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I want updated coupons")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "I want updated coupons")
        emailIntent.type = "message/rfc822"
        emailIntent.setPackage("com.google.android.gm")
        try {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity!!, "No email clients installed.", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Writes the bitmap to a timestamped PNG in the app's external Pictures directory and returns
     * a content URI for it, or null on IOException. PNG is lossless, so the quality value 90 has
     * no effect.
     */
    private fun getUriFromBitmap(bmp: Bitmap): Uri? {
        var bmpUri: Uri? = null
        try {
            val file = File(activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "share_image_" + System.currentTimeMillis() + ".png")
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.close()
            // The authority string must match a FileProvider registered for this app for the URI
            // to be built.
            bmpUri = FileProvider.getUriForFile(activity!!, "com.kingfastfood.fileprovider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bmpUri
    }

    /**
     * For this detail fragment it replaces itself with the list screen whose radio button is
     * checked and returns false, even when no button is checked and nothing is loaded. For any
     * other fragment it returns true without navigating.
     */
    override fun onBackPress(mFragment: Fragment): Boolean {
        if (mFragment is CouponDetailFragment) {

            if (activity!!.findViewById<RadioButton>(R.id.topOffersBtn).isChecked) {
                loadFragment(TopOffersFragment.newInstance(), activity!!.supportFragmentManager, TopOffersFragment.TAG)
            } else if (activity!!.findViewById<RadioButton>(R.id.allCouponsBtn).isChecked) {
                loadFragment(AllCouponsFragment.newInstance(), activity!!.supportFragmentManager, AllCouponsFragment.TAG)
            } else if (activity!!.findViewById<RadioButton>(R.id.favoritesBtn).isChecked) {
                loadFragment(FavoritesFragment.newInstance(), activity!!.supportFragmentManager, FavoritesFragment.TAG)
            } else if (activity!!.findViewById<RadioButton>(R.id.storesBtn).isChecked) {
                loadFragment(StoresFragment.newInstance(), activity!!.supportFragmentManager, StoresFragment.TAG)
            }
            return false
        }

        return true
    }

    /**
     * replace without addToBackStack, so the detail fragment is not kept on the back stack; commit
     * schedules the transaction rather than running it immediately.
     */
    private fun loadFragment(fragment: Fragment, fm: FragmentManager, tag: String) {
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment, tag)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commit()
    }

    companion object {


        /**
         * Simple class name, usable as a fragment tag.
         */
        val TAG = CouponDetailFragment::class.java.simpleName


        /**
         * Puts the coupon in the arguments Bundle under Constants.MY_DATA; arguments are restored
         * when the fragment is recreated, which is why the coupon is passed this way.
         */
        fun newInstance(mCoupon: Coupon?): CouponDetailFragment {
            val b = Bundle()
            b.putSerializable(Constants.MY_DATA, mCoupon)
            val fragment = CouponDetailFragment()
            fragment.arguments = b
            return fragment
        }
    }

}
