/*
 * Holds a single Bundle for parceling. writeToParcel puts it in field 1, opened by e0 and closed
 * by g0 with e0's result, and CREATOR is built by E1.c_2(21).
 */
package app.parcel.bundle

import a.a_2
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class SecondRequestBundleParcel(
    requestBundle: Bundle,
) : i1.a_2() {
    @JvmField
    val bundle: Bundle = requestBundle

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val header = a_2.e0(dest, 20293)
        a_2.V(dest, 1, this.bundle)
        a_2.g0(dest, header)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SecondRequestBundleParcel> = E1.c_2(21)
    }
}
