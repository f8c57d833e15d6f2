package burger.food.king.coupons.fragment

import android.content.DialogInterface

//Dialog click listener that dismisses the dialog
internal object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
