package interceptors

import com.torleria.nativeapp.data.ServerSetting
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The one interceptor of the map's tile client: sends the tile to the host setting's server (the
 * client's other interceptors are cleared for tiles) and lets any cache keep it for [days] days.
 */
class TileCacheInterceptor(private val days: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        ServerSetting.intercept(chain).newBuilder()
            .header("Cache-Control", "public, max-age=" + days * 86_400)
            .build()
}
