package app.reminder

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.torleria.nativeapp.ui.PremiumActivity

/** A dialog button's action; kind 1 is the upgrade button, which opens the premium screen. */
class ReminderDialogListener(private val activity: Activity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 1) activity.startActivity(Intent(activity, PremiumActivity::class.java))
    }
}
