/*
 * Fetches a captcha token on the IO dispatcher, renders it and shows the bitmap in the signup
 * captcha image, then clears the typed answer.
 */
package app.auth

import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.CaptchaRenderer
import com.torleria.nativeapp.ui.auth.SignupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SignupActivity.SignupCaptchaLoader() {
    val captchaValue: String? = withContext(Dispatchers.IO) { SignupCaptchaFetchCoroutine(this@SignupCaptchaLoader, null).invoke(this, null) as String? }
    if (isFinishing) return

    // A render that throws is turned into a null bitmap and handled the same as a missing token.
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
