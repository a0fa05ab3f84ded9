// Stand-in for DCloud's DCSDKInitConfig: the SDK's settings (capsule button and its menu), kept as given.
package io.dcloud.feature.sdk

class DCSDKInitConfig(
    val capsule: Boolean,
    val menuDefFontSize: String?,
    val menuDefFontColor: String?,
    val menuDefFontWeight: String?,
    val menuActionSheetItems: List<MenuActionSheetItem>,
) {

    /**
     * DCloud's real builder has settings this one lacks, such as setEnableBackground.
     */
    class Builder {
        private var capsule = false
        private var fontSize: String? = null
        private var fontColor: String? = null
        private var fontWeight: String? = null
        private var items: List<MenuActionSheetItem> = emptyList()

        fun setCapsule(capsule: Boolean) = apply { this.capsule = capsule }

        fun setMenuDefFontSize(size: String) = apply { fontSize = size }

        fun setMenuDefFontColor(color: String) = apply { fontColor = color }

        fun setMenuDefFontWeight(weight: String) = apply { fontWeight = weight }

        fun setMenuActionSheetItems(items: List<MenuActionSheetItem>) = apply { this.items = items }

        fun build() = DCSDKInitConfig(capsule, fontSize, fontColor, fontWeight, items)
    }
}
