package illustration

/** What a [com.torleria.nativeapp.art.PlateArtView] shows: an id for the cache and a colour shown while it renders. */
sealed class SettingsBinding {
    abstract val id: String?
    abstract val placeholderColor: Int
}
