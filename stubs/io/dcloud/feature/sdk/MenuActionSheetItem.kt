// Stand-in for DCloud's MenuActionSheetItem: an entry of the capsule menu, its title and identifier.
package io.dcloud.feature.sdk

class MenuActionSheetItem(val title: String, val identifier: String)
