package com.gprinter.save;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gprinter.io.PortParameters;

/** Stand-in for the Gprinter port settings store: one SQLite row per printer id. */
public class PortParamDataBase extends SQLiteOpenHelper {
    private static final String TABLE = "port_param";

    public PortParamDataBase(Context context) {
        super(context, "gprinter_port_param.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (printer_id TEXT PRIMARY KEY, port_type INTEGER, bluetooth_addr TEXT, usb_device_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertPortParam(int printerId, PortParameters param) {
        ContentValues values = new ContentValues();
        values.put("printer_id", String.valueOf(printerId));
        values.put("port_type", param.getPortType());
        values.put("bluetooth_addr", param.getBluetoothAddr());
        values.put("usb_device_name", param.getUsbDeviceName());
        SQLiteDatabase db = getWritableDatabase();
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /** The saved settings, or empty settings (type 0, address "") when none are saved. */
    public PortParameters queryPortParamDataBase(String printerId) {
        PortParameters param = new PortParameters();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT port_type, bluetooth_addr, usb_device_name FROM " + TABLE + " WHERE printer_id = ?",
                new String[]{printerId});
        if (cursor.moveToFirst()) {
            param.setPortType(cursor.getInt(0));
            param.setBluetoothAddr(cursor.getString(1));
            param.setUsbDeviceName(cursor.getString(2));
        }
        cursor.close();
        db.close();
        return param;
    }

    public void deleteDataBase(String printerId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, "printer_id = ?", new String[]{printerId});
        db.close();
    }
}
