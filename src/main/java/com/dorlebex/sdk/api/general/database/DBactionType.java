package com.dorlebex.sdk.api.general.database;

/**
 * The kind of database work that a table reports through printDBLog.
 */
public enum DBactionType {
    INSERT,
    LOAD,
    DELETE
}
