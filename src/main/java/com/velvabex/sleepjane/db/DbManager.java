/*
 * Wraps the xUtils database on ProductData.db and adds the raw-SQL helpers the DAOs use. getDao
 * opens the database on first use. query and delete each go through getTable, so the entity's
 * table exists before any SQL runs. query maps each cursor row onto a new entity by matching
 * result column names to the entity's mapped columns.
 */
package com.velvabex.sleepjane.db;

import android.database.Cursor;

import com.velvabex.sleepjane.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

/**
 * 数据库: xUtils 打开的 ProductData.db, 即 TrackMgr.initDatabase 从 assets 拷贝到
 * /data/data/(包名)/databases/ProductData.db 的那个文件
 */
public class DbManager {
    private static final String DB_NAME = "ProductData.db";
    private static final int DB_VERSION = 1;
    private static DbManager instance;
    private org.xutils.DbManager dao;

    private DbManager() {
    }

    public static DbManager getInstance() {
        // The second null check inside the lock keeps two threads from each creating an instance.
        if (instance == null) {
            // double lock
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    /**
     * 第一次调用时打开数据库
     */
    public synchronized org.xutils.DbManager getDao() throws DbException {
        if (dao == null) {
            // The directory is a fixed /data/data path under the package name, and building it
            // needs MyApp to have been created.
            File dbDir = new File(String.format("/data/data/%s/databases", MyApp.getInstance().getPackageName()));
            org.xutils.DbManager.DaoConfig config = new org.xutils.DbManager.DaoConfig()
                    .setDbDir(dbDir)
                    .setDbName(DB_NAME)
                    .setDbVersion(DB_VERSION);
            // The synchronized method keeps concurrent first callers from opening the database
            // twice.
            dao = x.getDb(config);
        }
        return dao;
    }

    /**
     * 查询实体, 参数以 ? 绑定
     *
     * @param sql 结果的列取自 entityType 的表
     */
    public <T> List<T> query(Class<T> entityType, String sql, String... args) throws DbException {
        TableEntity<T> table = getTable(entityType);
        List<T> result = new ArrayList<>();
        // args are bound to the ? marks in order, so the caller must pass exactly as many as the
        // SQL contains.
        Cursor cursor = getDao().getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T entity = table.createEntity();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Result columns are matched by name. A column the entity does not map is
                    // skipped, and a mapped field with no matching column keeps its default.
                    ColumnEntity column = table.getColumnMap().get(cursor.getColumnName(i));
                    if (column != null) {
                        column.setValueFromCursor(entity, cursor, i);
                    }
                }
                result.add(entity);
            }
        } catch (Throwable e) {
            // Any cursor or mapping error is rethrown as DbException, which the DAOs catch.
            throw new DbException(e);
        } finally {
            // Closed in finally whether mapping succeeds or not.
            cursor.close();
        }
        return result;
    }

    /**
     * 删除满足条件的行, 参数以 ? 绑定
     *
     * @return 删除的行数
     */
    public int delete(Class<?> entityType, String whereClause, String... args) throws DbException {
        TableEntity<?> table = getTable(entityType);
        // A null whereClause deletes every row, and the returned count comes from
        // SQLiteDatabase.delete.
        return getDao().getDatabase().delete(table.getName(), whereClause, args);
    }

    /**
     * 实体的表, 不存在时创建
     */
    public <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        TableEntity<T> table = getDao().getTable(entityType);
        // Runs on every call, so a table missing from the database file is created the first time
        // an entity is used.
        table.createTableIfNotExists();
        return table;
    }

    /**
     * "?,?,?" 共 count 个
     */
    public static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A count of 0 yields "", which would make "IN ()" invalid SQL; the DAOs return early
            // on empty lists before reaching this.
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }
}
