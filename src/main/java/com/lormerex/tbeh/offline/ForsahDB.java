/*
 * SQLite helper for a local "product" table (id, name, unit, type, quantity) that backs the
 * offline product lists. The framework calls onCreate when the database file is first made and
 * onUpgrade when version rises. onUpgrade drops the table and recreates it empty, so stored rows
 * are lost. The other methods insert, update, delete and list rows, and each one opens the
 * database itself. productType splits rows into separate lists: getAllProducts returns one type,
 * and updateProductType moves a row to another.
 */
package com.lormerex.tbeh.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.lormerex.tbeh.offline.models.ProductModel;

import java.util.ArrayList;

public class ForsahDB extends SQLiteOpenHelper {

    private static final String DBName = "tbeh.db";
    /**
     * Raising this number makes the next open call onUpgrade, which discards all product rows.
     */
    private static final int version = 1;
    private SQLiteDatabase database;

    private Context fContext = null;
    private static final String product_Table_Drop = "drop table if exists " + "product";
    /**
     * Column order here fixes the cursor indexes 0 to 4 that getAllProducts reads.
     */
    private static final String product_Table_Create = "CREATE TABLE IF NOT EXISTS " + "product" + " (id INTEGER PRIMARY KEY AUTOINCREMENT,productName TEXT,productUnit TEXT,productType TEXT,productQuantity INTEGER)";

    public ForsahDB(Context context) {
        super(context, DBName, null, version);
        fContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // SQL errors during creation are shown in a long toast instead of being thrown.
            database = sqLiteDatabase;
            sqLiteDatabase.execSQL(product_Table_Create);
        } catch (SQLException e) {

            Toast.makeText(fContext, "Reason :" + e, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            sqLiteDatabase.execSQL(product_Table_Drop);
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {

            Toast.makeText(fContext, "Reason :" + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * id is left out so that AUTOINCREMENT assigns it. The row id that insert returns is not used.
     */
    public void addToProducts(String productName, String productUnit, String productType, int productQuantity) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("productName", productName);
        values.put("productUnit", productUnit);
        values.put("productType", productType);
        values.put("productQuantity", productQuantity);

        db.insert("product", null, values);

    }

    public void updateProduct(int productId, String productName, String productUnit,int productQuantity) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Values bind to the placeholders in order: name, unit, quantity, then id. productType
            // is not touched, and an id that matches no row changes nothing.
            db.execSQL("UPDATE  product SET productName = ? ,productUnit = ? " +
                    ",productQuantity = ? where id=?",
                    new Object[]{productName, productUnit, productQuantity, productId});
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateProductQuantity(int productId,int productQuantity) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Both values are ints, so they are written directly into the statement text.
            db.execSQL("UPDATE  product SET productQuantity = " + productQuantity + " where id=" + productId);
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateProductType(int productId,String productType) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("UPDATE  product SET productType = '" + productType + "' where id=" + productId);
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * endTransaction in the finally block commits only if setTransactionSuccessful was reached,
     * and otherwise rolls the delete back.
     */
    public void deleteProductSelected(String id) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();
            database.execSQL("delete from " + "product"
                    + " where id =" + "'" + id + "'");
            database.setTransactionSuccessful();

        } catch (SQLException sqe) {
            sqe.printStackTrace();
        } finally {
            database.endTransaction();
        }
        Log.e("id ", "is " + id);
    }


    /**
     * Returns a new list on every call. On an empty result, moveToFirst leaves the cursor after
     * the last row, so the loop is skipped and the list comes back empty.
     */
    public ArrayList<ProductModel> getAllProducts(String productType) {
        ArrayList<ProductModel> listProducts = new ArrayList<>();
        database = this.getReadableDatabase();
        String selectQuery = "select * from " + "product" + " where " + "productType" + "=" + productType;
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            String productName = cursor.getString(1);
            String productUnit = cursor.getString(2);
            String productNameType = cursor.getString(3);
            int productQuantity = cursor.getInt(4);

            // Moving the cursor before building the model has no effect on it, because all five
            // columns have already been read.
            cursor.moveToNext();
            ProductModel model = new ProductModel(id, productName, productUnit, productNameType, productQuantity);
            listProducts.add(model);
        }
        cursor.close();
        return listProducts;
    }
}
