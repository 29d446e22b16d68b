/*
 * Turns SharedPreferences entries into Kotlin property delegates, so that reading a property loads
 * a stored value and assigning it writes one back. Each typed factory hands prefsDelegate a read
 * lambda built on the matching getter and a put method reference from SharedPreferences.Editor,
 * and the overloads without a default use null. A key that is absent reads as the given default
 * rather than as the getter's own fallback. A write either puts or removes the key inside one
 * editor, then applies it.
 */
package com.video.editor.vimix.data

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 软件设置属性委托
 * @param prefsKey key
 * @param defaultValue 默认值
 */
fun <T: String?> SharedPreferences.string(
    prefsKey:String,
    defaultValue:T
) = prefsDelegate<String, T>(prefsKey, defaultValue,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getString(key, null)
    },
    writeFunc = SharedPreferences.Editor::putString
)

/**
 * Example: int("k", 5) reads 5 until "k" is stored, even though the getInt fallback is 0.
 */
fun <T: Int?> SharedPreferences.int(
    prefsKey: String,
    defaultValue: T
) = prefsDelegate<Int, T>(prefsKey, defaultValue,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getInt(key, 0)
    },
    writeFunc = SharedPreferences.Editor::putInt
)

/**
 * A key that is present must hold a Float, because getFloat throws ClassCastException for other
 * stored types; the same holds for the Boolean and Long factories below.
 */
fun <T: Float?> SharedPreferences.float(
    prefsKey: String,
    defaultValue: T
) = prefsDelegate<Float, T>(prefsKey, defaultValue,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getFloat(key, 0f)
    },
    writeFunc = SharedPreferences.Editor::putFloat
)

fun <T: Boolean?> SharedPreferences.boolean(
    prefsKey: String,
    defaultValue: T
) = prefsDelegate<Boolean, T>(prefsKey, defaultValue,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getBoolean(key, false)
    },
    writeFunc = SharedPreferences.Editor::putBoolean
)

fun <T: Long?> SharedPreferences.long(
    prefsKey: String,
    defaultValue: T
) = prefsDelegate<Long, T>(prefsKey, defaultValue,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getLong(key, 0L)
    },
    writeFunc = SharedPreferences.Editor::putLong
)

/**
 * If getStringSet yields null, the elvis in getValue falls back to defaultValue.
 */
fun <T: Set<String>?> SharedPreferences.stringSet(
    prefsKey: String,
    defaultValue: T
) = prefsDelegate<Set<String>, T>(prefsKey, defaultValue,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getStringSet(key, null)
    },
    writeFunc = SharedPreferences.Editor::putStringSet
)


/**
 * 软件设置属性委托(可空)
 * @param prefsKey key
 */
fun SharedPreferences.string(
    prefsKey: String
) = prefsDelegate(prefsKey, null,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getString(key, null)
    },
    writeFunc = SharedPreferences.Editor::putString
)

/**
 * 软件设置属性委托(可空)
 * @param prefsKey key
 */
fun SharedPreferences.int(
    prefsKey: String
) = prefsDelegate(prefsKey, null,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getInt(key, 0)
    },
    writeFunc = SharedPreferences.Editor::putInt
)

/**
 * 软件设置属性委托(可空)
 * @param prefsKey key
 */
fun SharedPreferences.float(
    prefsKey: String
) = prefsDelegate(prefsKey, null,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getFloat(key, 0F)
    },
    writeFunc = SharedPreferences.Editor::putFloat
)

/**
 * 软件设置属性委托(可空)
 * @param prefsKey key
 */
fun SharedPreferences.boolean(
    prefsKey: String
) = prefsDelegate(prefsKey, null,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getBoolean(key, false)
    },
    writeFunc = SharedPreferences.Editor::putBoolean
)

/**
 * 软件设置属性委托(可空)
 * @param prefsKey key
 */
fun SharedPreferences.long(
    prefsKey: String
) = prefsDelegate(prefsKey, null,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getLong(key, 0L)
    },
    writeFunc = SharedPreferences.Editor::putLong
)

/**
 * 软件设置属性委托(可空)
 * @param prefsKey key
 */
fun SharedPreferences.stringSet(
    prefsKey: String
) = prefsDelegate(prefsKey, null,
    readFunc = { preferences: SharedPreferences, key: String ->
        preferences.getStringSet(key, null)
    },
    writeFunc = SharedPreferences.Editor::putStringSet
)

/**
 * NonNullableT is the stored type and T is the property type, which may be nullable. Only non-null
 * values ever reach writeFunc, so the Editor put references never receive null.
 */
fun <NonNullableT: Any,T: NonNullableT?> SharedPreferences.prefsDelegate(
    key: String,
    defaultValue: T,
    readFunc: (prefs: SharedPreferences, key: String) -> NonNullableT?,
    writeFunc: (editor: SharedPreferences.Editor, key: String, value: NonNullableT) -> SharedPreferences.Editor
) = object: ReadWriteProperty<Any,T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        // Checking contains first is why a missing key returns defaultValue. Without it,
        // boolean("b", true) would read false from getBoolean's fallback for an unset "b".
        if (this@prefsDelegate.contains(key)) {
            // The cast to T is unchecked and cannot fail for these factories, since NonNullableT
            // is T's upper bound. A null from readFunc is replaced by defaultValue.
            @Suppress("UNCHECKED_CAST")
            return readFunc(this@prefsDelegate, key) as T ?: defaultValue
        }
        // Reached only when the key is absent.
        return defaultValue
    }

    // A null value removes the key instead of storing it
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // Each write opens its own editor, so no changes are held between calls.
        this@prefsDelegate.edit().apply {
            // The null test smart-casts value to NonNullableT, which lets it be passed to
            // writeFunc.
            if (value != null) {
                writeFunc(this, key, value)
            } else {
                // Once the key is removed, the next read hits the contains check and returns
                // defaultValue. With string("k", "a"), assigning null makes the property read "a"
                // again.
                remove(key)
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, and it reports no failure.
            apply()
        }
    }
}
