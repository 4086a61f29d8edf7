// A small stand-in replacement for Anko's SQLite helpers (org.jetbrains.anko.db), which no
// registry here serves: only the members this app calls, written from their callers.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * An open helper whose [use] may be nested and called from several threads at once: the
 * database is closed only when the last open use ends.
 */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {
    private var openUses = 0

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val database = synchronized(this) {
            openUses++
            try {
                writableDatabase
            } catch (e: Throwable) {
                openUses--
                throw e
            }
        }
        try {
            return database.f()
        } finally {
            synchronized(this) {
                if (--openUses == 0) close()
            }
        }
    }
}

private fun contentValuesOf(values: Array<out Pair<String, Any?>>): ContentValues {
    val contentValues = ContentValues()
    for ((column, value) in values) {
        // An unlisted type is stored as its toString() text here; Anko's conversion throws for it.
        when (value) {
            null -> contentValues.putNull(column)
            is String -> contentValues.put(column, value)
            is Int -> contentValues.put(column, value)
            is Long -> contentValues.put(column, value)
            is Double -> contentValues.put(column, value)
            is Float -> contentValues.put(column, value)
            is Boolean -> contentValues.put(column, value)
            is ByteArray -> contentValues.put(column, value)
            else -> contentValues.put(column, value.toString())
        }
    }
    return contentValues
}

/** Turns each `{name}` of [whereClause] into a `?` parameter bound to the value named [name]. */
private fun bindNamed(whereClause: String, args: Array<out Pair<String, Any?>>): Pair<String, Array<String>> {
    val named = args.toMap()
    val bound = mutableListOf<String>()
    // Binds each value as a string ? parameter here, whereas Anko writes the escaped value into
    // the SQL text.
    val sql = Regex("\\{([^{}]+)\\}").replace(whereClause) { match ->
        val name = match.groupValues[1]
        require(named.containsKey(name)) { "No value for {$name} in: $whereClause" }
        bound.add(named[name].toString())
        "?"
    }
    return sql to bound.toTypedArray()
}

/** Inserts one row and returns its row id (-1 when it could not be inserted). */
fun SQLiteDatabase.insert(table: String, vararg values: Pair<String, Any?>): Long =
    insert(table, null, contentValuesOf(values))

fun SQLiteDatabase.update(table: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, table, values)

class UpdateQueryBuilder(
    private val database: SQLiteDatabase,
    private val table: String,
    private val values: Array<out Pair<String, Any?>>
) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any?>): UpdateQueryBuilder {
        val (sql, bound) = bindNamed(select, args)
        selection = sql
        selectionArgs = bound
        return this
    }

    /** Runs the update and returns the number of rows changed. */
    fun exec(): Int = database.update(table, contentValuesOf(values), selection, selectionArgs)
}

/** Deletes every row of [table] and returns how many there were. */
fun SQLiteDatabase.delete(table: String): Int = delete(table, null, null)

fun SQLiteDatabase.delete(table: String, whereClause: String, vararg args: Pair<String, Any?>): Int {
    val (sql, bound) = bindNamed(whereClause, args)
    return delete(table, sql, bound)
}

/** Runs [code] in one transaction, committed only when it ends without an exception. */
fun SQLiteDatabase.transaction(code: SQLiteDatabase.() -> Unit) {
    beginTransaction()
    try {
        code()
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

/** Turns one row, given as column name to value in column order, into a T. */
interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

/** Hands every row of the cursor to [parser], closes the cursor and returns the parsed rows. */
fun <T> Cursor.parseList(parser: MapRowParser<T>): List<T> = use {
    val rows = mutableListOf<T>()
    while (moveToNext()) {
        val columns = LinkedHashMap<String, Any?>()
        for (i in 0 until columnCount) {
            columns[getColumnName(i)] = when (getType(i)) {
                Cursor.FIELD_TYPE_INTEGER -> getLong(i)
                Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
                Cursor.FIELD_TYPE_STRING -> getString(i)
                Cursor.FIELD_TYPE_BLOB -> getBlob(i)
                else -> null
            }
        }
        rows.add(parser.parseRow(columns))
    }
    rows
}
