/*
 * Shows a scrolling list of apps read from the Firebase Realtime Database node named by
 * Constants.MORE_APPS, with a shimmer placeholder while the data loads. onCreate takes the root
 * database reference, and onActivityCreated sets up the RecyclerView and then calls retrieveApps.
 * retrieveApps registers a lasting value listener, and each data change rebuilds the adapter and
 * the item click listener from the new snapshot. onDestroyView detaches that listener. The host
 * activity's filter button is hidden from onResume until onStop, and the shimmer animates only
 * between onResume and onPause.
 */
package burger.food.king.coupons.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import burger.food.king.coupons.R
import burger.food.king.coupons.adapter.MoreAppsAdapter
import burger.food.king.coupons.model.MoreApps
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.ItemOffsetDecoration
import burger.food.king.coupons.util.RecyclerItemClickListener
import burger.food.king.coupons.util.Utils

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

//Fragment listing more apps loaded from Firebase.
class MoreAppsFragment : Fragment() {

    /**
     * Set in onCreate, so it is in place before retrieveApps and onDestroyView dereference it.
     */
    private var mDatabase: DatabaseReference? = null
    /**
     * Holds the exact instance returned by addValueEventListener, because removal needs that same
     * object.
     */
    private var mAppsListener: ValueEventListener? = null
    /**
     * Kept so that the previous touch listener can be removed when the data changes again, before
     * a new one is added; otherwise each update would add another listener, and one tap would
     * start the store several times.
     */
    private var mAppClickListener: RecyclerItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mDatabase = FirebaseDatabase.getInstance().reference
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_more_apps, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.view!!.findViewById<RecyclerView>(R.id.appListView).setHasFixedSize(true)
        this.view!!.findViewById<RecyclerView>(R.id.appListView).layoutManager = LinearLayoutManager(activity)
        // 10 dp is converted to pixels for the current display density.
        this.view!!.findViewById<RecyclerView>(R.id.appListView).addItemDecoration(ItemOffsetDecoration(Utils.dpToPx(activity!!, 10)))
        retrieveApps()
    }

    private fun retrieveApps() {
        // The placeholder is shown before the request, and each outcome (empty, loaded, cancelled)
        // hides it again.
        this.view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.VISIBLE

        // The listener fires once with the current data and then again on every change beneath the
        // node, until it is removed.
        mAppsListener = mDatabase!!.child(Constants.MORE_APPS).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A callback can arrive after the fragment has detached; activity is then null and
                // the update is skipped.
                if (activity == null)
                    return

                // An empty node hides the placeholder and shows a toast, leaving any adapter set
                // by an earlier update in place.
                if (dataSnapshot.childrenCount == 0L) {
                    this@MoreAppsFragment.view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                    this@MoreAppsFragment.view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE

                    Toast.makeText(activity, "No apps found", Toast.LENGTH_SHORT).show()
                    return
                }

                val apps = ArrayList<MoreApps>()

                // Children are added in snapshot order, so a list index matches the adapter
                // position passed to onItemClick.
                for (postSnapshot in dataSnapshot.children) {
                    val app = postSnapshot.getValue(MoreApps::class.java)
                    apps.add(app!!)
                }

                val adapter = MoreAppsAdapter(apps, activity!!)
                this@MoreAppsFragment.view!!.findViewById<RecyclerView>(R.id.appListView).adapter = adapter

                // On the first update the field is null and nothing is removed.
                mAppClickListener?.let { this@MoreAppsFragment.view!!.findViewById<RecyclerView>(R.id.appListView).removeOnItemTouchListener(it) }
                mAppClickListener = RecyclerItemClickListener(activity, object : RecyclerItemClickListener.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                try {
                                    // The click uses this update's apps list, so position indexes
                                    // the list the adapter shows. The url field is appended as the
                                    // id query value; if no app handles the market scheme,
                                    // ActivityNotFoundException falls back to the web store page.
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apps[position].url)))
                                } catch (anfe: ActivityNotFoundException) {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + apps[position].url)))
                                }

                            }
                        })
                this@MoreAppsFragment.view!!.findViewById<RecyclerView>(R.id.appListView).addOnItemTouchListener(mAppClickListener!!)

                this@MoreAppsFragment.view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                this@MoreAppsFragment.view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE

            }

            override fun onCancelled(databaseError: DatabaseError) {
                if (activity == null)
                    return

                this@MoreAppsFragment.view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                this@MoreAppsFragment.view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE

            }
        })
    }

    override fun onResume() {
        super.onResume()

        this.view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).startShimmerAnimation()
        // Hidden while this screen is in front; onStop makes it visible again.
        activity!!.findViewById<ImageView>(R.id.filterBtn).visibility = View.GONE
    }

    override fun onPause() {
        this.view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
        super.onPause()
    }

    override fun onStop() {
        activity!!.findViewById<ImageView>(R.id.filterBtn).visibility = View.VISIBLE
        super.onStop()
    }

    override fun onDestroyView() {
        // Removed from the same child path it was added on, so callbacks stop touching a view that
        // no longer exists.
        mAppsListener?.let { mDatabase!!.child(Constants.MORE_APPS).removeEventListener(it) }
        super.onDestroyView()
    }

    companion object {

        val TAG = MoreAppsFragment::class.java.simpleName

        /**
         * The fragment is given an empty arguments bundle.
         */
        fun newInstance(): MoreAppsFragment {
            val fragment = MoreAppsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
