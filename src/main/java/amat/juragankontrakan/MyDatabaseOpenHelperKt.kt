/*
 * Gives any Context the database helper obtained from its application context.
 */
@file:JvmName("MyDatabaseOpenHelperKt")

package amat.juragankontrakan

import android.content.Context

val Context.database: MyDatabaseOpenHelper
    get() = MyDatabaseOpenHelper.getInstance(applicationContext)
