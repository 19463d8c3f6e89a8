package illustration

import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.data.SubDbEntry

/** A swap card: the ingredient [id] and its substitutions-DB entry. */
class CourseSpec(override val id: String?, val entry: SubDbEntry?) : SettingsBinding() {
    override val placeholderColor: Int get() = KitchenCatalog.familyForSub(entry?.category).solid
}
