/*
 * A clickable text span that passes its stored URL to a callback when tapped.
 */
package app.chat3

import android.text.style.ClickableSpan
import android.view.View

class LinkSpan(
  private val url: String,
  private val openCallback: (String) -> Any?,
) : ClickableSpan() {
  override fun onClick(widget: View) {
    openCallback(url)
  }
}
