// Stand-in for DCloud's UniMPReleaseConfiguration: where the .wgt to release lies, and its password.
package io.dcloud.feature.unimp.config

class UniMPReleaseConfiguration {
    var wgtPath: String? = null
    var password: String? = null
}
