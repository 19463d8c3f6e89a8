/*
 * Handles the settings screen buttons picked by _kind: logging out, opening the login or signup
 * screen, and closing the screen for any other value.
 */
package app.dashboard

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.ui.SettingsActivity
import com.torleria.nativeapp.ui.auth.LoginActivity
import com.torleria.nativeapp.ui.auth.SignupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsButtonClick(private val activity: SettingsActivity, private val _kind: Int) : View.OnClickListener {
	override fun onClick(view: View) {
		when (_kind) {
			0 -> {
				// The API client is fetched before the session is cleared. The logout button is
				// disabled so a second tap cannot start another logout while the request runs on
				// the IO dispatcher within the activity's lifecycle scope.
				val client = (activity.application as MrcApp).getApiClient()
				activity.sessionManager.clear()
				activity.binding.logoutButton.isEnabled = false
				activity.lifecycleScope.launch(Dispatchers.IO) { LogoutCoroutine(client, null).invoke(this, null) }
			} 
			1 -> {
				activity.startActivity(Intent(activity, LoginActivity::class.java))
			} 
			2 -> {
				activity.startActivity(Intent(activity, SignupActivity::class.java))
			} 
			else -> {
				activity.finish()
			}
		}
	}
}
