/*
 * Keeps each named record store as a single record with id 1. readData opens an existing store,
 * reads that record and closes the store. writeData deletes and recreates the store, then adds the
 * content. The helper methods share the one store field.
 */
package com.sonyericsson.hsmapp;

import javax.microedition.rms.RecordStore;

public final class DataStore {

    /**
     * RecordStore object
     */
    private RecordStore store;

    /**
     * Close Record Store
     */
    private boolean closeStore() {
        try {
            if (store == null) {
                return true;
            } else {
                store.closeRecordStore();
                // Nulling the field makes a second close a no-op that returns true.
                store = null;
            }
        } catch (Exception ee) {
            System.out.println("Close RecordStore error:" + ee.toString());
            return false;
        }

        return true;
    }

    /**
     * Open Record Store
     * 
     * @param fileName
     */
    private boolean openStore(String fileName) {
        try {
            // With false, a missing store is not created, so the open fails and readData returns
            // null.
            store = RecordStore.openRecordStore(fileName, false);
        } catch (Exception e) {

            return false;
        }

        if (store == null) {
            return false;
        }

        return true;
    }

    private boolean deleteStore(String fileName) {
        closeStore();
        try {
            // Any failure, such as the store not existing on a first write, is ignored, so this
            // method reports true.
            RecordStore.deleteRecordStore(fileName);
        } catch (Exception e) {
        }

        return true;
    }

    private boolean createStore(String fileName) {
        // Open record store
        try {
            store = RecordStore.openRecordStore(fileName, true);
        } catch (Exception ee) {
            System.out.println("Create DB:" + fileName + " Error."
                    + ee.toString());
            return false;
        }

        // make sure that open store correctly
        if (store == null) {
            return false;
        }

        return true;
    }

    public final byte[] readData(String fileName) {
        if (!openStore(fileName)) {
            return null;
        }

        byte[] data = null;

        try {
            // Record ids start at 1, and writeData stores the content as that first and only
            // record.
            data = store.getRecord(1);
        } catch (Exception e) {
            System.out.println("Read DB error:" + e.toString());
        }

        closeStore();

        return data;
    }

    public final boolean writeData(String storeName, byte[] content) {
        try {
            // Close store
            closeStore();

            // delete store
            deleteStore(storeName);

            if (createStore(storeName)) {
                // store successfully initiated; closed first so that it is open only once
                closeStore();
                openStore(storeName);
            }

            // in case of first time
            if (store.getNumRecords() == 0) {
                // Store new records
                store.addRecord(content, 0, content.length);
            } else {
                // Update existing records
                store.setRecord(1, content, 0, content.length);
            }
        } catch (Exception ee) {
            System.out.println("Add data into DB error:" + ee.toString());
            closeStore();
            return false;
        }

        closeStore();

        return true;
    }

}
