/*
 * Stores payment orders in a local SQLite table until the server has confirmed them. Orders are
 * inserted in the start state, and the oldest start-state order is fetched for checking. Each
 * attempt can bump its retry count, and the result is recorded by moving the order to the success
 * or fail state. One shared helper over order.db is created lazily from GameApplication.app. Reads
 * return at most one OrderRecord.
 */
package com.yp.h5game.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yp.h5game.GameApplication;

/**
 * 本地支付订单, 等待向服务器确认后上报
 */
public class DBOrder extends SQLiteOpenHelper {
    private static final String TABLE = "pay_order";
    /**
     * Values of the state column; only STATE_START rows are picked up by getStartOrders.
     */
    private static final int STATE_START = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAIL = 2;
    /**
     * Created lazily in the synchronized getInstance; AppTestBase resets it to null by reflection
     * after each test.
     */
    private static DBOrder instance;

    private DBOrder(Context context) {
        // Version 1 of order.db; onCreate runs only when the database does not exist yet.
        super(context, "order.db", null, 1);
    }

    public static synchronized DBOrder getInstance() {
        if (instance == null) {
            instance = new DBOrder(GameApplication.app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // orderid is the primary key, and retry starts at 0 and is changed only by
        // updateOrderRetry.
        db.execSQL("CREATE TABLE " + TABLE + " (orderid TEXT PRIMARY KEY, uid TEXT, product_name TEXT,"
                + " product_id TEXT, product_type TEXT, pay_type TEXT, money REAL, createtime INTEGER,"
                + " state INTEGER, retry INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertOrder(OrderRecord record) {
        // Overwrites any createtime the caller set with the current time in seconds and writes it
        // back into record as well.
        record.createtime = (int) (System.currentTimeMillis() / 1000);
        ContentValues values = new ContentValues();
        values.put("orderid", record.orderid);
        values.put("uid", record.uid);
        values.put("product_name", record.productName);
        values.put("product_id", record.productId);
        values.put("product_type", record.productType);
        values.put("pay_type", record.payType);
        values.put("money", record.money);
        values.put("createtime", record.createtime);
        values.put("state", STATE_START);
        // insert returns -1 instead of throwing on a duplicate orderid, so inserting an existing
        // order again leaves the first row unchanged.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public OrderRecord selectOrder(String orderid) {
        // Null when no row has that id.
        return query("orderid = ?", new String[]{orderid});
    }

    /**
     * 最早的一笔未确认订单, 没有时为 null
     */
    public OrderRecord getStartOrders() {
        // Returns the oldest row by createtime, with ties broken by rowid: given orders at 100, 90
        // and 90, it returns the first one inserted at 90.
        return query("state = ?", new String[]{String.valueOf(STATE_START)});
    }

    public void updateOrderRetry(String orderid) {
        // The increment happens inside SQL, with no read first; an unknown orderid updates no row.
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET retry = retry + 1 WHERE orderid = ?",
                new Object[]{orderid});
    }

    public void setOrderSuccess(String orderid) {
        setState(orderid, STATE_SUCCESS);
    }

    public void setOrderFail(String orderid) {
        setState(orderid, STATE_FAIL);
    }

    /**
     * Any state can be written over any other; an unknown orderid changes no row.
     */
    private void setState(String orderid, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        getWritableDatabase().update(TABLE, values, "orderid = ?", new String[]{orderid});
    }

    private OrderRecord query(String selection, String[] args) {
        // The rows are ordered by createtime and then rowid, and limited to "1".
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null,
                "createtime, rowid", "1");
        try {
            // An empty result gives null instead of an exception.
            if (!c.moveToFirst()) {
                return null;
            }
            OrderRecord record = new OrderRecord();
            record.orderid = c.getString(c.getColumnIndexOrThrow("orderid"));
            record.uid = c.getString(c.getColumnIndexOrThrow("uid"));
            record.productName = c.getString(c.getColumnIndexOrThrow("product_name"));
            record.productId = c.getString(c.getColumnIndexOrThrow("product_id"));
            record.productType = c.getString(c.getColumnIndexOrThrow("product_type"));
            record.payType = c.getString(c.getColumnIndexOrThrow("pay_type"));
            record.money = c.getFloat(c.getColumnIndexOrThrow("money"));
            record.createtime = c.getInt(c.getColumnIndexOrThrow("createtime"));
            return record;
        } finally {
            // The finally block closes the cursor both on the null return and when
            // getColumnIndexOrThrow throws.
            c.close();
        }
    }

    /**
     * A copy of one row. uid has a setter but no getter, and createtime only a getter, because
     * insertOrder fills it in.
     */
    public static class OrderRecord {
        private String uid;
        private String orderid;
        private String productName;
        private String productId;
        private String productType;
        private String payType;
        private float money;
        private int createtime;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public float getMoney() {
            return money;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        /**
         * 入库时间, 秒
         */
        public int getCreatetime() {
            return createtime;
        }
    }
}
