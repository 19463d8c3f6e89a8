/*
 * Fetches a captcha token on the IO dispatcher, renders it and shows the bitmap in the login
 * captcha image, then clears the typed answer.
 */
package app.auth

import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.CaptchaRenderer
import com.torleria.nativeapp.ui.auth.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoginActivity.CaptchaLoader() {
    val captchaValue: String? = withContext(Dispatchers.IO) { LoginCaptchaFetchCoroutine(this@CaptchaLoader, null).invoke(this, null) as String? }
    if (isFinishing) return
    // A null token and a render that throws both give a null bitmap, so both cases end in the
    // error branch.
    val bitmap =
        captchaValue?.let { token ->
            runCatching { CaptchaRenderer.render(token) }.getOrNull()
        }
    if (bitmap != null) {
        binding.captchaImage.setImageBitmap(bitmap)
    } else {
        binding.captchaImage.setImageDrawable(null)
        showMessage(getString(R.string.auth_error_captcha), error = true)
    }
    binding.captchaInput.editText?.text?.clear()
}
