/*
 * Wraps a response Bundle for Parcel transport. writeToParcel stores it as field 1 between e0 and
 * g0, handing g0 what e0 returned, and CREATOR comes from E1.c_2(20).
 */
package app.parcel.bundle

import a.a_2
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class ResponseBundleParcel(
    responseBundle: Bundle,
) : i1.a_2() {
    @JvmField
    val bundle: Bundle = responseBundle

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val pos = a_2.e0(dest, 20293)
        a_2.V(dest, 1, this.bundle)
        a_2.g0(dest, pos)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseBundleParcel> = E1.c_2(20)
    }
}
