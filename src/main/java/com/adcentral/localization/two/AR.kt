/*
 * Names the keys of one properties bundle as StringResource values. Each nested property pairs the
 * same class loader and bundle path with a single key. Reading and translating the text is left to
 * StringResource, so this object only decides which key and which bundle are meant.
 */
package com.adcentral.localization.two

import dev.icerock.moko.resources.StringResource

/**
 * String resources, in the form moko-resources generates for the JVM: each key is a
 * [StringResource] of the "localization/com_adcentral_localization_two_strings" resource bundle
 * (src/main/resources/localization/com_adcentral_localization_two_strings.properties),
 * loaded with this class's class loader.
 */
object AR {
    /**
     * This getter runs on each access and returns the loader that loaded AR, so the bundle is
     * found on that loader's resource path.
     */
    private val resourcesClassLoader: ClassLoader
        get() = AR::class.java.classLoader

    /**
     * This is the bundle's base path, without locale suffix or extension. It must match the
     * properties file's location under the resources root.
     */
    private const val stringsBundle: String = "localization/com_adcentral_localization_two_strings"

    /**
     * Each property's Kotlin name equals its key string, so renaming a key means changing both
     * names and the entry in the properties file.
     */
    object strings {
        val barcelona: StringResource = StringResource(resourcesClassLoader, stringsBundle, "barcelona")
        val capacity: StringResource = StringResource(resourcesClassLoader, stringsBundle, "capacity")
        val device: StringResource = StringResource(resourcesClassLoader, stringsBundle, "device")
        val financed: StringResource = StringResource(resourcesClassLoader, stringsBundle, "financed")
        val financed_status: StringResource = StringResource(resourcesClassLoader, stringsBundle, "financed_status")
        val fiscal_code_dni: StringResource = StringResource(resourcesClassLoader, stringsBundle, "fiscal_code_dni")
        val floor: StringResource = StringResource(resourcesClassLoader, stringsBundle, "floor")
        val more_issues_repairs: StringResource = StringResource(resourcesClassLoader, stringsBundle, "more_issues_repairs")
        val not_financed: StringResource = StringResource(resourcesClassLoader, stringsBundle, "not_financed")
        val passed_tests: StringResource = StringResource(resourcesClassLoader, stringsBundle, "passed_tests")
        val residing_in: StringResource = StringResource(resourcesClassLoader, stringsBundle, "residing_in")
        val spain: StringResource = StringResource(resourcesClassLoader, stringsBundle, "spain")
        val vendor: StringResource = StringResource(resourcesClassLoader, stringsBundle, "vendor")
        val vendor_address: StringResource = StringResource(resourcesClassLoader, stringsBundle, "vendor_address")
    }
}
