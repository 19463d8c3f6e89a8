package app.dashboard

import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.lifecycleScope
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.ui.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Settings dialog answers: kind 0 picks the app language (row 0 = automatic), kind 1 confirms deleting the account. */
class SettingsDialogClick(private val activity: SettingsActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (kind == 0) {
            val tags = if (which <= 0) "" else AppLanguages.SUPPORTED_LANGUAGES[which - 1].tag
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tags))
            return
        }
        val client = (activity.application as MrcApp).getApiClient()
        activity.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { DeleteAccountCoroutine(client, null).invoke(this, null) as AuthApi.DeleteAccountResult }
            // A deleted account's session is gone on the server too, so the app signs out.
            if (result.success) {
                activity.sessionManager.clear()
                client.cookieJar.clear()
            }
            Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
            activity.recreate()
        }
    }
}
