/*
 * Checks that CsrfParser pulls the CSRF token, the form start time and the error text out of login
 * HTML, whatever the attribute order, with entities decoded and tags stripped. Also checks that
 * CaptchaRenderer turns an SVG string into a bitmap.
 */
package com.torleria.nativeapp.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginFormTest {
    @Test
    fun formPageAndCaptchaAreRead() {
        val page = CsrfParser.extract(
            """<input value="t0k" name="csrf_token"><input name="form_start_time" id="f" value="17">
               <div class="auth-alert auth-alert--error">Bad&amp; <b>captcha</b></div>"""
        )
        assertEquals(FormPage("t0k", "17", "Bad& captcha", null), page)
        val bmp = CaptchaRenderer.render(
            """<svg><rect width="150" height="50" fill="#ffffff"/><text x="10" y="30" fill="#112233">AB</text></svg>"""
        )
        assertNotNull(bmp)
        // The SVG is 150 wide and renders at 450 pixels, three times its width.
        assertEquals(450, bmp!!.width)
    }
}
