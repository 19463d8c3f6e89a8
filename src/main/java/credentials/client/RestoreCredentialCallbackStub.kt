/*
 * Binder stub for the restore-credential callback interface that accepts only transaction code 1,
 * reads a Status and a response parcelable, rejects leftover data, and passes both with callback
 * to n1.a_2.o0.
 */
package credentials.client

import android.os.BadParcelableException
import android.os.Parcel
import com.google.android.gms.common.api.Status

class RestoreCredentialCallbackStub(
    val callback: F1.e_2,
) : B1.a_2(
    "com.google.android.gms.auth.blockstore.restorecredential.internal.IGetRestoreCredentialCallback",
    3,
) {
    override fun g(
        parcel: Parcel,
        code: Int,
    ): Boolean {
        if (code != 1) return false
        val status = x1.b_2.a(parcel, Status.CREATOR)
        val response = x1.b_2.a(parcel, c1.d_2.CREATOR)
        val dataAvail = parcel.dataAvail()
        if (dataAvail > 0) {
            throw BadParcelableException("Parcel data not fully consumed, unread size: $dataAvail")
        }
        // The !! assertions throw if either parcelable was read as null.
        n1.a_2.o0(status!!, response!!, callback)
        return true
    }
}
