/*
 * Reflection helpers: a name-based instance check that returns false for a null object or an
 * unloadable class name, and a class-name label with an optional bracketed hash code.
 */
package com.tencent.bugly.proguard

object ClassUtils {

  @JvmStatic
  fun isInstanceOf(o: Any?, className: String): Boolean {
    if (o == null) {
      return false
    }
    var result = false
    try {
      result = Class.forName(className).isInstance(o)
    } catch (e: ClassNotFoundException) {
    }

    return result
  }

  @JvmStatic
  fun describeClass(obj: Any, hashCode: Int?): String {
    return if (hashCode != null) {
      "${obj.javaClass.name}[$hashCode]"
    } else {
      obj.javaClass.name
    }
  }
}
