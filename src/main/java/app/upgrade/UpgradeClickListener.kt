package app.upgrade

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.torleria.nativeapp.ui.PremiumActivity

/** The "see plans" button of an upsell dialog: kind 1 opens the Premium screen. */
class UpgradeClickListener(private val activity: Activity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 1) activity.startActivity(Intent(activity, PremiumActivity::class.java))
    }
}
