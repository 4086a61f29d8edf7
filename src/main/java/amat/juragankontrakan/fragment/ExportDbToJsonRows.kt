package amat.juragankontrakan.fragment

import org.jetbrains.anko.db.MapRowParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Row parser of ExportDbToJsonTask: a row's columns go straight into a JSONObject it is given (the
 * single owner row), or into a new JSONObject added to a JSONArray it is given.
 */
internal class ExportDbToJsonRows(private val task: ExportDbToJsonTask, private val data: Any) : MapRowParser<Unit> {
    override fun parseRow(columns: Map<String, Any?>) {
        // Given a JSONObject, every row writes into that same object, so with several rows the
        // later values overwrite the earlier ones.
        val row = if (data is JSONObject) data else JSONObject()
        // JSONObject.NULL keeps the column present; putting a Kotlin null would remove the key
        // instead.
        for ((column, value) in columns) row.put(column, value ?: JSONObject.NULL)
        if (data is JSONArray) data.put(row)
    }
}
