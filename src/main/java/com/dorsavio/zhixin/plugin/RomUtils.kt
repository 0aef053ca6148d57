/*
 * Identifies the device's ROM family once per process. It tries each RomBrand in declaration order
 * against lowercased Build fields, an optional class probe, and system properties read by
 * reflection. The answer is exposed as boolean flags and a brand name. The Build strings, the
 * property values and the detected brand are each computed once and cached, so every later query
 * returns the first result.
 */
package com.dorsavio.zhixin.plugin

import android.os.Build
import java.util.concurrent.ConcurrentHashMap

object RomUtils {
    /**
     * Holds property values by key, with missing or failed lookups stored as "", so no key is
     * looked up twice.
     */
    private val propCache = ConcurrentHashMap<String, String>()

    /**
     * Lowercased once so keyword matching ignores case; a null Build field becomes "".
     */
    private val mfg by lazy { Build.MANUFACTURER.orEmpty().lowercase() }
    private val brd by lazy { Build.BRAND.orEmpty().lowercase() }
    private val prd by lazy { Build.PRODUCT.orEmpty().lowercase() }
    private val fpt by lazy { Build.FINGERPRINT.orEmpty().lowercase() }
    private val dsp by lazy { Build.DISPLAY.orEmpty().lowercase() }

    /**
     * keywords match as substrings of the Build fields; exactProps only need a non-blank value;
     * containsProps need their value to contain the given text.
     */
    enum class RomBrand(
        val brandName: String,
        val keywords: Set<String>,
        val exactProps: List<String> = emptyList(),
        val containsProps: Map<String, String> = emptyMap(),
        val customCheck: (() -> Boolean)? = null
    ) {
        XIAOMI(
            "xiaomi", setOf("xiaomi", "redmi", "blackshark", "poco", "miui", "hyperos"),
            exactProps = listOf("ro.miui.ui.version.name", "ro.miui.ui.version.code", "ro.mi.os.version.name", "ro.mi.os.version.code"),
            containsProps = mapOf("ro.build.version.incremental" to "miui")
        ),
        HUAWEI(
            "huawei", setOf("huawei", "harmonyos", "emui"),
            exactProps = listOf("ro.build.version.emui", "hw_sc.build.platform.version"),
            customCheck = { checkHarmonyClass() }
        ),
        /**
         * HUAWEI is checked first, so a device whose build strings contain a HUAWEI keyword is
         * reported as HUAWEI even if it also matches here.
         */
        HONOR(
            "honor", setOf("honor", "magic"),
            exactProps = listOf("ro.build.version.magic")
        ),
        /**
         * OnePlus and realme devices therefore report "oppo".
         */
        OPPO(
            "oppo", setOf("oppo", "oneplus", "realme"),
            exactProps = listOf("ro.build.version.opporom", "ro.build.version.coloros", "ro.rom.version")
        ),
        VIVO(
            "vivo", setOf("vivo", "iqoo", "bbk"),
            exactProps = listOf("ro.vivo.os.version", "ro.vivo.os.build.display.id")
        ),
        /**
         * SAMSUNG has no property fallback, so only a keyword match selects it.
         */
        SAMSUNG("samsung", setOf("samsung")),
        MEIZU(
            "meizu", setOf("meizu", "flyme"),
            containsProps = mapOf("ro.build.display.id" to "flyme")
        );

        /**
         * Checks run from cheapest to costliest and stop at the first hit. For example,
         * Build.BRAND "Redmi" becomes "redmi", which contains "redmi", so XIAOMI matches without
         * reading any property.
         */
        fun matches(): Boolean {
            if (keywords.any { kw -> mfg.contains(kw) || brd.contains(kw) || prd.contains(kw) || fpt.contains(kw) || dsp.contains(kw) }) return true
            if (customCheck?.invoke() == true) return true
            if (exactProps.any { getSystemProperty(it).isNotBlank() }) return true
            if (containsProps.isNotEmpty() && containsProps.any { (k, v) -> getSystemProperty(k).contains(v, ignoreCase = true) }) return true
            return false
        }
    }

    /**
     * Yields the first matching brand in enum order, or null if none match; null makes every flag
     * false.
     */
    private val detectedBrand by lazy { RomBrand.entries.find { it.matches() } }

    @JvmStatic
    val isXiaomi: Boolean get() = detectedBrand == RomBrand.XIAOMI
    @JvmStatic
    val isHuawei: Boolean get() = detectedBrand == RomBrand.HUAWEI
    @JvmStatic
    val isHonor: Boolean get() = detectedBrand == RomBrand.HONOR
    @JvmStatic
    val isOppo: Boolean get() = detectedBrand == RomBrand.OPPO
    @JvmStatic
    val isVivo: Boolean get() = detectedBrand == RomBrand.VIVO
    @JvmStatic
    val isMeizu: Boolean get() = detectedBrand == RomBrand.MEIZU
    @JvmStatic
    val isSamsung: Boolean get() = detectedBrand == RomBrand.SAMSUNG

    /**
     * Falls back to "other" when no brand matched.
     */
    @JvmStatic
    val deviceBrand: String get() = detectedBrand?.brandName ?: "other"

    /**
     * If the class or method is missing, the call throws or returns null, and the result is false.
     */
    private fun checkHarmonyClass(): Boolean = runCatching {
        val clazz = Class.forName("com.huawei.system.BuildEx")
        clazz.getMethod("getOsBrand").invoke(clazz)?.toString().equals("Harmony", ignoreCase = true)
    }.getOrDefault(false)

    /**
     * Calls SystemProperties.get through reflection; a null or non-String result, or any
     * exception, becomes "" before trimming.
     */
    @JvmStatic
    fun getSystemProperty(key: String): String = propCache.getOrPut(key) {
        runCatching {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as? String
        }.getOrNull().orEmpty().trim()
    }
}
