package com.quavitec.base.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface BaseRoomDao<T> {
    /**
     * @return if the insertion failed, returns -1
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertEntity(entity: T): Long

    /**
     * @return the row id of each entity, -1 where its insertion failed
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertEntity(entity: List<T>): List<Long>

    /**
     * @return if the insertion failed, returns -1s
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertEntity(vararg entity: T): List<Long>

    /**
     * @return The number of entities deleted.
     */
    @Delete
    fun deleteEntity(vararg entity: T): Int

    /**
     * @return the actual number of entities updated
     */
    @Update
    fun updateEntity(entity: T): Int

    /**
     * @return the actual number of entities updated
     */
    @Update
    fun updateEntity(entity: List<T>): Int

    /**
     * @return the actual number of entities updated
     */
    @Update
    fun updateEntity(vararg entity: T): Int

    /**
     * Rows whose insert is ignored on conflict are updated instead; the transaction makes both
     * steps atomic.
     */
    @Transaction
    fun insertOrUpdateEntity(vararg entity: T) {
        val result: List<Long> = insertEntity(*entity)
        val updateList: ArrayList<T> = ArrayList()
        // Row ids come back in argument order, so each index maps a -1 to its entity.
        result.forEachIndexed { index, value ->
            if (value == -1L) {
                updateList.add(entity[index])
            }
        }
        // With no conflicts the list is empty and nothing is updated.
        updateEntity(updateList)
    }
}
