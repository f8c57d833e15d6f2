/*
 * Click listener that opens this app's store listing through Utils.goPlayStore and then dismisses
 * the dialog it was built with.
 */
package burger.food.king.coupons.activity

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.View

import burger.food.king.coupons.util.Utils

internal class RateAppClickListener(private val context: Context, private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        Utils.goPlayStore(context)
        dialog.dismiss()
    }
}
