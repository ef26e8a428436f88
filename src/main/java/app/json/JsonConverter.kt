/*
 * Converts between objects and JSON text, using Gson through reflection when its class can be
 * found and otherwise walking fields with org.json. On the writing side, toJson dispatches to
 * objectToJson or arrayToJson, both of which hand each value to toJsonValue, and toJsonValue
 * recurses back into them for nested objects and arrays. On the reading side, fromJson dispatches
 * to parseArray or parseObject, which call each other for nested JSON. Both public entry points
 * share one cached Gson instance and one date format, and both log any exception and return null
 * instead of throwing.
 */
package app.json

import android.annotation.SuppressLint
import app.device.FieldCollector
import app.lifecycle.AppContext
import app.reflect.ObjectFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
object JsonConverter {

    /**
     * Dates are written and read only in this pattern at GMT+8, so seconds and milliseconds are
     * lost on a round trip.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm").apply {
        timeZone = TimeZone.getTimeZone("GMT+8")
    }

    /**
     * Created on first use by either toJson or fromJson, then reused by both.
     */
    private var gsonInstance: Any? = null

    // Gson is used through reflection whenever it is on the classpath
    private val gsonEnabled = lazy {
        try {
            Class.forName("com.google.gson.Gson")
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns null when conversion fails; without Gson, lists are rejected, so callers must pass
     * an array, a map or a plain object.
     */
    @JvmStatic fun <T> toJson(obj: T): String? {
        if (gsonEnabled.value) {
            val gsonClass = AppContext.getContext().classLoader?.loadClass("com.google.gson.Gson")
            if (gsonInstance == null) {
                gsonInstance = gsonClass?.newInstance()
            }
            val toJsonMethod = gsonClass?.getMethod("toJson", Any::class.java)
            toJsonMethod?.isAccessible = true
            return toJsonMethod?.invoke(gsonInstance, obj) as String?
        }
        try {
            return when (obj) {
                is Map<*, *> -> {
                    // A map becomes a JSONObject directly, so its values are wrapped by org.json
                    // itself rather than by toJsonValue.
                    val mapObj = obj as Map<Any, Any>
                    val rootObj = JSONObject(mapObj).toString()
                    rootObj
                }

                else -> {
                    val value = obj as Any
                    when {
                        value::class.java.isArray -> {
                            val jsonArray = arrayToJson(value)
                            jsonArray.toString()
                        }

                        value is List<*> -> {
                            throw IllegalArgumentException("not supported to convert list object to json string")
                        }

                        else -> {
                            val jsonObject = objectToJson(value)
                            jsonObject.toString()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.logException(e)
            return null
        }
    }


    @Throws(IllegalAccessException::class, JSONException::class)
    fun objectToJson(obj: Any): JSONObject {
        val jsonObj = JSONObject()
        val fields = FieldCollector.collectFields(obj::class.java)
        fields.forEach {
            it.isAccessible = true
            val filedValue = it.get(obj)
            if (filedValue != null) {
                val jsonValue = toJsonValue(filedValue)
                jsonObj.put(it.name, jsonValue)
            }
        }
        return jsonObj
    }


    @Throws(IllegalAccessException::class, JSONException::class)
    fun arrayToJson(array: Any): JSONArray {
        val jsonArray = JSONArray()
        (0 until java.lang.reflect.Array.getLength(array)).map { java.lang.reflect.Array.get(array, it) }.forEach {
            if (it != null) {
                val jsonValue = toJsonValue(it)
                jsonArray.put(jsonValue)
            }
        }
        return jsonArray
    }


    @Throws(IllegalAccessException::class, JSONException::class)
    fun toJsonValue(value: Any): Any {
        val valueClass = value::class.java
        // This holds the fully qualified class name. java.lang types, other numbers such as
        // BigDecimal and classes with no package (but not primitive arrays such as "[I") pass
        // through unchanged for org.json to write.
        val packageName = valueClass.name
        // For example, a String or an Integer passes through unchanged. An int[] (class name "[I")
        // has no dot but is stopped by the array guard, and a String[] ("[Ljava.lang.String;")
        // starts with "[", so both reach the array branch.
        return when {
            packageName.startsWith("java.lang") || value is Number || !packageName.contains(".") && !valueClass.isArray -> {
                value
            }

            // java.util.Date is outside java.lang, so it reaches this branch and becomes text in
            // dateFormat's pattern.
            value is Date -> {
                dateFormat.format(value)
            }

            valueClass.isArray -> {
                arrayToJson(value)
            }

            // Unlike arrays, lists and sets keep null elements as JSON null, so positions match the
            // source.
            value is Collection<*> -> {
                val jsonArray = JSONArray()
                value.forEach {
                    jsonArray.put(if (it != null) toJsonValue(it) else null)
                }
                jsonArray
            }

            // Map entries are written under their keys' text; a null value leaves its key out.
            value is Map<*, *> -> {
                val jsonObj = JSONObject()
                value.forEach { (k, v) -> jsonObj.put(k.toString(), if (v != null) toJsonValue(v) else null) }
                jsonObj
            }

            else -> {
                objectToJson(value)
            }
        }
    }


    /**
     * Returns null on any failure, including malformed JSON or a field that cannot be filled; the
     * cast to T is unchecked.
     */
    @JvmStatic fun <T> fromJson(json: String, cls: Class<T>): T? {
        return try {
            if (gsonEnabled.value) {
                val classLoader = AppContext.getContext().classLoader
                val gsonClass = classLoader?.loadClass("com.google.gson.Gson")
                if (gsonInstance == null) {
                    gsonInstance = gsonClass?.newInstance()
                }
                val fromJsonMethod = gsonClass?.getMethod("fromJson", String::class.java, Class::class.java)
                fromJsonMethod?.isAccessible = true
                return fromJsonMethod?.invoke(gsonInstance, json, cls) as? T
            }
            // For an array class such as Foo[], the JSON text must be an array, and each element
            // is built as a Foo.
            val result = when {
                cls.isArray -> { // 处理数组类型
                    parseArray(JSONArray(json), cls, cls.componentType)
                }

                cls == List::class.java -> { // 不支持 List 类型
                    throw java.lang.IllegalArgumentException("not supported class type")
                }

                else -> { // 底层实际不支持 primitive 类型，当作 Object 处理
                    parseObject(JSONObject(json), cls)
                }
            }
            result as? T
        } catch (e: Exception) {
            FileLogger.logException(e)
            return null
        }
    }

    @Throws(JSONException::class)
    fun parseArray(jsonArray: JSONArray, cls: Class<*>, realType: Type): Any {
        if (cls == List::class.java) {
            val list = mutableListOf<Any>()
            (0 until jsonArray.length()).forEach {
                when (val objItem = jsonArray.get(it)) {
                    is JSONObject -> {
                        list.add(parseObject(objItem, realType as Class<*>) as Any)
                    }

                    is JSONArray -> {
                        // A nested JSON array is kept only when the element type is itself an
                        // array class; otherwise it is dropped, so the list can end up shorter
                        // than the JSON array.
                        val itemType = realType as Class<*>
                        if (itemType.isArray) {
                            val arrayType = itemType.componentType
                            list.add(parseArray(objItem, itemType, arrayType))
                        }
                    }

                    else -> {
                        // Strings, numbers, booleans and JSONObject.NULL are added exactly as
                        // org.json returns them, with no conversion to the element type.
                        list.add(objItem)
                    }
                }
            }
            return list
        } else {
            val arrayType = realType as Class<*>
            // The array is sized to the JSON array, so slots skipped below keep the default value:
            // null for objects, and zero or false for primitives.
            val jsonArrayInst = java.lang.reflect.Array.newInstance(arrayType, jsonArray.length())
            (0 until jsonArray.length()).forEach {
                var objItem = jsonArray.get(it)
                when (objItem) {
                    is JSONObject -> objItem = parseObject(objItem, arrayType)

                    is JSONArray -> {
                        // JSON 数组无效，类型为 Object
                        if (!arrayType.isArray) {
                            return@forEach
                        }
                        objItem = parseArray(objItem, arrayType, arrayType.componentType)
                    }
                }
                // Array.set unwraps boxed values for primitive arrays and throws when a value does
                // not fit the component type; fromJson catches that and returns null.
                java.lang.reflect.Array.set(jsonArrayInst, it, objItem)
            }
            return jsonArrayInst
        }
    }

    /**
     * Returns null when any step throws, so one bad field discards the whole object rather than
     * leaving it partly filled.
     */
    fun parseObject(jsonObj: JSONObject, cls: Class<*>): Any? {
        try {
            val instance = ObjectFactory.newInstance(cls)
            jsonObj.keys().forEach { key ->
                // 反射检查字段声明，过滤源中多余的字段
                FieldCollector.collectFields(cls).find { it.name == key }?.apply {
                    var filedValue = jsonObj.get(key)
                    if (filedValue is JSONObject) {
                        // Nested objects are built from the field's declared class, not from any
                        // type information in the JSON.
                        filedValue = parseObject(filedValue, this.type)
                    } else if (filedValue is JSONArray) {
                        val filedType = if (this.type.isArray) this.type.componentType else {
                            if (this.type == List::class.java) {
                                // For a List field, the element type comes from its generic
                                // declaration, so List<Item> gives Item; a raw List has no
                                // ParameterizedType, and the cast throws.
                                val listType = (this.genericType as ParameterizedType).actualTypeArguments[0]
                                listType
                            } else {
                                throw java.lang.IllegalArgumentException("not supported field type, name=${this.name}")
                            }
                        }
                        filedValue = parseArray(filedValue, this.type, filedType)
                    } else if (filedValue == JSONObject.NULL) {
                        // JSON null sets the field to null and leaves a primitive at its value.
                        if (this.type.isPrimitive) return@apply
                        filedValue = null
                    } else if (this.type == Date::class.java) {
                        // A Date field expects text in dateFormat's pattern; any other text makes
                        // parse throw, which fails the whole object.
                        filedValue = dateFormat.parse(filedValue as String)
                    }
                    // Other scalars are set as org.json returned them, so the field's type must
                    // accept that boxed value.
                    this.isAccessible = true
                    this.set(instance, filedValue)
                }
            }
            return instance
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
